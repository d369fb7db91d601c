/*
 * Tests of DDQClient. One runs a full start against the local platform service and Kafka, sends
 * one message of each kind, checks that each reaches its subscriber, and then checks that stop
 * ends the consumer threads. The others check that start throws when no corp id can be fetched,
 * that the SDK version stays at 0.0.0 when its class is loaded from a jar without a manifest, and
 * the limits the subscribe methods put on handlers and thread counts.
 */
package cn.aldevia.ddq.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import cn.aldevia.ddq.LocalKafka;
import cn.aldevia.ddq.a.c.TopicNames;
import cn.aldevia.ddq.a.d.DateUtil;
import cn.aldevia.ddq.sdk.subscribe.Datapoint;
import cn.aldevia.ddq.sdk.subscribe.DeviceActivate;
import cn.aldevia.ddq.sdk.subscribe.DeviceAlert;
import cn.aldevia.ddq.sdk.subscribe.DeviceAlertRule;
import cn.aldevia.ddq.sdk.subscribe.DeviceState;
import cn.aldevia.ddq.sdk.subscribe.Point;
import cn.aldevia.ddq.sdk.subscribe.ServiceData;
import cn.aldevia.ddq.sdk.type.OnlineState;
import cn.aldevia.ddq.sdk.type.PointType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;

/**
 * Needs the services of stubs/services.sh: the platform stand-in for demo-app (corp corp01) and
 * the local ZooKeeper and Kafka.
 */
public class DDQClientTest {

    /**
     * Message time shared by the messages; the state check compares it after parsing.
     */
    private static final String TIME = "2026-12-18T10:15:30.000+08:00";

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds an online state message for device 1001 with the given corp and msg_id.
     */
    private static String state(String corpId, String msgId) {
        return "{'corp_id':'" + corpId + "','product_id':'p1','device_id':1001,'state':'online','time':'" + TIME
                + "','msg_id':'" + msgId + "'}";
    }

    @Test
    public void startHandsEachKindToItsHandlerAndStopEndsTheConsumer() throws Exception {
        BlockingQueue<DeviceState> states = new LinkedBlockingQueue<>();
        BlockingQueue<Datapoint> datapoints = new LinkedBlockingQueue<>();
        BlockingQueue<DeviceActivate> activates = new LinkedBlockingQueue<>();
        BlockingQueue<DeviceAlert> alerts = new LinkedBlockingQueue<>();
        BlockingQueue<ServiceData> services = new LinkedBlockingQueue<>();
        // The local platform service knows demo-app as corp corp01, so every topic below uses the
        // corp01 prefix.
        DDQClient client = new DDQClientBuilder().setAppId("demo-app").setAppSecret("demo-secret")
                .setEndPoint("127.0.0.1:8089").setMqHost(LocalKafka.ZOOKEEPER).buildDDQClient();
        client.subscribeDeviceState(states::add);
        client.subscribeDeviceDatapoint(datapoints::add);
        client.subscribeDeviceActivate(activates::add);
        client.subscribeDeviceAlert(alerts::add);
        client.subscribeServiceData("weather", services::add);
        client.start();
        try {
            // Each call returns once one copy has been parsed; later copies of the same message
            // stay in the queue, which is why the final check loops past earlier corp01 states
            // until it reaches 'last'.
            DeviceState state = LocalKafka.sendUntilReceived(TopicNames.deviceStateTopic("corp01"),
                    state("corp01", "m1"), states);
            assertEquals(1001, state.getDeviceId());
            assertEquals(OnlineState.ONLINE, state.getOnlineState());
            assertEquals(DateUtil.parseDefault(TIME), state.getTime());

            Datapoint datapoint = LocalKafka.sendUntilReceived(TopicNames.datapointTopic("corp01"),
                    "{'corp_id':'corp01','product_id':'p1','device_id':1001,'time':'" + TIME
                            + "','msg_id':'m2','datapoint':[{'index':3,'type':3,'value':'42'}]}", datapoints);
            // Type code 3 gives INT32, so the value '42' comes back as Integer 42.
            Point point = (Point) datapoint.getPoints().get(0);
            assertEquals(PointType.INT32, point.getType());
            assertEquals(42, point.getValue());

            DeviceActivate activate = LocalKafka.sendUntilReceived(TopicNames.deviceActivateTopic("corp01"),
                    "{'corp_id':'corp01','product_id':'p1','device_id':1001,'time':'" + TIME
                            + "','country':'China','province':'Guangdong','city':'Shenzhen','msg_id':'m3'}", activates);
            assertEquals("Shenzhen", activate.getCity());

            DeviceAlert alert = LocalKafka.sendUntilReceived(TopicNames.alertTopic("corp01"),
                    "{'corp_id':'corp01','product_id':'p1','msg_id':'m4','device':{'id':1001,'mac':'AC:CF:23:00:00:01'},"
                            + "'alert':{'exception':true,'time':'" + TIME + "','rules':[{'id':'r1','status':1,'notify':2,'count':3}]}}",
                    alerts);
            assertEquals("AC:CF:23:00:00:01", alert.getDeviceMac());
            // The rule list holds DeviceAlertRule objects, hence the cast; count 3 comes from the
            // rule's count key.
            assertEquals(3, ((DeviceAlertRule) alert.getDeviceAlertRules().get(0)).getCount());

            // Service topic names combine the corp and the service.
            ServiceData data = LocalKafka.sendUntilReceived(TopicNames.serviceTopic("corp01", "weather"),
                    "{'corp_id':'corp01','service':'weather','obj':'city','operation':'update','data':{'temperature':21},"
                            + "'time':'" + TIME + "','msg_id':'m5'}", services);
            assertEquals(Integer.valueOf(21), data.getInteger("temperature"));

            // Another corp's message is skipped: the next message of corp01 comes with nothing before it.
            LocalKafka.send(TopicNames.deviceStateTopic("corp01"), state("corp02", "other"));
            // corp01's last state follows the corp02 one on the same topic; a corp02 state
            // reaching the queue would fail the corp assertion in the loop.
            LocalKafka.send(TopicNames.deviceStateTopic("corp01"), state("corp01", "last"));
            DeviceState next;
            do {
                next = states.poll(30, TimeUnit.SECONDS);
                assertNotNull(next);
                assertEquals("corp01", next.getCorpId());
            } while (!"last".equals(next.getMsgId()));
        } finally {
            client.stop();
        }
        // Consumer thread names start with 'Topic[ ' followed by the topic name, and all corp01
        // topics share this prefix.
        LocalKafka.awaitNoThreadNamed("Topic[ corp01_");
    }

    @Test
    public void startWithoutACorpIdThrowsToTheCaller() {
        // nothing listens on port 1, so no token and no corp id come back
        DDQClient client = new DDQClientBuilder().setAppId("demo-app").setAppSecret("demo-secret")
                .setEndPoint("127.0.0.1:1").setMqHost(LocalKafka.ZOOKEEPER).buildDDQClient();
        client.subscribeDeviceState(s -> { });
        // The failed corp lookup surfaces to the caller of start as an IllegalStateException.
        assertEquals("get corpId failed.", assertThrows(IllegalStateException.class, client::start).getMessage());
    }

    @Test
    public void aJarWithoutAManifestKeepsTheDefaultVersion() throws Exception {
        File jar = folder.newFile("no-manifest.jar");
        // Copies only the compiled SDKClientAbstrace class into a new jar, so the jar has no
        // manifest to read a version from.
        String entry = "cn/aldevia/ddq/sdk/SDKClientAbstrace.class";
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
             InputStream in = DDQClient.class.getClassLoader().getResourceAsStream(entry)) {
            out.putNextEntry(new JarEntry(entry));
            out.write(in.readAllBytes());
        }
        // With a null parent, only these two locations are searched, so the class is loaded from
        // the new jar and not the test class path; the SLF4J jar is added beside it.
        ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL(),
                LoggerFactory.class.getProtectionDomain().getCodeSource().getLocation()}, null);
        // Class.forName with true runs the static initialisers, and the private SDK_VERSION field
        // is then read through reflection.
        Field version = Class.forName("cn.aldevia.ddq.sdk.SDKClientAbstrace", true, loader).getDeclaredField("SDK_VERSION");
        version.setAccessible(true);
        assertEquals("0.0.0", version.get(null));
    }

    @Test
    public void subscriptionRules() {
        // Nothing is set on the builder, and start is never called for these subscriptions.
        DDQClient client = new DDQClientBuilder().buildDDQClient();
        assertEquals("deviceActivateSubscribeHandler is null ",
                assertThrows(UnsupportedOperationException.class, () -> client.subscribeDeviceActivate(null)).getMessage());
        // Thread counts below 1 and above 100 are refused, each with its own message; the
        // null-handler message ends with a space.
        assertEquals("thread nums must >= 1",
                assertThrows(UnsupportedOperationException.class, () -> client.subscribeDeviceState(s -> { }, 0)).getMessage());
        assertEquals("thread nums max limit. Max Value 100",
                assertThrows(UnsupportedOperationException.class,
                        () -> client.subscribeServiceData("weather", d -> { }, 101)).getMessage());
        client.subscribeDeviceAlert(a -> { });
        // a repeat is ignored before its handler is checked
        client.subscribeDeviceAlert(null);
    }
}
