/*
 * Runs a Kafka high-level consumer for a set of topics, each mapped to one MessageHandler and a
 * handler pool size. Callers subscribe and set properties, then call start, which runs run() on a
 * new thread. run() builds the consumer config, opens one stream per topic and submits a
 * TopicStreamThread per stream to a pool sized to the topic count. The shared shutdownFlag,
 * streamHandlers, connector and executor are read by shutdown and ShutdownHook to stop reading,
 * drain handler pools and close Kafka.
 */
package cn.aldevia.ddq.a;

import cn.aldevia.ddq.a.d.PropertiesUtil;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

import kafka.consumer.Consumer;
import kafka.consumer.ConsumerConfig;
import kafka.consumer.KafkaStream;
import kafka.javaapi.consumer.ConsumerConnector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.misc.Signal;

public final class ConsumerManager implements Runnable{
	
	public final static Logger logger = LoggerFactory.getLogger(ConsumerManager.class);

    private String configPath = null;

    private final int defaultThreads = 1;

    private boolean started = false;

    /**
     * Shared with every TopicStreamThread; once true, their read loops stop and their shutdown
     * methods proceed.
     */
    AtomicBoolean shutdownFlag = new AtomicBoolean(false);

    /**
     * Set only by run() on the consumer thread and null until then, which shutdown and
     * ShutdownHook both check.
     */
    ConsumerConnector connector;

    ExecutorService executor = null;

    ShutdownCallback shutdownCallback;

    /**
     * Filled by run() on the consumer thread and read by ShutdownHook on the hook thread, so it is
     * a concurrent set.
     */
    Set streamHandlers = ConcurrentHashMap.newKeySet();

    /**
     * Topic to handler, paired with threadCounts below; a second subscribe for the same topic
     * replaces both entries.
     */
    private Map handlers = new ConcurrentHashMap();

    private Map threadCounts = new ConcurrentHashMap();

    /**
     * Explicit settings that override same-named keys loaded from configPath when run() builds the
     * config.
     */
    private Map properties = new ConcurrentHashMap();

    public ConsumerManager() {
    }

    public ConsumerManager(String configPath) {
        this.configPath = configPath;
    }

    public ConsumerManager(String configPath, ShutdownCallback
            shutdownCallback) {
        this.configPath = configPath;
        this.shutdownCallback = shutdownCallback;
    }

    public ConsumerManager(ShutdownCallback shutdownCallback) {
        this.shutdownCallback = shutdownCallback;
    }

    public void subscribe(String topic, MessageHandler handler) {
        subscribe(topic, handler, defaultThreads);
    }

    public void subscribe(String topic,
                          MessageHandler messageHandler,
                          int threadCount) {
        // Subscriptions are read only when run() starts, so adding one after start() is refused.
        if (started) {
            throw new UnsupportedOperationException(
                    "Consumer Client is started. can not subscribe topic !");
        }
        handlers.put(topic, messageHandler);
        threadCounts.put(topic, threadCount);
    }

    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    public void setGroupId(String groupId) {
        properties.put("group.id", groupId);
    }

    public void setProperties(Map props) {
        // Each value is stored by its toString(), so a null value throws NullPointerException.
        for (Map.Entry entry : (Set<Map.Entry>) props.entrySet()) {
            properties.put(entry.getKey(), entry.getValue().toString());
        }
    }

    /**
     * 启动处理
     */
    public void start() {
        // Set before the thread starts so later subscribe calls fail; the Kafka connection itself
        // opens later, in run().
        started = true;
        Thread thread = new Thread(this, "ConsumerManager-thread");
        thread.start();

        // The signal handler and JVM shutdown hook are installed only when a callback was given;
        // without one, neither exists.
        if (null != shutdownCallback) {
            SignalExitHandler exitHandler = new SignalExitHandler();
            Signal.handle(new Signal(signalName()), exitHandler);
            registerShutdownHook();
        }
    }

    /**
     * 注册 JVM 关闭钩子
     */
    private void registerShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new Thread(
                new ShutdownHook(this)));
    }

    /**
     * 关闭处理
     */
    public void shutdown() {
        // Must come first: TopicStreamThread.shutdown returns at once unless this flag is already
        // true.
        shutdownFlag.set(true);
        for (Object handler : streamHandlers) {
            ((TopicStreamThread) handler).shutdown();
        }
        if (connector != null) {
            connector.shutdown();
        }

        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * 采用线程消费Kafka消息
     */
    @Override
    public void run() {
        Map topicCountMap = new HashMap();
        for (Object k : handlers.keySet()) {
            // Each topic asks for a single stream, so each gets exactly one TopicStreamThread;
            // parallelism comes from its handler pool.
            topicCountMap.put(String.valueOf(k), 1);
        }

        Properties props = null;
        if (configPath != null) {
            props = PropertiesUtil.load(this.configPath);
        }
        else {
            props = new Properties();
        }

        // Applied after the file load, so a key set both ways, such as group.id, takes the value
        // given here.
        for (Object k : properties.keySet()) {
            props.setProperty((String) k, (String) properties.get(k));
        }

        ConsumerConfig config = new ConsumerConfig(props);
        connector = Consumer.createJavaConsumerConnector(config);
        ThreadFactory threadFactory = new ThreadFactoryBuilder().setNameFormat(
                "Topic-Stream-%d").build();
        // One pool thread per topic, matching one stream each; with no subscriptions the size is
        // zero and the pool constructor throws IllegalArgumentException.
        executor = Executors.newFixedThreadPool(handlers.keySet().size(),
                                                threadFactory);

        Map consumerMap = connector.createMessageStreams(topicCountMap);
        for (Object key : handlers.keySet()) {
            List streams = (List) consumerMap.get(key);
            // now create an object to consume the messages
            for (Object stream : streams) {
                TopicStreamThread consumer = new TopicStreamThread(
                        (KafkaStream) stream,
                        String.valueOf(key),
                        handlerFor(String.valueOf(key)),
                        threadCountFor(String.valueOf(key)),
                        shutdownFlag);
                // Submitted as a task rather than started as its own thread, and kept so shutdown
                // can drain its handler pool.
                executor.submit(consumer);
                streamHandlers.add(consumer);
            }
        }
    }

    private MessageHandler handlerFor(String topic) {
        return (MessageHandler) handlers.get(topic);
    }

    public int threadCountFor(String topic) {
        // Unboxes the stored count, so a topic that was never subscribed throws
        // NullPointerException.
        return (Integer) threadCounts.get(topic);
    }

    private String signalName() {
        String name = "USR2";
        String osName = System.getProperties().getProperty("os.name");
        // An os.name starting with win, in any case, gives INT; any other gives USR2.
        if (osName.toLowerCase().startsWith("win")) {
            name = "INT";
        }

        return name;
    }

}
