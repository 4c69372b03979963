/*
 * Decides whether a comma-separated targeting value applies to this device. Each entry is compared
 * with the locally stored country, area, city or market channel. An empty value never matches.
 * isValidFutureTime checks a timestamp against ServerTime.
 */
package com.ralredor.tvcore.util;

import android.content.Context;
import android.text.TextUtils;

import com.ralredor.tvcore.config.AppSettings;

public class ConfigMatcher {

    public static boolean matchCountryCode(String countryCode, Context context) {
        if (TextUtils.isEmpty(countryCode)) {
            return false;
        }
        // "1" matches everything
        if (countryCode.equals("1")) {
            return true;
        }
        String localCountryCode = AppSettings.getInstance().getCountryCode();
        // Entries are compared exactly as split, so in "CN, US" the second entry is " US" with a
        // leading space and does not equal "US".
        String[] split = countryCode.split(",");
        for (int i = 0; i < split.length; i++) {
            // An empty local code never matches, even against an empty entry such as the middle
            // one in "CN,,US".
            if (!TextUtils.isEmpty(localCountryCode) && localCountryCode.equals(split[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean matchChannelName(String channelName, Context context) {
        if (TextUtils.isEmpty(channelName))
            return false;
        if (channelName.equals("1"))
            return true;

        String marketChannelName = AppInfoHolder.getMarketChannelName();
        String[] split = channelName.split(",");
        for (int i = 0; i < split.length; i++) {
            if (!TextUtils.isEmpty(marketChannelName) && marketChannelName.equals(split[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean matchAreaOrCity(String configure, Context context) {
        if (TextUtils.isEmpty(configure))
            return false;
        if (configure.equals("1"))
            return true;

        String[] split = configure.split(",");
        String localAreaCode = AppSettings.getInstance().getAddressCode();
        String localCityCode = AppSettings.getInstance().getCityCode();
        for (int i = 0; i < split.length; i++) {
            // One list serves both levels: an entry matches if it equals either the area code or
            // the city code.
            if ((!TextUtils.isEmpty(localAreaCode) && localAreaCode.equals(split[i])) ||
            (!TextUtils.isEmpty(localCityCode) && localCityCode.equals(split[i]))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidFutureTime(long time) {
        // A time equal to the current server time counts as valid; zero or a negative time never
        // does.
        return time > 0 && time >= ServerTime.getServerTime() ;
    }
}
