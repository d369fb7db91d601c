/*
 * Holds one device activation message as an immutable value. The handler builds it once through
 * the constructor, and the getters and toString only read its fields. The handler test shows the
 * location fields filled from the message's country, province and city keys.
 */
package cn.aldevia.ddq.sdk.subscribe;

import java.util.Date;

/**
 * Activation report for one device, with the location it was activated from.
 */
public class DeviceActivate {
    /**
     * Numeric device id, taken from the message's device_id key (7 in the handler test).
     */
    private final int deviceId;
    private final String corpId;
    private final String productId;
    /**
     * Parsed activation time; the handler test expects it to equal DateUtil.parseDefault of the
     * message's time string.
     */
    private final Date time;
    private final String country;
    private final String province;
    private final String city;
    private final String msgId;

    public DeviceActivate(int deviceId, String corpId, String productId, Date time, String country, String province, String city, String msgId) {
        this.deviceId = deviceId;
        this.corpId = corpId;
        this.productId = productId;
        this.time = time;
        this.country = country;
        this.province = province;
        this.city = city;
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

    public Date getTime() {
        return time;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getMsgId() {
        return msgId;
    }

    @Override
    public String toString() {
        // Every string field is printed inside quotes, so a null field shows as 'null'.
        return "DeviceActivate{" +
            "deviceId=" + deviceId +
            ", corpId='" + corpId + '\'' +
            ", productId='" + productId + '\'' +
            ", time=" + time +
            ", country='" + country + '\'' +
            ", province='" + province + '\'' +
            ", city='" + city + '\'' +
            ", msgId='" + msgId + '\'' +
            '}';
    }
}
