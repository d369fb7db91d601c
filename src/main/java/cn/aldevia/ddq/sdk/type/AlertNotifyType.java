/*
 * Maps the numeric notify codes 1 and 2 to enum constants; fromType scans the constants and
 * returns null for any other code.
 */
package cn.aldevia.ddq.sdk.type;

public enum AlertNotifyType {
    Notify(1),
    Alert(2);

    private final int type;

    AlertNotifyType(int type) {
        this.type = type;
    }

    public static final AlertNotifyType fromType(int i) {
        for (AlertNotifyType at : AlertNotifyType.values()) {
            if (at.type == i) {
                return at;
            }
        }
        return null;
    }
}
