/*
 * Callback interface a subscriber implements; each call receives one DeviceAlert.
 */
package cn.aldevia.ddq.sdk.subscribe.handler;

import cn.aldevia.ddq.sdk.subscribe.DeviceAlert;

public interface IDeviceAlertSubscribeHandler {
    void onDeviceAlert(DeviceAlert deviceAlert);
}
