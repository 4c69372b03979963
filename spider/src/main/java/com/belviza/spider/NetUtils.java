package com.belviza.spider;

import android.webkit.URLUtil;

import java.io.Closeable;

class NetUtils {
    /**
     * Server time minus local time, in milliseconds; 0 until the IP lookup has read a Date header.
     */
    static long timeOffset = 0;

    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    static boolean isValidUrl(String url) {
        return url != null && URLUtil.isNetworkUrl(url);
    }

    static long currentTimeMillis() {
        return System.currentTimeMillis() + timeOffset;
    }
}
