/*
 * Formats epoch milliseconds as a local date, or date and time, in the device's default time zone;
 * a null time gives an empty string.
 */
package com.tormevex.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    public static String getDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    public static String getDateStr(Long time) {
        if (time == null) return "";
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }
}
