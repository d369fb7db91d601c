/*
 * One reading: an index, its declared PointType and the value as a plain Object.
 */
package cn.aldevia.ddq.sdk.subscribe;

import cn.aldevia.ddq.sdk.type.PointType;

public class Point {
    private final int index;
    private final PointType type;
    /**
     * Plain Object, so nothing checks that the value matches the type; callers must cast it
     * themselves.
     */
    private final Object value;

    public Point(int index, PointType type, Object value) {
        this.index = index;
        this.type = type;
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public PointType getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Point{" +
            "index=" + index +
            ", type=" + type +
            ", value=" + value +
            '}';
    }
}
