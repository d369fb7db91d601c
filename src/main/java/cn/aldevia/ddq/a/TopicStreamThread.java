/*
 * Reads one Kafka stream and fans its records out to a fixed pool of handler threads, one
 * MessageTask per record. The reader loop runs inside ConsumerManager's executor and stops on the
 * shared flag, at the stream's end or on an error. shutdown then waits for the queued tasks to
 * finish.
 */
package cn.aldevia.ddq.a;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kafka.consumer.ConsumerIterator;
import kafka.consumer.KafkaStream;
import kafka.message.MessageAndMetadata;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class TopicStreamThread extends Thread {
    private final static Logger logger = LoggerFactory
            .getLogger(TopicStreamThread.class);
    private final KafkaStream stream;
    final String topic;
    final MessageHandler handler;

    private final ThreadPoolExecutor executor;
    private AtomicBoolean stopped;

    public TopicStreamThread(KafkaStream stream, String topic,
                             MessageHandler handler, int threadCount,
                             AtomicBoolean stopped) {
        this.stream = stream;
        this.topic = topic;
        this.handler = handler;
        ThreadFactory threadFactory = new ThreadFactoryBuilder().setNameFormat(
                "Topic[ " + topic + " ]-handler-%d").build();
        // Core and max are both threadCount, so the pool never grows. When the 5000-slot queue is
        // full, CallerRunsPolicy runs the task on the reading thread, which pauses reading until
        // the task finishes.
        this.executor = new ThreadPoolExecutor(threadCount, threadCount,
                                               0L,
                                               TimeUnit.MILLISECONDS,
                                               new ArrayBlockingQueue(5000,
                                                                      true),
                                               threadFactory,
                                               new ThreadPoolExecutor.CallerRunsPolicy());
        this.stopped = stopped;
    }

    @Override
    public void run() {
        ConsumerIterator it = stream.iterator();
        try {
            // The flag is checked only after hasNext returns, and hasNext can block while no
            // message is available.
            while (it.hasNext() && !stopped.get() && !executor.isShutdown()) {
                MessageAndMetadata mam = it.next();
                executor.submit(new MessageTask(this, mam));
            }
        }
        catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    public void shutdown() {
        // Does nothing unless the shared flag is already set. Otherwise it waits, with no limit,
        // in two-second rounds until queued tasks finish, then interrupts.
        if (!stopped.get()) return;
        this.executor.shutdown();
        try {
            boolean flag = true;
            while (flag) {
                flag = !this.executor.awaitTermination(2L,
                                                       TimeUnit.SECONDS);
            }
        }
        catch (InterruptedException e) {
            logger.error(e.getMessage(), e);
        }
        interrupt();
        logger.info("Shutting down Thread: " + " Topic: " + this.topic);
    }
}
