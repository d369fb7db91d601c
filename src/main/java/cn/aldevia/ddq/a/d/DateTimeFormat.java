/*
 * Gives each thread its own yyyy-MM-dd HH:mm:ss SimpleDateFormat, one per thread.
 */
package cn.aldevia.ddq.a.d;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

final class DateTimeFormat extends ThreadLocal {
    protected DateFormat initialValue() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }
}
