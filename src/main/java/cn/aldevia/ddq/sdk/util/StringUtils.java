/*
 * Static helpers that convert objects and strings to primitives with lenient defaults, plus
 * null-tolerant string checks and whitespace stripping. The Object overloads map null to zero or
 * false and otherwise pass toString() to the String overloads. Most numeric String parsers go
 * through getDouble, which yields 0 for unparsable input.
 */
package cn.aldevia.ddq.sdk.util;

/**
 * 字串方法类
 */
final public class StringUtils {

    private StringUtils() {
    }

    public static final String EMPTY = "";

    public static final String WHITESPACE_REGEX = "\\s*";

    public static final String SPACE_REGEX = " +";

    public static final String IDEOGRAPHIC_SPACE_REGEX = "　+";

    public static final String getString(Object obj) {
        if (obj == null)
            return EMPTY;
        return obj.toString();
    }

    public static final long getLong(Object obj) {
        if (obj == null)
            return 0L;
        return getLong(obj.toString());
    }

    public static final int getInt(Object obj) {
        if (obj == null)
            return 0;
        return getInt(obj.toString());
    }

    public static final float getFloat(Object obj) {
        if (obj == null)
            return 0F;
        return getFloat(obj.toString());
    }

    public static final double getDouble(Object obj) {
        if (obj == null)
            return 0D;
        return getDouble(obj.toString());
    }

    public static final boolean getBoolean(Object obj) {
        if (obj == null)
            return false;
        return getBoolean(obj.toString());
    }

    public static final short getShort(Object obj) {
        if (obj == null)
            return 0;
        return getShort(obj.toString());
    }

    /**
     * Tries an exact long parse first so large integers keep full precision; on failure it falls
     * back to the truncated double parse, e.g. "3.9" gives 3 and "abc" gives 0.
     */
    public static final long getLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ex) {
            return (long) getDouble(value);
        }
    }

    /**
     * Casts the double, so "7.8" gives 7 and out-of-range values clamp to Integer.MIN_VALUE or
     * Integer.MAX_VALUE.
     */
    public static final int getInt(String value) {
        return (int) getDouble(value);
    }

    public static final float getFloat(String value) {
        return (float) getDouble(value);
    }

    public static final double getDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception ex) {
            return 0d;
        }
    }

    /**
     * True only for "true" in any letter case; null and every other string give false.
     */
    public static final boolean getBoolean(String value) {
        return Boolean.valueOf(value);
    }

    /**
     * Unlike the other parsers this is strict: "3.5", null or out-of-range text throws
     * NumberFormatException.
     */
    public static final short getShort(String value) {
        return Short.parseShort(value);
    }

    /**
     * trim removes only characters up to U+0020, whereas isBlank uses Character.isWhitespace, so a
     * string of ideographic spaces is blank but not empty.
     */
    public static final boolean isEmpty(String value) {
        return null == value ? true : value.trim().length() == 0;
    }

    /**
     * Null-safe: two nulls are equal, and one null with one non-null is not.
     */
    public static final boolean equals(String source, String target) {
        if (source == null)
            return (target == null ? true : false);
        else {
            if (target == null)
                return false;
            else
                return source.equals(target);
        }
    }

    /**
     * 判断字符串是否为null、空串或仅含空白字符
     */
    public static boolean isBlank(String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if ((Character.isWhitespace(str.charAt(i)) == false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Strips ASCII spaces, then ideographic spaces, then any remaining regex whitespace such as
     * tabs and newlines; null is returned as is.
     */
    public static final String removeWhitespace(String str) {
        if (null != str) {
            str = str.replaceAll(SPACE_REGEX, EMPTY);
            str = str.replaceAll(IDEOGRAPHIC_SPACE_REGEX, EMPTY);
            str = str.replaceAll(WHITESPACE_REGEX, EMPTY);
        }
        return str;

    }
}
