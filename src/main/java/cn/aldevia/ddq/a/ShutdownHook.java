/*
 * JVM shutdown hook registered by start() when a callback exists. It stops and drains each stream
 * pool, runs the user callback, then closes the connector and the topic executor. Each stage logs
 * its own failures so the later stages still run.
 */
package cn.aldevia.ddq.a;

import java.util.Iterator;

class ShutdownHook implements Runnable {
    final ConsumerManager manager;

    ShutdownHook(ConsumerManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Set first because TopicStreamThread.shutdown does nothing while the flag is false.
        manager.shutdownFlag.compareAndSet(false, true);
        // One try covers the whole loop, so an exception skips the remaining stream threads but
        // not the stages after it.
        try {
            for (Iterator it = manager.streamHandlers.iterator();
                 it.hasNext(); ) {
                TopicStreamThread handler = 
                		(TopicStreamThread) it.next();
                handler.shutdown();
                ConsumerManager.logger.info("logic thread id: " + 
                		handler.getId() + ", isActive: " + 
                		handler.isAlive());
            }
        } catch (Exception e) {
        	ConsumerManager.logger.error(e.getMessage(),e);
        }

        if (null != manager.shutdownCallback) {
            try {
                manager.shutdownCallback.execute();
            } catch (Exception e) {
            	ConsumerManager.logger.error(e.getMessage(), e);
            }
        }

        if (manager.connector != null) {
            try {
                manager.connector.shutdown();
            } catch (Exception e) {
            	ConsumerManager.logger.error(e.getMessage(), e);
            }
        }

        if (manager.executor != null) {
            try {
                manager.executor.shutdown();
            } catch (Exception e) {
            	ConsumerManager.logger.error(e.getMessage(), e);
            }
        }
    }
}
