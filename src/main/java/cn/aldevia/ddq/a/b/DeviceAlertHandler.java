/*
 * Turns a JSON alert record into a DeviceAlert with its list of DeviceAlertRules and passes it to
 * the user's handler. Device id and mac come from a nested device object. The exception flag, time
 * and rules come from a nested alert object, while corp_id, product_id and msg_id are top level.
 * Records whose corp_id differs from the configured one are skipped; any failure is logged with
 * the raw text and the record is dropped.
 */
package cn.aldevia.ddq.a.b;

import cn.aldevia.ddq.a.ConsumedMessage;
import cn.aldevia.ddq.a.MessageHandler;
import cn.aldevia.ddq.a.d.DateUtil;
import cn.aldevia.ddq.sdk.subscribe.DeviceAlert;
import cn.aldevia.ddq.sdk.subscribe.DeviceAlertRule;
import cn.aldevia.ddq.sdk.subscribe.handler.IDeviceAlertSubscribeHandler;
import cn.aldevia.ddq.sdk.type.AlertNotifyType;
import cn.aldevia.ddq.sdk.type.AlertStatusType;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceAlertHandler implements MessageHandler {

    private final static Logger logger = LoggerFactory.getLogger(MessageHandler.class);
    
    private final static Charset UTF_8 = Charset.forName("UTF-8");

    private final String corpId;
    private final String appId;

    private final IDeviceAlertSubscribeHandler deviceAlertSubscribeHandler;

    public DeviceAlertHandler(String corpId,
                              String appId,
                              IDeviceAlertSubscribeHandler alertHandler) {
        this.corpId = corpId;
        this.appId = appId;
        this.deviceAlertSubscribeHandler = alertHandler;
    }

    @Override
    public void onMessage(ConsumedMessage consumedMessage) {
        String jsonStrMsg = new String(consumedMessage.getMessage(), UTF_8);
        try {
            JSONObject json = JSONObject.parseObject(jsonStrMsg);
            String corpId = json.getString("corp_id");
            String product_id = json.getString("product_id");
            // A missing device or alert object makes the next read throw, dropping the record.
            JSONObject jDevice = json.getJSONObject("device");
            int device_id = jDevice.getInteger("id");
            String device_mac = jDevice.getString("mac");

            JSONObject jAlert = json.getJSONObject("alert");
            // Unboxed to boolean, so a missing exception field throws.
            boolean exception = jAlert.getBoolean("exception");
            Date alertDate = DateUtil.parseDefault(jAlert.getString("time"));
            String msgId = json.getString("msg_id");

            JSONArray jAlertRules = jAlert.getJSONArray("rules");

            // Rules are kept in the same order as the JSON array.
            List deviceAlertRules = new ArrayList();
            // Rules are optional: without a rules array, the alert carries an empty list.
            if (jAlertRules != null) {
                for (int i = 0; i < jAlertRules.size(); i++) {
                    JSONObject jAlertRule = jAlertRules.getJSONObject(i);
                    String alert_rule_id = jAlertRule.getString("id");
                    AlertStatusType alert_status = AlertStatusType.fromType(jAlertRule.getInteger("status"));
                    AlertNotifyType alert_notify_type = AlertNotifyType.fromType(jAlertRule.getInteger("notify"));
                    String alert_current = jAlertRule.getString("current");
                    // Unboxed to int, so one rule without a count throws and drops the whole
                    // record, not just that rule.
                    int alert_count = jAlertRule.getInteger("count");
                    // The four rule timestamps are parsed the same way as the alert time.
                    Date alert_new_time = DateUtil.parseDefault(jAlertRule.getString("new_time"));
                    Date alert_start_time = DateUtil.parseDefault(jAlertRule.getString("start_time"));
                    Date alert_recover_time = DateUtil.parseDefault(jAlertRule.getString("recover_time"));
                    Date alert_processed_time = DateUtil.parseDefault(jAlertRule.getString("processed_time"));

                    DeviceAlertRule deviceAlertRule = new DeviceAlertRule(alert_rule_id,
                                                                         alert_status,
                                                                         alert_notify_type,
                                                                         alert_current,
                                                                         alert_count,
                                                                         alert_new_time,
                                                                         alert_start_time,
                                                                         alert_recover_time,
                                                                         alert_processed_time);

                    deviceAlertRules.add(deviceAlertRule);
                }
            }

            // The corp check runs after every rule is built, so a foreign record is still fully
            // parsed, and one with a bad rule is logged as an error.
            if (!this.corpId.equals(corpId)) {
                logger.warn("Device alert kafka handler mismatch corp id . SDKClientAbstrace CorpId:" +
                        this.corpId + " not equals " + corpId);
                return;
            }
            // Exceptions from the user handler are caught below as well.
            this.deviceAlertSubscribeHandler.onDeviceAlert(
                    new DeviceAlert(device_id,
                                    device_mac,
                                    corpId,
                                    product_id,
                                    exception,
                                    alertDate,
                                    msgId,
                                    deviceAlertRules)
            );
        } catch (Exception e) {
            // The log includes the full source text, so the record can be traced after it is
            // dropped.
            logger.error("device alert kafka topic error, source: " + jsonStrMsg, e);
        }
    }
}
