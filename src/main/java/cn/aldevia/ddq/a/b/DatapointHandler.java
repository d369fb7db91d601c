/*
 * Turns a JSON datapoint record into a Datapoint holding a list of typed Points and passes it to
 * the user's subscribe handler, but only when the record's corp_id equals the configured one. Any
 * parse or handler failure is caught and logged with the raw text, so the record is dropped
 * without retry.
 */
package cn.aldevia.ddq.a.b;

import cn.aldevia.ddq.a.ConsumedMessage;
import cn.aldevia.ddq.a.MessageHandler;
import cn.aldevia.ddq.a.d.DateUtil;
import cn.aldevia.ddq.sdk.subscribe.Datapoint;
import cn.aldevia.ddq.sdk.subscribe.Point;
import cn.aldevia.ddq.sdk.subscribe.handler.IDeviceDatapointSubscribeHandler;
import cn.aldevia.ddq.sdk.type.PointType;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatapointHandler implements MessageHandler {

    private final static Logger logger = LoggerFactory.getLogger(MessageHandler.class);
    
    private final static Charset UTF_8 = Charset.forName("UTF-8");

    private final String corpId;
    private final String appId;

    private final IDeviceDatapointSubscribeHandler deviceDatapointSubscribeHandler;

    public DatapointHandler(String corpId,
                            String appId,
                            IDeviceDatapointSubscribeHandler datapointHandler) {
        this.corpId = corpId;
        this.appId = appId;
        this.deviceDatapointSubscribeHandler = datapointHandler;
    }

    @Override
    public void onMessage(ConsumedMessage consumedMessage) {
        // Decoded before the try so the raw text is available to the error log.
        String jsonStrMsg = new String(consumedMessage.getMessage(), UTF_8);
        try {
            JSONObject json = JSONObject.parseObject(jsonStrMsg);
            String corpId = json.getString("corp_id");
            String product_id = json.getString("product_id");
            // Unboxed to int, so a missing device_id throws and the record is logged and dropped.
            int device_id = json.getInteger("device_id");
            Date date = DateUtil.parseDefault(json.getString("time"));
            String msgId = json.getString("msg_id");
            JSONArray jDatapoints = json.getJSONArray("datapoint");

            // Checked only after every field has parsed, so a foreign record with a missing field
            // is logged as an error rather than as this warning.
            if (!this.corpId.equals(corpId)) {
                logger.warn("Device datapoint kafka handler mismatch corp id . SDKClientAbstrace CorpId:" +
                        this.corpId + " not equals " + corpId);
                return;
            }

            // A missing datapoint array throws here and drops the record.
            ArrayList points = new ArrayList(jDatapoints.size());
            for (int i = 0; i < jDatapoints.size(); i++) {
                JSONObject jDatapoint = jDatapoints.getJSONObject(i);
                int index = jDatapoint.getInteger("index");
                PointType type = PointType.fromType(jDatapoint.getInteger("type"));
                // Each point's value is converted by its PointType from the JSON string form.
                Object value = type.parserValue(jDatapoint.getString("value"));
                points.add(new Point(index, type, value));
            }
            // Exceptions from the user handler are caught below too, so they never reach the pool.
            this.deviceDatapointSubscribeHandler.onDeviceDatapoint(new Datapoint(device_id,
                    corpId,
                    product_id,
                    date,
                    msgId,
                    points)
            );
        } catch (Exception e) {
            logger.error("device datapoint kafka topic error, source:" + jsonStrMsg, e);
        }
    }
}
