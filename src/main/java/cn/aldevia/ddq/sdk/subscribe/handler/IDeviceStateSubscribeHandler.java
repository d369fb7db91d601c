/*
 * Callback interface a subscriber implements; each call receives one DeviceState.
 */
package cn.aldevia.ddq.sdk.subscribe.handler;

import cn.aldevia.ddq.sdk.subscribe.DeviceState;

public interface IDeviceStateSubscribeHandler {
    void onDeviceState(DeviceState deviceState);
}
