/*
 * Callback interface a subscriber implements; each call receives one Datapoint.
 */
package cn.aldevia.ddq.sdk.subscribe.handler;

import cn.aldevia.ddq.sdk.subscribe.Datapoint;

public interface IDeviceDatapointSubscribeHandler {
    void onDeviceDatapoint(Datapoint datapoint);
}
