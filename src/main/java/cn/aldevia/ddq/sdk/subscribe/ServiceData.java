/*
 * Wraps one service message: a corp id, the service, object and operation names, a fastjson
 * JSONObject payload, a time and a message id. It is delivered through
 * IServiceDataSubscribeHandler.onServiceData. The typed getters each read a single key from the
 * payload and return null when there is no payload, so they do not fail.
 */
package cn.aldevia.ddq.sdk.subscribe;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;

public class ServiceData {
    private final String corpId;
    private final String service;
    private final String obj;
    private final String operation;
    /**
     * May be null; getInteger and getString check for that before touching it.
     */
    private final JSONObject data;
    private final Date time;
    private final String msgId;

    public ServiceData(String corpId, String service, String obj, String operation, JSONObject data, Date time, String msgId) {
        this.corpId = corpId;
        this.service = service;
        this.obj = obj;
        this.operation = operation;
        this.data = data;
        this.time = time;
        this.msgId = msgId;
    }

    /**
     * Private and not called in this class; gives null when data is null instead of
     * throwing.
     */
    private Object get(String key) {
        if (data == null) {
            return null;
        }
        return data.get(key);
    }

    public Integer getInteger(String key) {
        if (data == null) {
            return null;
        }
        // fastjson converts the stored value to an Integer, so a key holding "5" yields 5, and a
        // missing key yields null.
        return data.getInteger(key);
    }

    public String getString(String key) {
        if (data == null) {
            return null;
        }
        // fastjson turns a non-string value into its text form, so 5 becomes "5"; a missing key
        // gives null.
        return data.getString(key);
    }

    public String getCorpId() {
        return corpId;
    }

    public String getService() {
        return service;
    }

    public String getObj() {
        return obj;
    }

    public String getOperation() {
        return operation;
    }

    public JSONObject getData() {
        return data;
    }

    public Date getTime() {
        return time;
    }

    public String getMsgId() {
        return msgId;
    }

    @Override
    public String toString() {
        return "ServiceData{" +
            "corpId='" + corpId + '\'' +
            ", service='" + service + '\'' +
            ", obj='" + obj + '\'' +
            ", operation='" + operation + '\'' +
            ", data=" + data +
            ", time=" + time +
            ", msgId='" + msgId + '\'' +
            '}';
    }
}
