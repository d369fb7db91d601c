/*
 * Collects user handlers for device state, datapoint, activation, alert and per-service messages,
 * then on start() gets the corp id, reports which subscriptions are on, and wires each enabled one
 * to its Kafka topic in a ConsumerManager. The subscribe methods take effect only if called before
 * start(), which reads the handler fields, flags and service maps once. Each subscription can be
 * set once: a repeat call for the same kind or service name only logs a warning. Thread counts are
 * checked to lie in 1..100 before they are stored.
 */
package cn.aldevia.ddq.sdk;

import cn.aldevia.ddq.a.ConsumerManager;
import cn.aldevia.ddq.a.b.DatapointHandler;
import cn.aldevia.ddq.a.b.DeviceActivateHandler;
import cn.aldevia.ddq.a.b.DeviceAlertHandler;
import cn.aldevia.ddq.a.b.DeviceStateHandler;
import cn.aldevia.ddq.a.b.ServiceDataHandler;
import cn.aldevia.ddq.a.c.TopicNames;
import cn.aldevia.ddq.sdk.core.DdqClient;
import cn.aldevia.ddq.sdk.subscribe.handler.IDeviceActivateSubscribeHandler;
import cn.aldevia.ddq.sdk.subscribe.handler.IDeviceAlertSubscribeHandler;
import cn.aldevia.ddq.sdk.subscribe.handler.IDeviceDatapointSubscribeHandler;
import cn.aldevia.ddq.sdk.subscribe.handler.IDeviceStateSubscribeHandler;
import cn.aldevia.ddq.sdk.subscribe.handler.IServiceDataSubscribeHandler;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 接入方注意： 订阅的handler不能为null，否则抛出UnsupportedOperationException.
 *
 */
public final class DDQClient extends SDKClientAbstrace {

    private static final Logger logger = LoggerFactory.getLogger(DDQClient.class);
    /**
     * ZooKeeper connection string; start() passes it to the consumer as zookeeper.connect.
     */
    private String mqHost;
    /** kafka 消费客户端 **/
    private ConsumerManager consumerClient = null;
    /**
     * Filled by start() from the DdqClient singleton; null until then.
     */
    private String corpId;
    /** kafka 消费GroupId 格式 **/
    private static final String KAFKA_GROUP_ID_FORMAT = "DDQ_SDK_Client_%s";
    /** kafka 消费者最大线程数， 线程参数不能大于该值 **/
    private static final int MAX_HANDLER_THREAD_NUMS = 100;


    /** 订阅"设备状态"消息的handler**/
    private IDeviceStateSubscribeHandler deviceStateSubscribeHandler;
    /** 消费设备状态消息的线程数，默认1个线程 **/
    private int threadNumsOfDeviceState = 1;
    /** 标识是否开启"设备状态"消息的消费**/
    private boolean isDeviceState = false;

    /** 订阅"设备数据点"消息的handler**/
    private IDeviceDatapointSubscribeHandler deviceDatapointSubscribeHandler;
    /** 消费设备数据点消息的线程数，默认1个线程 **/
    private int threadNumsOfDeviceDatapoint = 1;
    /** 标识是否开启"设备数据点"消息的消费**/
    private boolean isDeviceDatapoint = false;

    /** 订阅"设备激活"消息的handler**/
    private IDeviceActivateSubscribeHandler deviceActivateSubscribeHandler;
    /** 消费激活消息线程数，默认1个线程 **/
    private int threadNumsOfDeviceActivate = 1;
    /** 标识是否开启"设备激活"消息的消费**/
    private boolean isDeviceActivate = false;

    /** 订阅“设备告警”消息的handler **/
    private IDeviceAlertSubscribeHandler deviceAlertSubscribeHandler;
    /** 消费设备告警消息线程，默认1个线程 **/
    private int threadNumsOfDeviceAlert = 1;
    /** 标识是否开启“设备告警”消息的消费 **/
    private boolean isDeviceAlert = false;

    /** 订阅业务数据 **/
    private Map serviceHandler = new ConcurrentHashMap();
    /** serviceName -> threadNums IServiceDataSubscribeHandler线程数  **/
    private Map serviceNumsThread = new ConcurrentHashMap();
    /** 默认IServiceDataSubscribeHandler消费线程数 **/
    private int threadNumsOfServiceData= 1;

    /**标识开启 业务 消息的消费**/
    private boolean isServiceData = false;



    /**
     * Only stores settings; nothing connects until start() is called.
     */
    public DDQClient(String appId, String appSecret, String endpoint,String mqHost) {
        super(appId, appSecret, endpoint);
        this.mqHost = mqHost;
    }


    /**
     * 订阅数据点数据
     * 默认线程数 1个
     * @param handler
     */
    public void subscribeDeviceDatapoint(IDeviceDatapointSubscribeHandler handler) {
       // Passes the current field, which is still 1 here, because once a datapoint handler is
       // stored every later call returns at the repeat check; the same holds for the other
       // one-argument subscribe methods.
       subscribeDeviceDatapoint(handler, threadNumsOfDeviceDatapoint);
    }

    /**
     * 订阅数据点数据
     * @param deviceDatapointSubscribeHandler
     * @param threadNumsOfDeviceDatapoint
     */
    public void subscribeDeviceDatapoint(IDeviceDatapointSubscribeHandler deviceDatapointSubscribeHandler,int threadNumsOfDeviceDatapoint) {
        // The repeat check runs before validation, so a second call only logs, even with a null
        // handler or a bad count, and the first handler and count stay in force.
        if(this.deviceDatapointSubscribeHandler != null){
            logger.warn("repeated subscribed device datapoint handler. ");
            return ;
        }
        if (deviceDatapointSubscribeHandler == null) {
            throw new UnsupportedOperationException("deviceDatapointSubscribeHandler is null ");
        }
        // The thread count must be in 1..100: 0 throws, 100 is accepted, 101 throws.
        if(threadNumsOfDeviceDatapoint<1) {
            throw new UnsupportedOperationException("thread nums must >= 1");
        }
        if(threadNumsOfDeviceDatapoint>MAX_HANDLER_THREAD_NUMS) {
            throw new UnsupportedOperationException("thread nums max limit. Max Value "+MAX_HANDLER_THREAD_NUMS);
        }
        // Fields change only after every check passes, so a rejected call leaves the datapoint
        // subscription off.
        this.deviceDatapointSubscribeHandler = deviceDatapointSubscribeHandler;
        this.threadNumsOfDeviceDatapoint = threadNumsOfDeviceDatapoint;
        // start() reads this flag to decide whether to subscribe to the datapoint topic.
        this.isDeviceDatapoint = true;
    }

    /**
     * 订阅设备状态数据
     * @param deviceStateSubscribeHandler
     */
    public void subscribeDeviceState(IDeviceStateSubscribeHandler deviceStateSubscribeHandler) {
        subscribeDeviceState(deviceStateSubscribeHandler,threadNumsOfDeviceState);
    }

    /**
     * 订阅设备状态数据
     * @param deviceStateSubscribeHandler
     * @param threadNumsOfDeviceState
     */
    public void subscribeDeviceState(IDeviceStateSubscribeHandler deviceStateSubscribeHandler,int threadNumsOfDeviceState) {
        // Same check order and 1..100 thread range as subscribeDeviceDatapoint, applied to device
        // state.
        if(this.deviceStateSubscribeHandler != null){
            logger.warn("repeated subscried device state handler. ");
            return ;
        }
        if (deviceStateSubscribeHandler == null) {
            throw new UnsupportedOperationException("deviceStateSubscribeHandler is null ");
        }
        if(threadNumsOfDeviceState<1) {
            throw new UnsupportedOperationException("thread nums must >= 1");
        }
        if(threadNumsOfDeviceState>MAX_HANDLER_THREAD_NUMS) {
            throw new UnsupportedOperationException("thread nums max limit. Max Value "+MAX_HANDLER_THREAD_NUMS);
        }
        this.deviceStateSubscribeHandler = deviceStateSubscribeHandler;
        this.threadNumsOfDeviceState = threadNumsOfDeviceState;
        this.isDeviceState = true;
    }

    /**
     * 订阅设备激活数据
     * @param handler
     */
    public void subscribeDeviceActivate(IDeviceActivateSubscribeHandler handler) {
        subscribeDeviceActivate(handler,threadNumsOfDeviceActivate);
    }

    /**
     * 订阅设备激活数据
     * @param deviceActivateSubscribeHandler
     * @param threadNumsOfDeviceActivate
     */
    public void subscribeDeviceActivate(IDeviceActivateSubscribeHandler deviceActivateSubscribeHandler,int threadNumsOfDeviceActivate) {
        // Same check order and thread range as the other subscribe methods, applied to activation.
        if(this.deviceActivateSubscribeHandler != null){
            logger.warn("repeated subscribed device activate handler. ");
            return ;
        }
        if (deviceActivateSubscribeHandler == null) {
            throw new UnsupportedOperationException("deviceActivateSubscribeHandler is null ");
        }
        if(threadNumsOfDeviceActivate<1) {
            throw new UnsupportedOperationException("thread nums must >= 1");
        }
        if(threadNumsOfDeviceActivate>MAX_HANDLER_THREAD_NUMS) {
            throw new UnsupportedOperationException("thread nums max limit. Max Value "+MAX_HANDLER_THREAD_NUMS);
        }
        this.deviceActivateSubscribeHandler = deviceActivateSubscribeHandler;
        this.threadNumsOfDeviceActivate = threadNumsOfDeviceActivate;
        this.isDeviceActivate = true;

    }

    /**
     * 订阅设备告警数据
     * 默认线程数 1个
     * @param handler
     */
    public void subscribeDeviceAlert(IDeviceAlertSubscribeHandler handler) {
        subscribeDeviceAlert(handler, threadNumsOfDeviceAlert);
    }

    /**
     * 订阅设备告警数据
     * @param deviceAlertSubscribeHandler
     * @param threadNumsOfDeviceAlert
     */
    public void subscribeDeviceAlert(IDeviceAlertSubscribeHandler deviceAlertSubscribeHandler,int threadNumsOfDeviceAlert) {
        // Same check order and thread range as the other subscribe methods, applied to alerts.
        if(this.deviceAlertSubscribeHandler != null){
            logger.warn("repeated subscried device alert handler. ");
            return ;
        }
        if (deviceAlertSubscribeHandler == null) {
            throw new UnsupportedOperationException("deviceAlertSubscribeHandler is null ");
        }
        if(threadNumsOfDeviceAlert<1) {
            throw new UnsupportedOperationException("thread nums must >= 1");
        }
        if(threadNumsOfDeviceAlert>MAX_HANDLER_THREAD_NUMS) {
            throw new UnsupportedOperationException("thread nums max limit. Max Value "+MAX_HANDLER_THREAD_NUMS);
        }
        this.deviceAlertSubscribeHandler = deviceAlertSubscribeHandler;
        this.threadNumsOfDeviceAlert = threadNumsOfDeviceAlert;
        this.isDeviceAlert = true;
    }

    /**
     * 订阅业务数据
     * 默认线程数 1
     * @param serviceName
     * @param handler
     */
    public void subscribeServiceData(String serviceName, IServiceDataSubscribeHandler handler) {
        subscribeServiceData(serviceName, handler, threadNumsOfServiceData);
    }

    /**
     * 订阅业务数据
     * @param serviceName
     * @param handler
     * @param threadNums
     */
    public void subscribeServiceData(String serviceName, IServiceDataSubscribeHandler handler,int threadNums) {
        // Repeats are detected per service name; a null name makes ConcurrentHashMap.get throw
        // NullPointerException before the handler is checked.
        if(serviceHandler.get(serviceName)  != null){
            logger.warn("repeated subscried service data handler. service "+serviceName);
            return ;
        }
        if (handler == null) {
            throw new UnsupportedOperationException("serviceDataSubscribeHandler is null ");
        }
        if(threadNums<1) {
            throw new UnsupportedOperationException("thread nums must >= 1");
        }
        if(threadNums>MAX_HANDLER_THREAD_NUMS) {
            throw new UnsupportedOperationException("thread nums max limit. Max Value "+MAX_HANDLER_THREAD_NUMS);
        }
        // Both maps use the service name as key and are filled together, so start() finds a thread
        // count for every name in serviceHandler.
        serviceHandler.put(serviceName, handler);
        serviceNumsThread.put(serviceName,threadNums);
        // Once any service is subscribed this stays true; no method removes entries.
        this.isServiceData = true;
    }


    /**
     * 启动kafka消费客户端，消费所有订阅的topic 消息队列
     */
    @SuppressWarnings("unchecked")
    public void start(){
        try{
            // Initialises the shared DdqClient with this client's credentials; the corp id it then
            // returns is needed for every topic name below.
            DdqClient.getInstance().init(appId, appSecrect, endpoint);
            String corpId = DdqClient.getInstance().getCorpId();
            if(corpId == null){
                logger.warn("get corpId failed.");
                // Without a corpId no topic name can be built, so start() fails.
                throw new IllegalStateException("get corpId failed.");
            }
            this.corpId = corpId;

            /** 启动时，报送订阅配置信息 **/
            DdqClient.getInstance().subscribe(isDeviceActivate,isDeviceState,isDeviceDatapoint,isDeviceAlert,serviceHandler.keySet());

            // Every DDQClient with the same appId joins one Kafka consumer group, e.g. appId "a1"
            // gives "DDQ_SDK_Client_a1", so those instances split a topic's partitions instead of
            // each receiving every message.
            String groupId = String.format(KAFKA_GROUP_ID_FORMAT, appId);

            // A new consumer manager is created on each call to start().
            consumerClient = new ConsumerManager();
            consumerClient.setProperty("zookeeper.connect", mqHost);
            consumerClient.setProperty("group.id", groupId);
            // ZooKeeper session timeout of 10 s, offset auto-commit every 1 s, and up to 5
            // rebalance retries spaced 5 s apart.
            consumerClient.setProperty("zookeeper.session.timeout.ms", "10000");
            consumerClient.setProperty("auto.commit.interval.ms", "1000");
            consumerClient.setProperty("rebalance.max.retries", "5");
            consumerClient.setProperty("rebalance.backoff.ms", "5000");
            // Each enabled kind gets its own topic, a wrapper handler carrying corpId and appId,
            // and the thread count stored at subscribe time.
            if(isDeviceState) {
                consumerClient.subscribe(TopicNames.deviceStateTopic(corpId),new DeviceStateHandler(corpId, appId, deviceStateSubscribeHandler),threadNumsOfDeviceState);
            }
            if(isDeviceActivate) {
                consumerClient.subscribe(TopicNames.deviceActivateTopic(corpId),new DeviceActivateHandler(corpId, appId, deviceActivateSubscribeHandler),threadNumsOfDeviceActivate);
            }
            if(isDeviceDatapoint) {
                consumerClient.subscribe(TopicNames.datapointTopic(corpId),new DatapointHandler(corpId, appId, deviceDatapointSubscribeHandler),threadNumsOfDeviceDatapoint);
            }
            if(isDeviceAlert) {
                consumerClient.subscribe(TopicNames.alertTopic(corpId),new DeviceAlertHandler(corpId, appId, deviceAlertSubscribeHandler),threadNumsOfDeviceAlert);
            }
            if(isServiceData) {
                // Each service name becomes its own topic, e.g. corpId "c1" and service "orders"
                // read from "c1_orders".
                for (String serviceName : (Set<String>)serviceHandler.keySet()) {
                    IServiceDataSubscribeHandler handler = (IServiceDataSubscribeHandler)serviceHandler.get(serviceName);
                    // Unboxes the Integer stored by subscribeServiceData for this same name.
                    int nums = (Integer)serviceNumsThread.get(serviceName);
                    consumerClient.subscribe(TopicNames.serviceTopic(corpId, serviceName), new ServiceDataHandler(corpId, appId, serviceName,handler), nums);
                }
            }

            // Started only after every subscription has been registered on it.
            consumerClient.start();
            logger.info("DDQClient mq consumer client start.");
        }catch (Exception e){
            // Logged and then rethrown unchanged, so a failed start still reaches the caller.
            logger.error("DDQClient.start",e);
            throw e;
        }
    }
    
    public void stop(){
    	// Does nothing if start() was never called or failed before the consumer was created.
    	if(consumerClient != null){
    		consumerClient.shutdown();
    	}
    }

}
