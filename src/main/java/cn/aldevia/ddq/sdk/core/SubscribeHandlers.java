/*
 * Eagerly created singleton that holds one subscriber callback per message kind: device state,
 * datapoint, activation, alert and service data. Each callback is paired with a thread count that
 * starts at 1, under a per-handler cap of 100 threads.
 */
package cn.aldevia.ddq.sdk.core;

import cn.aldevia.ddq.sdk.subscribe.handler.IDeviceActivateSubscribeHandler;
import cn.aldevia.ddq.sdk.subscribe.handler.IDeviceAlertSubscribeHandler;
import cn.aldevia.ddq.sdk.subscribe.handler.IDeviceDatapointSubscribeHandler;
import cn.aldevia.ddq.sdk.subscribe.handler.IDeviceStateSubscribeHandler;
import cn.aldevia.ddq.sdk.subscribe.handler.IServiceDataSubscribeHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 订阅消息处理者
 *
 */
public class SubscribeHandlers {

    private static final Logger logger = LoggerFactory.getLogger(SubscribeHandlers.class);

    /**
     * Built when the class loads; with the private constructor below, getInstance always returns
     * this same shared registry.
     */
    private static final SubscribeHandlers instance = new SubscribeHandlers();

    /**
     * 每个处理者最多允许的线程数
     */
    private static final int MAX_HANDLER_THREAD_NUMS = 100;

    /**
     * 设备状态消息处理者
     */
    private IDeviceStateSubscribeHandler deviceStateSubscribeHandler;
    /**
     * 我们开辟的处理设备状态的线程数量
     */
    private int threadNumsOfDeviceState = 1;

    /**
     * 设备数据消息处理者
     */
    private IDeviceDatapointSubscribeHandler deviceDatapointSubscribeHandler;
    /**
     * 我们开辟的处理设备数据的线程数量
     */
    private int threadNumsOfDeviceDatapoint = 1;

    /**
     * 设备激活消息处理者
     */
    private IDeviceActivateSubscribeHandler deviceActivateSubscribeHandler;
    /**
     * 我们开辟的处理设备激活信息的线程数量
     */
    private int threadNumsOfDeviceActivate = 1;

    /**
     * 告警消息处理者
     */
    private IDeviceAlertSubscribeHandler deviceAlertSubscribeHandler;
    /**
     * 我们开辟的处理告警消息的线程数量
     */
    private int threadNumsOfDeviceAlert = 1;

    /**
     * 服务消息处理者
     */
    private IServiceDataSubscribeHandler serviceDataSubscribeHandler;
    /**
     * 我们开辟的处理处理者处理服务数据的线程数量
     */
    private int threadNumsOfServiceData = 1;

    /**
     * Private so no second registry can be created; callers must go through getInstance.
     */
    private SubscribeHandlers() {
    }

    public static final SubscribeHandlers getInstance() {
        return instance;
    }

}
