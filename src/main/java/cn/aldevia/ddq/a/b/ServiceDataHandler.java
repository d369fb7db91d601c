/*
 * Turns a JSON service record into a ServiceData carrying service, object, operation, a raw data
 * object, time and message id. It passes the result to the user's handler when corp_id matches the
 * configured one. Failures are logged with the raw text and the record is dropped.
 */
package cn.aldevia.ddq.a.b;

import cn.aldevia.ddq.a.ConsumedMessage;
import cn.aldevia.ddq.a.MessageHandler;
import cn.aldevia.ddq.a.d.DateUtil;
import cn.aldevia.ddq.sdk.subscribe.ServiceData;
import cn.aldevia.ddq.sdk.subscribe.handler.IServiceDataSubscribeHandler;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceDataHandler implements MessageHandler {
    private final static Logger logger = LoggerFactory.getLogger(MessageHandler.class);
    
    private final static Charset UTF_8 = Charset.forName("UTF-8");

    private final String corpId;
    private final String appId;
    private final String service;

    private final IServiceDataSubscribeHandler serviceDataSubscribeHandler;

    public ServiceDataHandler(String corpId,
                              String appId,
                              String service,
                              IServiceDataSubscribeHandler dataSubscribeHandler) {
        this.corpId = corpId;
        this.appId = appId;
        this.service = service;
        this.serviceDataSubscribeHandler = dataSubscribeHandler;
    }

    @Override
    public void onMessage(ConsumedMessage consumedMessage) {
        // Decoded before the try so the error log can show the raw text.
        String jsonStrMsg = new String(consumedMessage.getMessage(), UTF_8);
        try {
            JSONObject json = JSONObject.parseObject(jsonStrMsg);
            String corpId = json.getString("corp_id");
            // This local shadows the field, so ServiceData gets the service named in the record.
            String service = json.getString("service");
            String obj = json.getString("obj");
            String operation = json.getString("operation");
            // The data object is passed on unparsed as a JSONObject, or null when absent.
            JSONObject data = json.getJSONObject("data");
            Date date = DateUtil.parseDefault(json.getString("time"));
            String msgId = json.getString("msg_id");

            // Only corp_id is compared; a null value in the record counts as a mismatch.
            if (!this.corpId.equals(corpId)) {
                logger.warn("service data kafka handler mismatch corp id . SDKClientAbstrace CorpId:" +
                        this.corpId + " not equals " + corpId);
                return;
            }
            this.serviceDataSubscribeHandler.onServiceData(new ServiceData(corpId, service, obj, operation, data, date, msgId));
        } catch (Exception e) {
            // Also catches exceptions from the user handler.
            logger.error("service data kafka topic error, source: " + jsonStrMsg, e);
        }
    }
}
