/*
 * Small date helpers using the device's default time zone and locale. They build a same-day cutoff
 * in epoch seconds, format millisecond timestamps, check that a string has a date-like digit
 * shape, and compare two instants by calendar day.
 */
package com.brivania.antiaddiction.util;

import android.text.format.Time;

import com.brivania.core.utils.FYStringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FYDateUtil {

    /**
     * 取得当日时间end
     */
    public static Long getEndTime(int hour) {
        // Example: hour 22 gives today at 22:00:00.999 local time. Dividing by 1000 drops the 999
        // ms, so the result is the epoch second of 22:00:00.
        Calendar todayEnd = Calendar.getInstance();
        todayEnd.set(Calendar.HOUR_OF_DAY, hour);
        todayEnd.set(Calendar.MINUTE, 0);
        todayEnd.set(Calendar.SECOND, 0);
        todayEnd.set(Calendar.MILLISECOND, 999);
        return todayEnd.getTimeInMillis() / 1000;
    }

    public static String getDate2String(long date, String format) {
        Date d = new Date(date);
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(d);
    }

    public static boolean birthNumber(String birth) {
        if (FYStringUtils.isEmpty(birth)) {
            return false;
        }
        // Only the shape is checked: four digits, dash, two digits, dash, two digits. Month and
        // day ranges are not validated, so 99 in the month position passes.
        Pattern pattern = Pattern.compile("^[0-9]{4}-[0-9]{2}-[0-9]{2}$");
        Matcher matcher = pattern.matcher(birth);
        return matcher.matches();
    }

    /**
     * 判断时间是否是同一天
     */
    public static boolean isToday(long time, long oldTime) {
        // Both arguments are millisecond instants. They count as the same day only when year,
        // month and day of month all agree, not merely when they fall within 24 hours of each
        // other.
        Time t = new Time();
        t.set(time);
        int thenYear = t.year;
        int thenMonth = t.month;
        int thenMonthDay = t.monthDay;
        t.set(oldTime);
        return (thenYear == t.year)
                && (thenMonth == t.month)
                && (thenMonthDay == t.monthDay);
    }
}
