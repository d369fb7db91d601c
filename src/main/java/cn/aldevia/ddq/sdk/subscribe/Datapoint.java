/*
 * Holds one data-point report for a device: its numeric device id, corp and product ids, a
 * timestamp, a message id and a list of readings. Each field is set once through the constructor
 * and read back by a getter. It is the value passed to
 * IDeviceDatapointSubscribeHandler.onDeviceDatapoint.
 */
package cn.aldevia.ddq.sdk.subscribe;

import java.util.ArrayList;
import java.util.Date;

public class Datapoint {
    private final int deviceId;
    private final String corpId;
    private final String productId;
    private final Date time;
    private final String msgId;
    /**
     * Raw ArrayList, so the element type is not checked; the constructor keeps the caller's list,
     * and getPoints hands back that same reference.
     */
    private final ArrayList points;

    public Datapoint(int deviceId, String corpId, String productId, Date time, String msgId, ArrayList points) {
        this.deviceId = deviceId;
        this.corpId = corpId;
        this.productId = productId;
        this.time = time;
        this.msgId = msgId;
        this.points = points;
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

    public Date getTime() {
        return time;
    }

    public String getMsgId() {
        return msgId;
    }

    public ArrayList getPoints() {
        return points;
    }

    @Override
    public String toString() {
        return "Datapoint{" +
            "deviceId=" + deviceId +
            ", corpId='" + corpId + '\'' +
            ", productId='" + productId + '\'' +
            ", time=" + time +
            ", msgId='" + msgId + '\'' +
            ", points=" + points +
            '}';
    }
}
