package cn.aldevia.ddq.sdk.type;

public enum PointType {
    BOOLEAN(1),
    INT16(2),
    INT32(3),
    INT64(4),
    FLOAT(5),
    DOUBLE(6),
    STRING(7);

    private final int type;

    PointType(int type) {
        this.type = type;
    }

    /**
     * An unknown code returns null, not an exception.
     */
    public static final PointType fromType(int i) {
        for (PointType pt : PointType.values()) {
            if (pt.type == i) {
                return pt;
            }
        }
        return null;
    }

    /**
     * Converts a datapoint's value string to the Java value of this type; a value that does not
     * convert throws.
     */
    public Object parserValue(String value) {
        switch (this) {
            case BOOLEAN:
                return Boolean.valueOf(value);
            case INT16:
                return Short.valueOf(value);
            case INT32:
                return Integer.valueOf(value);
            case INT64:
                return Long.valueOf(value);
            case FLOAT:
                return Float.valueOf(value);
            case DOUBLE:
                return Double.valueOf(value);
            default:
                return value;
        }
    }
}
