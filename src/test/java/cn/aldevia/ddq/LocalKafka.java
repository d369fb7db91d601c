/*
 * Helpers that write to the local broker through one lazily created Kafka producer. send writes a
 * record and returns its offset. sendUntilReceived repeats send each second until a consumer puts
 * something on the given queue. awaitNoThreadNamed polls the live threads until the consumer
 * threads are gone. The tests use the returned offset to pick out their own record among re-sent
 * copies.
 */
package cn.aldevia.ddq;

import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;

/**
 * Sends to the broker started by stubs/services.sh. A new consumer starts at the latest offset, so
 * a message is sent again until its consumer hands something on.
 */
public class LocalKafka {

    /**
     * ZooKeeper address the tests give to the consumer side; the producer connects to the broker
     * port directly.
     */
    public static final String ZOOKEEPER = "127.0.0.1:2181";

    private static KafkaProducer<String, String> producer;

    /**
     * Being synchronized, the shared producer is created only once, and get() blocks until the
     * broker acknowledges and the record's offset is known.
     */
    public static synchronized long send(String topic, String message) throws Exception {
        if (producer == null) {
            Properties props = new Properties();
            props.put("bootstrap.servers", "127.0.0.1:9092");
            props.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
            props.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");
            producer = new KafkaProducer<>(props);
        }
        return producer.send(new ProducerRecord<String, String>(topic, message)).get().offset();
    }

    public static <T> T sendUntilReceived(String topic, String message, BlockingQueue<T> received) throws Exception {
        // Each round sends one copy and then waits up to one second, so roughly ninety copies can
        // go out before the AssertionError.
        long deadline = System.currentTimeMillis() + 90000;
        while (System.currentTimeMillis() < deadline) {
            send(topic, message);
            T item = received.poll(1, TimeUnit.SECONDS);
            if (item != null) {
                return item;
            }
        }
        throw new AssertionError("nothing received from " + topic);
    }

    /** Waits until no live thread's name starts with the prefix. **/
    public static void awaitNoThreadNamed(String prefix) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            boolean alive = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // The flag is combined with |= instead of breaking out, so any one matching live
                // thread in the snapshot keeps the wait going for another 200 ms.
                alive |= thread.isAlive() && thread.getName().startsWith(prefix);
            }
            if (!alive) {
                return;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("threads " + prefix + "* still alive");
    }
}
