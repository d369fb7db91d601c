package cn.aldevia.ddq.a.d;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Per-thread instance of the platform's message time format, ISO 8601 with milliseconds and offset.
 */
final class DefaultFormat extends ThreadLocal {
    protected DateFormat initialValue() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    }
}
