/*
 * Maps the numeric status codes 1, 2 and 3 to enum constants; fromType checks each constant in
 * turn and returns null when none matches.
 */
package cn.aldevia.ddq.sdk.type;

public enum AlertStatusType {
    Alert(1),
    Recovery(2),
    Processed(3);

    private final int type;

    AlertStatusType(int type) {
        this.type = type;
    }

    public static final AlertStatusType fromType(int i) {
        for (AlertStatusType at : AlertStatusType.values()) {
            if (at.type == i) {
                return at;
            }
        }
        return null;
    }
}
