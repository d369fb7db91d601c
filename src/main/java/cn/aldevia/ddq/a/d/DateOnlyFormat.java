/*
 * Gives each thread its own yyyy-MM-dd SimpleDateFormat, so no instance is shared between threads.
 */
package cn.aldevia.ddq.a.d;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

final class DateOnlyFormat extends ThreadLocal {
    protected DateFormat initialValue() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }
}
