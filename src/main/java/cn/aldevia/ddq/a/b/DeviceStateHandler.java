/*
 * Turns a JSON state record into a DeviceState with an OnlineState and passes it to the user's
 * handler when corp_id matches the configured one. Failures are logged with the raw text and the
 * record is dropped.
 */
package cn.aldevia.ddq.a.b;

import cn.aldevia.ddq.a.ConsumedMessage;
import cn.aldevia.ddq.a.MessageHandler;
import cn.aldevia.ddq.a.d.DateUtil;
import cn.aldevia.ddq.sdk.subscribe.DeviceState;
import cn.aldevia.ddq.sdk.subscribe.handler.IDeviceStateSubscribeHandler;
import cn.aldevia.ddq.sdk.type.OnlineState;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceStateHandler implements MessageHandler {

    private final static Logger logger = LoggerFactory.getLogger(MessageHandler.class);
    
    private final static Charset UTF_8 = Charset.forName("UTF-8");

    private final String corpId;
    private final String appId;

    private final IDeviceStateSubscribeHandler deviceStateSubscribeHandler;

    public DeviceStateHandler(String corpId,
                              String appId,
                              IDeviceStateSubscribeHandler stateHandler) {
        this.corpId = corpId;
        this.appId = appId;
        this.deviceStateSubscribeHandler = stateHandler;
    }

    @Override
    public void onMessage(ConsumedMessage consumedMessage) {
        // Decoded before the try so failed records can be logged in full.
        String jsonStrMsg = new String(consumedMessage.getMessage(), UTF_8);
        try {
            JSONObject json = JSONObject.parseObject(jsonStrMsg);
            String corpId = json.getString("corp_id");
            String product_id = json.getString("product_id");
            // A missing device_id fails the int unboxing, dropping the record.
            int device_id = json.getInteger("device_id");
            Date date = DateUtil.parseDefault(json.getString("time"));
            // The state is read as a string and converted by OnlineState.fromState.
            OnlineState state = OnlineState.fromState(json.getString("state"));
            String msgId = json.getString("msg_id");

            // A null corp_id in the record is a mismatch, skipped with a warning rather than an
            // error.
            if (!this.corpId.equals(corpId)) {
                logger.warn("Device state kafka handler mismatch corp id . SDKClientAbstrace CorpId:" +
                        this.corpId + " not equals " + corpId);
                return;
            }
            // In this constructor, state comes before date.
            this.deviceStateSubscribeHandler.onDeviceState(
                    new DeviceState(device_id,
                            corpId,
                            product_id,
                            state,
                            date,
                            msgId)
            );
        } catch (Exception e) {
            // Covers parse failures and exceptions from the user handler alike.
            logger.error("device state kafka topic error, source: " + jsonStrMsg, e);
        }
    }
}
