/*
 * Turns a JSON activation record (device, product, time, country, province, city, message id) into
 * a DeviceActivate for the user's handler when corp_id matches the configured one. Failures are
 * logged with the raw text and the record is dropped.
 */
package cn.aldevia.ddq.a.b;

import cn.aldevia.ddq.a.ConsumedMessage;
import cn.aldevia.ddq.a.MessageHandler;
import cn.aldevia.ddq.a.d.DateUtil;
import cn.aldevia.ddq.sdk.subscribe.DeviceActivate;
import cn.aldevia.ddq.sdk.subscribe.handler.IDeviceActivateSubscribeHandler;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceActivateHandler implements MessageHandler {

    private final static Logger logger = LoggerFactory.getLogger(MessageHandler.class);
    
    private final static Charset UTF_8 = Charset.forName("UTF-8");

    private final String corpId;
    private final String appId;

    private final IDeviceActivateSubscribeHandler deviceActivateSubscribeHandler;

    public DeviceActivateHandler(String corpId,
                                 String appId,
                                 IDeviceActivateSubscribeHandler activateHandler) {
        this.corpId = corpId;
        this.appId = appId;
        this.deviceActivateSubscribeHandler = activateHandler;
    }

    @Override
    public void onMessage(ConsumedMessage consumedMessage) {
        // Decoded outside the try so the error log can include the raw text.
        String jsonStrMsg = new String(consumedMessage.getMessage(), UTF_8);
        try {
            JSONObject json = JSONObject.parseObject(jsonStrMsg);
            String corpId = json.getString("corp_id");
            String product_id = json.getString("product_id");
            // A missing device_id fails the int unboxing and drops the record.
            int device_id = json.getInteger("device_id");
            Date date = DateUtil.parseDefault(json.getString("time"));
            // The location fields are passed through as given, or null when absent.
            String country = json.getString("country");
            String province = json.getString("province");
            String city = json.getString("city");
            String msgId = json.getString("msg_id");

            // A null or different corp_id in the record counts as a mismatch and is skipped with a
            // warning instead of an error.
            if (!this.corpId.equals(corpId)) {
                logger.warn("Device activate kafka handler mismatch corp id . SDKClientAbstrace CorpId:" +
                        this.corpId + " not equals " +  corpId);
                return;
            }
            // Handler exceptions are caught and logged below, the same as parse errors.
            this.deviceActivateSubscribeHandler.onDeviceActivate(
                    new DeviceActivate(device_id,
                            corpId,
                            product_id,
                            date,
                            country,
                            province,
                            city,
                            msgId)
            );
        } catch (Exception e) {
            logger.error("device active kafka topic error, source: " + jsonStrMsg, e);
        }
    }
}
