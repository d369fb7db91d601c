/*
 * Integration tests for ConsumerManager against the local ZooKeeper and Kafka. The first consumes
 * with settings from a file, one of them overridden by setProperty, and checks that shutdown ends
 * the handler threads. The second checks that PropertiesUtil names a missing file in its error.
 * The third runs SignalledConsumer in a child JVM and sends it SIGUSR2. The child prints 'started'
 * once it is consuming, and the parent waits for that line before signalling.
 */
package cn.aldevia.ddq.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.aldevia.ddq.LocalKafka;
import cn.aldevia.ddq.a.d.PropertiesUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Needs the local ZooKeeper and Kafka of stubs/services.sh.
 */
public class ConsumerManagerTest {

    /**
     * Topic shared by the consume test and the child JVM; its name also forms the thread-name
     * prefix checked after shutdown.
     */
    private static final String TOPIC = "consumer_manager_test";

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void consumesWithTheFileSettingsAndShutdownEndsTheHandlerPools() throws Exception {
        File config = folder.newFile("consumer.properties");
        // The file sets auto.offset.reset to a value that is not a valid reset policy.
        Files.write(config.toPath(), Arrays.asList("zookeeper.connect=" + LocalKafka.ZOOKEEPER,
                "group.id=consumer-manager-test", "auto.offset.reset=not-a-reset"));
        ConsumerManager manager = new ConsumerManager(config.getPath());
        // ConsumerConfig refuses the file's value, so nothing is consumed unless this one wins
        manager.setProperty("auto.offset.reset", "largest");
        BlockingQueue<ConsumedMessage> received = new LinkedBlockingQueue<>();
        // Two handler threads for the topic; a further subscribe after start is expected to throw
        // UnsupportedOperationException.
        manager.subscribe(TOPIC, received::add, 2);
        manager.start();
        try {
            assertThrows(UnsupportedOperationException.class, () -> manager.subscribe("other", received::add));
            // The first message only proves the consumer is live; re-sent copies of it may still
            // arrive, so the loop below skips ahead to 'second'.
            LocalKafka.sendUntilReceived(TOPIC, "first", received);
            long offset = LocalKafka.send(TOPIC, "second");
            ConsumedMessage message;
            do {
                message = received.poll(30, TimeUnit.SECONDS);
                assertNotNull(message);
            } while (!"second".equals(new String(message.getMessage(), StandardCharsets.UTF_8)));
            assertEquals(TOPIC, message.getTopic());
            // The topic is expected to have a single partition, numbered 0.
            assertEquals(0, message.partition());
            assertEquals(offset, message.getOffset());
        } finally {
            manager.shutdown();
        }
        // Consumer thread names start with 'Topic[ ' followed by the topic, so their disappearance
        // shows that shutdown stopped them.
        LocalKafka.awaitNoThreadNamed("Topic[ " + TOPIC);
    }

    @Test
    public void missingConfigFileThrowsNamingThePath() {
        assertTrue(assertThrows(IllegalArgumentException.class, () -> PropertiesUtil.load("no/such.properties"))
                .getMessage().contains("no/such.properties"));
    }

    @Test(timeout = 120000)
    public void usr2EndsTheJvmAndTheHookRunsTheCallback() throws Exception {
        Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), SignalledConsumer.class.getName())
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(child.getInputStream(), StandardCharsets.UTF_8));
        String line;
        // Reads the child's merged stdout and stderr until 'started'; a null line means the child
        // ended first, which fails the test.
        while (!"started".equals(line = out.readLine())) {
            assertNotNull(line);
        }
        // Sends SIGUSR2 through the kill command; the child is then expected to exit with status 0
        // after printing 'callback ran' from the hook.
        new ProcessBuilder("kill", "-USR2", String.valueOf(child.pid())).start().waitFor();
        boolean callback = false;
        while ((line = out.readLine()) != null) {
            callback |= line.equals("callback ran");
        }
        assertEquals(0, child.waitFor());
        assertTrue(callback);
    }

    /** The child JVM of the signal test. **/
    public static class SignalledConsumer {
        public static void main(String[] args) throws Exception {
            ConsumerManager manager = new ConsumerManager(() -> System.out.println("callback ran"));
            manager.setProperty("zookeeper.connect", LocalKafka.ZOOKEEPER);
            manager.setGroupId("signal-test");
            manager.subscribe(TOPIC, message -> { });
            manager.start();
            System.out.println("started");
            // Sleeps for the length of the parent's 120 s timeout, so only the signal can end this
            // JVM within the test's time.
            Thread.sleep(120000);
        }
    }
}
