/*
 * Builds per-corporation Kafka topic names by putting a corp id, and for custom services also a
 * service name, into fixed templates; DDQClient.start() uses them to choose the topics its
 * consumer reads.
 */
package cn.aldevia.ddq.a.c;

/**
 * kafka topic 名称
 */
public class TopicNames {

    private static final String DEVICE_ACTIVATE_TOPIC = "{corp_id}_device_activate";//设备注册
    private static final String DEVICE_STATE_TOPIC = "{corp_id}_device_state";      //设备状态(online|offline)
    private static final String DATAPOINT_TOPIC = "{corp_id}_datapoint";            //数据点数据
    private static final String ALERT_TOPIC = "{corp_id}_alert";                    //设备告警
    private static final String SERVICE_TOPIC = "{corp_id}_{service}";              //自定义服务


    public static final String deviceActivateTopic(String corpId){
        // For corpId "c1" this gives "c1_device_activate"; corpId is a regex replacement string,
        // so a '$' or '\' in it is read as a group reference or escape.
        return DEVICE_ACTIVATE_TOPIC.replaceAll("\\{corp_id\\}",corpId);
    }
    public static final String deviceStateTopic(String corpId){
        return DEVICE_STATE_TOPIC.replaceAll("\\{corp_id\\}",corpId);
    }
    public static final String datapointTopic(String corpId){
        return DATAPOINT_TOPIC.replaceAll("\\{corp_id\\}",corpId);
    }
    public static final String alertTopic(String corpId){
        return ALERT_TOPIC.replaceAll("\\{corp_id\\}", corpId);
    }
    public static final String serviceTopic(String corpId,String service){
        // corp_id is replaced first, then service, so serviceTopic("c1", "orders") gives
        // "c1_orders".
        return SERVICE_TOPIC.replaceAll("\\{corp_id\\}",corpId).replaceAll("\\{service\\}",service);
    }

}
