/*
 * Reports whether one device is online or offline at a given time, along with corp and product ids
 * and a message id. It is passed to IDeviceStateSubscribeHandler.onDeviceState. All fields are
 * final and come only from the constructor.
 */
package cn.aldevia.ddq.sdk.subscribe;

import cn.aldevia.ddq.sdk.type.OnlineState;

import java.util.Date;

public class DeviceState {
    private final int deviceId;
    private final String corpId;
    private final String productId;
    /**
     * OnlineState.fromState matches "online" or "offline" ignoring case and returns null
     * otherwise, so a state filled from that text can be null.
     */
    private final OnlineState onlineState;
    private final Date time;
    private final String msgId;

    public DeviceState(int deviceId, String corpId, String productId, OnlineState onlineState, Date time, String msgId) {
        this.deviceId = deviceId;
        this.corpId = corpId;
        this.productId = productId;
        this.onlineState = onlineState;
        this.time = time;
        this.msgId = msgId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getCorpId() {
        return corpId;
    }

    public String getProductId() {
        return productId;
    }

    public OnlineState getOnlineState() {
        return onlineState;
    }

    public Date getTime() {
        return time;
    }

    public String getMsgId() {
        return msgId;
    }

    @Override
    public String toString() {
        return "DeviceState{" +
            "deviceId=" + deviceId +
            ", corpId='" + corpId + '\'' +
            ", productId='" + productId + '\'' +
            ", onlineState=" + onlineState +
            ", time=" + time +
            ", msgId='" + msgId + '\'' +
            '}';
    }
}
