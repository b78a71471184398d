/*
 * Turns a forecast timestamp into a short weekday name; a new SimpleDateFormat per call avoids
 * sharing that non-thread-safe class.
 */
package com.brinedor.weather.widget.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

    /** dt is seconds since the epoch; gives the short weekday name in the default locale. */
    public static String formatWeekday(long dt) {
        // Uses the device's time zone, so one timestamp can name different days in different
        // zones.
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(new Date(dt * 1000L));
    }
}
