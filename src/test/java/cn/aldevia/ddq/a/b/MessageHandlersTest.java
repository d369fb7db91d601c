/*
 * Unit tests that feed hand-built ConsumedMessage objects straight into each handler's onMessage,
 * with no broker, and collect what the handlers pass on into lists. The JSON uses single quotes,
 * which the handlers' parsing accepts. Each test checks both the fields a handler fills and the
 * inputs it drops: a bad point value or type, another corp's id, or malformed JSON.
 */
package cn.aldevia.ddq.a.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.aldevia.ddq.a.ConsumedMessage;
import cn.aldevia.ddq.a.d.DateUtil;
import cn.aldevia.ddq.sdk.subscribe.Datapoint;
import cn.aldevia.ddq.sdk.subscribe.DeviceActivate;
import cn.aldevia.ddq.sdk.subscribe.DeviceAlert;
import cn.aldevia.ddq.sdk.subscribe.DeviceAlertRule;
import cn.aldevia.ddq.sdk.subscribe.DeviceState;
import cn.aldevia.ddq.sdk.subscribe.Point;
import cn.aldevia.ddq.sdk.subscribe.ServiceData;
import cn.aldevia.ddq.sdk.type.AlertNotifyType;
import cn.aldevia.ddq.sdk.type.AlertStatusType;
import cn.aldevia.ddq.sdk.type.OnlineState;
import cn.aldevia.ddq.sdk.type.PointType;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MessageHandlersTest {

    /**
     * One time string reused by every message; the tests compare against DateUtil.parseDefault of
     * it rather than a hand-built Date.
     */
    private static final String TIME = "2026-12-18T10:15:30.000+08:00";

    private static ConsumedMessage message(String json) {
        // Partition 0, topic 'topic' and offset 0 are fixed; the assertions look only at what the
        // handlers parse from the bytes.
        return new ConsumedMessage(0, "topic", 0L, json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Wraps a comma-separated list of point objects in a datapoint message for corp01, device 7.
     */
    private static String datapoint(String points) {
        return "{'corp_id':'corp01','product_id':'p1','device_id':7,'time':'" + TIME + "','msg_id':'m1','datapoint':["
                + points + "]}";
    }

    @Test
    public void datapointCarriesEachTypeAsItsJavaValueAndBadPointsDropTheMessage() {
        List<Datapoint> received = new ArrayList<>();
        DatapointHandler handler = new DatapointHandler("corp01", "app", received::add);
        // Sends one point per type code 1 to 7, each with a value its type accepts: 70000 is past
        // Short's range for INT32, and 5000000000 is past Integer's range for INT64.
        handler.onMessage(message(datapoint("{'index':1,'type':1,'value':'true'},{'index':2,'type':2,'value':'-3'},"
                + "{'index':3,'type':3,'value':'70000'},{'index':4,'type':4,'value':'5000000000'},"
                + "{'index':5,'type':5,'value':'1.5'},{'index':6,'type':6,'value':'2.25'},{'index':7,'type':7,'value':'on'}")));
        // Type 3 with value 'x' fails Integer.valueOf, and PointType has no code 9, so each of
        // these two messages is dropped whole.
        handler.onMessage(message(datapoint("{'index':1,'type':3,'value':'x'}")));
        handler.onMessage(message(datapoint("{'index':1,'type':9,'value':'1'}")));

        assertEquals(1, received.size());
        List<Object> values = new ArrayList<>();
        for (Object point : received.get(0).getPoints()) {
            values.add(((Point) point).getValue());
        }
        // Values keep their boxed Java types: 70000 must be an Integer and 1.5 a Float, or equals
        // fails.
        assertEquals(Arrays.<Object>asList(true, (short) -3, 70000, 5000000000L, 1.5f, 2.25d, "on"), values);
        // List position 3 is the fourth point, whose index field is 4.
        Point point = (Point) received.get(0).getPoints().get(3);
        assertEquals(4, point.getIndex());
        assertEquals(PointType.INT64, point.getType());
    }

    @Test
    public void activateCarriesItsLocation() {
        List<DeviceActivate> received = new ArrayList<>();
        new DeviceActivateHandler("corp01", "app", received::add).onMessage(message("{'corp_id':'corp01','product_id':'p1',"
                + "'device_id':7,'time':'" + TIME + "','country':'China','province':'Guangdong','city':'Shenzhen','msg_id':'m2'}"));
        DeviceActivate activate = received.get(0);
        assertEquals(7, activate.getDeviceId());
        assertEquals("p1", activate.getProductId());
        assertEquals(DateUtil.parseDefault(TIME), activate.getTime());
        assertEquals(Arrays.asList("China", "Guangdong", "Shenzhen", "m2"),
                Arrays.asList(activate.getCountry(), activate.getProvince(), activate.getCity(), activate.getMsgId()));
    }

    @Test
    public void alertCarriesItsRulesAndAnotherCorpsAlertIsSkipped() {
        List<DeviceAlert> received = new ArrayList<>();
        DeviceAlertHandler handler = new DeviceAlertHandler("corp01", "app", received::add);
        String head = "'product_id':'p1','msg_id':'m3','device':{'id':7,'mac':'AC:CF:23:00:00:01'},"
                + "'alert':{'exception':true,'time':'" + TIME + "'";
        // corp01's first alert carries two rules, r1 with status 1 and notify 2 and r2 with status
        // 2 and notify 1, which the assertions below map to the enums.
        handler.onMessage(message("{'corp_id':'corp01'," + head + ",'rules':["
                + "{'id':'r1','status':1,'notify':2,'current':'80','count':3,'new_time':'" + TIME + "'},"
                + "{'id':'r2','status':2,'notify':1,'count':1,'recover_time':'" + TIME + "'}]}}"));
        // This message has no rules key and still comes through with an empty rule list; the next
        // is for corp02 and is skipped, so two are received.
        handler.onMessage(message("{'corp_id':'corp01'," + head + "}}"));
        handler.onMessage(message("{'corp_id':'corp02'," + head + "}}"));

        assertEquals(2, received.size());
        DeviceAlert alert = received.get(0);
        assertEquals(7, alert.getDeviceId());
        assertEquals("AC:CF:23:00:00:01", alert.getDeviceMac());
        assertTrue(alert.isAlert());
        DeviceAlertRule first = (DeviceAlertRule) alert.getDeviceAlertRules().get(0);
        // Status 1 maps to Alert and notify 2 maps to Alert; in the second rule, status 2 gives
        // Recovery and notify 1 gives Notify.
        assertEquals(AlertStatusType.Alert, first.getStatusType());
        assertEquals(AlertNotifyType.Alert, first.getNotifyType());
        assertEquals(3, first.getCount());
        assertEquals(DateUtil.parseDefault(TIME), first.getNewTime());
        DeviceAlertRule second = (DeviceAlertRule) alert.getDeviceAlertRules().get(1);
        assertEquals(AlertStatusType.Recovery, second.getStatusType());
        assertEquals(AlertNotifyType.Notify, second.getNotifyType());
        assertEquals(DateUtil.parseDefault(TIME), second.getRecoverTime());
        assertTrue(received.get(1).getDeviceAlertRules().isEmpty());
    }

    @Test
    public void stateAndServiceDataAreParsedAndMalformedJsonIsDropped() {
        List<DeviceState> states = new ArrayList<>();
        DeviceStateHandler stateHandler = new DeviceStateHandler("corp01", "app", states::add);
        stateHandler.onMessage(message("{'corp_id':'corp01','device_id':7,'state':'online','time':'" + TIME + "'}"));
        stateHandler.onMessage(message("{'corp_id':'corp01','device_id':7,'state':'offline','time':'" + TIME + "'}"));
        // Truncated JSON is dropped without an exception escaping onMessage.
        stateHandler.onMessage(message("{'corp_id':'corp01','device_id':"));
        assertEquals(2, states.size());
        assertEquals(OnlineState.ONLINE, states.get(0).getOnlineState());
        assertEquals(OnlineState.OFFLINE, states.get(1).getOnlineState());

        List<ServiceData> data = new ArrayList<>();
        // The handler is built for the 'weather' service, matching the service key of the message
        // below.
        ServiceDataHandler serviceHandler = new ServiceDataHandler("corp01", "app", "weather", data::add);
        serviceHandler.onMessage(message("{'corp_id':'corp01','service':'weather','obj':'city','operation':'update',"
                + "'data':{'temperature':21,'city':'Shenzhen'},'time':'" + TIME + "','msg_id':'m4'}"));
        // A JSON array in place of an object is dropped, leaving one received item.
        serviceHandler.onMessage(message("[1,2]"));
        assertEquals(1, data.size());
        // getInteger and getString read keys of the message's data object.
        assertEquals(Integer.valueOf(21), data.get(0).getInteger("temperature"));
        assertEquals("Shenzhen", data.get(0).getString("city"));
        assertEquals("update", data.get(0).getOperation());
    }
}
