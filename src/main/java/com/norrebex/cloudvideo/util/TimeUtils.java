package com.norrebex.cloudvideo.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting for lists and server parameters.
 */
public class TimeUtils {

    /** Epoch milliseconds in the device's time zone, in the given SimpleDateFormat pattern. */
    public static String LongToString(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
