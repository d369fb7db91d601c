/*
 * Callback interface a subscriber implements; each call receives one DeviceActivate.
 */
package cn.aldevia.ddq.sdk.subscribe.handler;

import cn.aldevia.ddq.sdk.subscribe.DeviceActivate;

public interface IDeviceActivateSubscribeHandler {
    void onDeviceActivate(DeviceActivate deviceActivate);
}
