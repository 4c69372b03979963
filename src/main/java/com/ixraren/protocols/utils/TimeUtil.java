package com.ixraren.protocols.utils;

import java.util.Locale;

public class TimeUtil {

    /**
     * 秒转为 HH:mm:ss，例如 3725 为 01:02:05
     */
    public static String secToTime(int time) {
        if (time <= 0) {
            return "00:00:00";
        }
        int hour = time / 3600;
        int minute = time % 3600 / 60;
        int second = time % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
    }
}
