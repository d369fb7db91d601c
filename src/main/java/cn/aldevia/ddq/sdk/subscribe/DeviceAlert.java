/*
 * Carries one alert event for a device: its ids, its MAC text, whether the device is in alert and
 * when, a message id and a list of rules. Fields are final and set only in the constructor.
 * Subscribers receive it through IDeviceAlertSubscribeHandler.onDeviceAlert.
 */
package cn.aldevia.ddq.sdk.subscribe;

import java.util.Date;
import java.util.List;

public class DeviceAlert {
    private final int deviceId;
    private final String deviceMac;
    private final String corpId;
    private final String productId;
    /**
     * True/false flag read through isAlert; nothing here checks it against the rule list or the
     * alert time.
     */
    private final boolean alert;
    private final Date alertTime;
    private final String msgId;
    /**
     * Raw List with no element type; the caller's list object is stored as given and returned by
     * getDeviceAlertRules.
     */
    private final List deviceAlertRules;

    public DeviceAlert(int deviceId, String deviceMac, String corpId, String productId, boolean alert, Date alertTime, String msgId, List deviceAlertRules) {
        this.deviceId = deviceId;
        this.deviceMac = deviceMac;
        this.corpId = corpId;
        this.productId = productId;
        this.alert = alert;
        this.alertTime = alertTime;
        this.msgId = msgId;
        this.deviceAlertRules = deviceAlertRules;
    }

    public String getDeviceMac() {
        return deviceMac;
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

    public boolean isAlert() {
        return alert;
    }

    public Date getAlertTime() {
        return alertTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public List getDeviceAlertRules() {
        return deviceAlertRules;
    }

    @Override
    public String toString() {
        return "DeviceAlert{" +
            "deviceId=" + deviceId +
            ", corpId='" + corpId + '\'' +
            ", productId='" + productId + '\'' +
            ", alert=" + alert +
            ", alertTime=" + alertTime +
            ", msgId='" + msgId + '\'' +
            ", deviceAlertRules=" + deviceAlertRules +
            '}';
    }
}
