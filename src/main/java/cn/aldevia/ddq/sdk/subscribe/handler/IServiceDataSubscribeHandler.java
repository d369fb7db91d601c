/*
 * Callback interface a subscriber implements; each call receives one ServiceData.
 */
package cn.aldevia.ddq.sdk.subscribe.handler;

import cn.aldevia.ddq.sdk.subscribe.ServiceData;

public interface IServiceDataSubscribeHandler {
    void onServiceData(ServiceData serviceData);
}
