/*
 * Formats and parses dates through per-thread DateFormat instances held in ThreadLocals, so
 * concurrent callers each use their own formatter. The now methods stamp the current time, and the
 * default pair turns null, blank or unparsable input into null instead of throwing.
 */
package cn.aldevia.ddq.a.d;

import java.text.DateFormat;
import java.util.Date;

/**
 * use date util
 */
public class DateUtil {

    public static ThreadLocal DATE_ONLY_FORMAT = new DateOnlyFormat();
    public static ThreadLocal DATE_TIME_FORMAT = new DateTimeFormat();
    public static ThreadLocal DEFAULT_FORMAT = new DefaultFormat();


    public static DateFormat dateOnlyFormat(){
        // The raw ThreadLocal returns Object, so each getter casts; the first get on a thread
        // builds that thread's formatter.
        return (DateFormat)DATE_ONLY_FORMAT.get();
    }
    public static DateFormat dateTimeFormat(){
        return (DateFormat)DATE_TIME_FORMAT.get();
    }

    public static DateFormat defaultFormat(){
        return (DateFormat)DEFAULT_FORMAT.get();
    }

    public static String dateOnlyNow() {
        return dateOnlyFormat().format(new Date());
    }

    public static String defaultNow() {
        return defaultFormat().format(new Date());
    }

    public static String dateTimeNow() {
        return dateTimeFormat().format(new Date());
    }

    public static String formatDefault(Date date){
        if (date == null)
            return null;
        else
            return defaultFormat().format(date);
    }

    /**
     * A blank string such as "  " returns null before any parse is tried.
     */
    public static Date parseDefault(String s) {
        if (null == s || s.trim().length() == 0)
            return null;
        try {
            // Any parse failure is swallowed and shows up only as the null below.
            return defaultFormat().parse(s);
        } catch (Exception e) {
        }
        return null;
    }
    public static void main(String[] args){
        System.out.println(DateUtil.dateOnlyNow());
        System.out.println(DateUtil.dateTimeNow());
    }

}
