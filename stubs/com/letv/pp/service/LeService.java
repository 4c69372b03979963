/*
 * Stand-in for the LeTV CDE P2P proxy SDK (com.letv.pp.service.LeService): the native proxy is
 * absent, so start does not open a local port (UtpPort stays 0, CDEVersion null), stop and
 * stopPlay have nothing to stop, and there is no help number.
 */
package com.letv.pp.service;

import android.content.Context;

public class LeService {
    public static String AppChannel;
    public static String CDEVersion;
    public static long UtpPort;

    private static final LeService INSTANCE = new LeService();

    public static void setContext(Context context) {
    }

    public static LeService getInstance() {
        return INSTANCE;
    }

    public void start() {
    }

    public void stop() {
    }

    public void stopPlay(String url) {
    }

    public String getHelpNumber(String countryCode) {
        return null;
    }

    public String getHelpNumberUrl(String number) {
        return null;
    }
}
