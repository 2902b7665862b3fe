/*
 * Formats the current moment in the device's default time zone.
 */
package com.brivania.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FYTimeUtils {

    /** Now, as "yyyy-MM-dd HH:mm:ss". */
    public static String getDate() {
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
