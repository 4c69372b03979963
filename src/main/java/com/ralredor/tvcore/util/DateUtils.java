/*
 * Converts between times of day, dates and millisecond timestamps. It uses ServerTime instead of
 * the device clock wherever "today" matters. Formatting and parsing use the default time zone and
 * locale.
 */
package com.ralredor.tvcore.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

  public static long timeOfDayToMillis(String hhmm, Calendar cale) {
    // Anything other than two numeric parts, such as "8" or "ab:cd", leaves -1; parse errors are
    // caught and logged.
    long timeInMillis = -1;
    try {
      String[] time = hhmm.split(":");
      if (time != null && time.length == 2) {
        int hours = Integer.parseInt(time[0]);
        int minutes = Integer.parseInt(time[1]);
        int totalMinutes = (hours * 60) + minutes;
          // The caller's Calendar is moved to midnight of the server's current day, in that
          // calendar's time zone, and it stays changed after return.
          cale.setTimeInMillis(ServerTime.getServerTime());
          cale.set(Calendar.HOUR_OF_DAY, 0);
          cale.set(Calendar.MINUTE, 0);
          cale.set(Calendar.SECOND, 0);
          cale.set(Calendar.MILLISECOND, 0);
        // Hours and minutes are not range-checked. "08:30" adds 510 minutes (30,600,000 ms), while
        // "25:00" lands at 01:00 of the next day.
        timeInMillis = cale.getTimeInMillis() + totalMinutes * 60 * 1000;
      }
    }
    catch (Exception e) {
      Log.e("DateUtils", "", e);
    }
    return timeInMillis;
  }

  public static String formatHourMinute(long millis) {
    return new SimpleDateFormat("HH:mm").format(new Date(millis));
  }

  public static String formatDate(long time) {
    // A 10-digit value is taken as seconds
    String timeText = String.valueOf(time);
    // For example, 1234567890 becomes 1234567890000; values of any other length are used as
    // milliseconds.
    if (timeText.length() == 10) time = time * 1000;
    return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
  }

  public static long parseCompactDate(String compactDate) {
    long time = 0;
    try {
      // Any parse failure, including null input, leaves the result at 0.
      time = new SimpleDateFormat("yyyyMMdd").parse(compactDate).getTime();
    } catch (Exception e) {
    }
    return time;
  }

  public static boolean isAfterToday(long time) {
    Calendar target = Calendar.getInstance();
    target.setTimeInMillis(time);
    Date targetDate = target.getTime();

    Calendar now = Calendar.getInstance();
    now.setTimeInMillis(ServerTime.getServerTime());
    // Compared against the start of the server's current day, so any later moment today counts as
    // after, while exactly midnight does not.
    now.set(Calendar.HOUR_OF_DAY, 0);
    now.set(Calendar.MINUTE, 0);
    now.set(Calendar.SECOND, 0);
    Date today = now.getTime();

    return targetDate.compareTo(today) > 0;
  }
}
