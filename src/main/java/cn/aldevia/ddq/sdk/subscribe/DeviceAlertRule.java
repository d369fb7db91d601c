/*
 * Describes the state of one alert rule: its id, its status and notify kind, the current value as
 * text, a count and four timestamps. Each instance is built whole in the constructor. Nothing here
 * checks that the timestamps are in order or set.
 */
package cn.aldevia.ddq.sdk.subscribe;

import cn.aldevia.ddq.sdk.type.AlertNotifyType;
import cn.aldevia.ddq.sdk.type.AlertStatusType;

import java.util.Date;

public class DeviceAlertRule {
    private final String id;
    /**
     * AlertStatusType.fromType gives null for any code other than 1, 2 or 3, so a status filled
     * that way can be null.
     */
    private final AlertStatusType statusType;
    /**
     * Likewise, AlertNotifyType.fromType gives null for any code other than 1 and 2.
     */
    private final AlertNotifyType notifyType;
    private final String current;
    private final int count;
    private final Date newTime;
    private final Date startTime;
    /**
     * The constructor does not check any of the Date fields, so each may be null; toString then
     * prints the word null for it.
     */
    private final Date recoverTime;
    private final Date processedTime;

    public DeviceAlertRule(String id, AlertStatusType statusType, AlertNotifyType notifyType, String current, int count, Date newTime, Date startTime, Date recoverTime, Date processedTime) {
        this.id = id;
        this.statusType = statusType;
        this.notifyType = notifyType;
        this.current = current;
        this.count = count;
        this.newTime = newTime;
        this.startTime = startTime;
        this.recoverTime = recoverTime;
        this.processedTime = processedTime;
    }

    public String getId() {
        return id;
    }

    public AlertStatusType getStatusType() {
        return statusType;
    }

    public AlertNotifyType getNotifyType() {
        return notifyType;
    }

    public String getCurrent() {
        return current;
    }

    public int getCount() {
        return count;
    }

    public Date getNewTime() {
        return newTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getRecoverTime() {
        return recoverTime;
    }

    public Date getProcessedTime() {
        return processedTime;
    }

    @Override
    public String toString() {
        return "DeviceAlertRule{" +
            "id='" + id + '\'' +
            ", statusType=" + statusType +
            ", notifyType=" + notifyType +
            ", current='" + current + '\'' +
            ", count=" + count +
            ", newTime=" + newTime +
            ", startTime=" + startTime +
            ", recoverTime=" + recoverTime +
            ", processedTime=" + processedTime +
            '}';
    }
}
