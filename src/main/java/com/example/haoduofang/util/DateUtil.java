/*
 * Formats a millisecond timestamp as a calendar date in the device's default time zone.
 */
package com.example.haoduofang.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    // 毫秒时间 -> "yyyy-MM-dd"
    public static String DateTimeToDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }
}
