/*
 * Relates timestamps to the current day taken from ServerTime.getServerTime(), and turns
 * timestamps into clock text, time fields and day labels. Day comparisons truncate both values to
 * midnight with clearTimeFields in the default time zone and compare the resulting milliseconds.
 * For yesterday and tomorrow, the reference day is shifted with Calendar.add. The label methods
 * try today, yesterday and tomorrow in that order and fall back to a weekday name.
 */
package com.ralredor.newlive.core.utils;

import com.ralredor.tvcore.util.ServerTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static boolean isToday(long timestamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ServerTime.getServerTime());
        // Gives midnight of the reference day: at 15:42:07.123, the hour, minute, second and
        // millisecond all become 0.
        clearTimeFields(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        long todayStart = c.getTimeInMillis();
        // The same Calendar is reused for the argument. A timestamp matches only if it truncates
        // to exactly the same midnight, so any time of that day counts.
        c.setTimeInMillis(timestamp);
        clearTimeFields(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        return todayStart == c.getTimeInMillis();
    }

    public static boolean isYesterday(long timestamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ServerTime.getServerTime());
        clearTimeFields(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        // Calendar.add rolls the month and year over, so a reference of 1 March gives the last day
        // of February.
        c.add(Calendar.DAY_OF_MONTH, -1);
        long yesterdayStart = c.getTimeInMillis();
        c.setTimeInMillis(timestamp);
        clearTimeFields(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        return yesterdayStart == c.getTimeInMillis();
    }

    public static boolean isTomorrow(long timestamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ServerTime.getServerTime());
        clearTimeFields(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        c.add(Calendar.DAY_OF_MONTH, 1);
        long tomorrowStart = c.getTimeInMillis();
        c.setTimeInMillis(timestamp);
        clearTimeFields(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        return tomorrowStart == c.getTimeInMillis();
    }

    public static long getTomorrowStartMillis() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ServerTime.getServerTime());
        clearTimeFields(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    /**
     * Sets each listed field to 0 rather than clearing it. HOUR_OF_DAY is needed rather than HOUR,
     * which would keep the AM/PM half and turn an afternoon into noon. The time is recomputed on
     * the next getTimeInMillis.
     */
    public static void clearTimeFields(Calendar calendar, int... fields) {
        for (int field : fields) {
            calendar.set(field, 0);
        }
    }

    public static String formatClock(long timestamp) {
        // Uses the 24-hour format in the default time zone. A new instance is made per call, so no
        // SimpleDateFormat is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        return format.format(new Date(timestamp));
    }

    public static int getHourOfDay(long timestamp) {
        // Reads the hour in the device's default time zone, not against ServerTime, and ranges
        // from 0 to 23.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinuteOfHour(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return calendar.get(Calendar.MINUTE);
    }

    public static int getDayOfMonth(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static String getDayLabel(long timestamp) {
        // Equivalent to getFullDayLabel on a calendar set to the timestamp.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        return getFullDayLabel(calendar);
    }

    /**
     * Returns a single-character label: the today, yesterday or tomorrow marker when one matches,
     * otherwise the weekday character. The relative checks win, so a tomorrow that falls on a
     * Monday gets the tomorrow marker.
     */
    public static String getShortDayLabel(Calendar calendar) {
        final String format;
        if (isToday(calendar.getTimeInMillis())) {
            format = "今";
        } else if (isYesterday(calendar.getTimeInMillis())) {
            format = "昨";
        } else if (isTomorrow(calendar.getTimeInMillis())) {
            format = "明";
        } else {
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.MONDAY:
                    format = "一";
                    break;
                case Calendar.TUESDAY:
                    format = "二";
                    break;
                case Calendar.WEDNESDAY:
                    format = "三";
                    break;
                case Calendar.THURSDAY:
                    format = "四";
                    break;
                case Calendar.FRIDAY:
                    format = "五";
                    break;
                case Calendar.SATURDAY:
                    format = "六";
                    break;
                case Calendar.SUNDAY:
                    format = "日";
                    break;
                // DAY_OF_WEEK is always 1 to 7, so this branch only gives the final local a
                // definite assignment.
                default:
                    format = "";
                    break;
            }
        }
        return format;
    }

    /**
     * Two-character counterpart of getShortDayLabel, with the same order of checks.
     */
    public static String getFullDayLabel(Calendar calendar) {
        final String format;
        if (isToday(calendar.getTimeInMillis())) {
            format = "今天";
        } else if (isYesterday(calendar.getTimeInMillis())) {
            format = "昨天";
        } else if (isTomorrow(calendar.getTimeInMillis())) {
            format = "明天";
        } else {
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.MONDAY:
                    format = "周一";
                    break;
                case Calendar.TUESDAY:
                    format = "周二";
                    break;
                case Calendar.WEDNESDAY:
                    format = "周三";
                    break;
                case Calendar.THURSDAY:
                    format = "周四";
                    break;
                case Calendar.FRIDAY:
                    format = "周五";
                    break;
                case Calendar.SATURDAY:
                    format = "周六";
                    break;
                case Calendar.SUNDAY:
                    format = "周日";
                    break;
                default:
                    format = "";
                    break;
            }
        }
        return format;
    }
}
