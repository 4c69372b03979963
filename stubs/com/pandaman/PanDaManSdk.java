/*
 * Stand-in for the PanDaMan P2P/CDN accelerator SDK (com.pandaman.PanDaManSdk): its native
 * engine is absent, so init, start and stop do nothing.
 */
package com.pandaman;

import android.content.Context;

public class PanDaManSdk {
    private static final PanDaManSdk INSTANCE = new PanDaManSdk();

    public static PanDaManSdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
    }

    public void start() {
    }

    public void stop() {
    }
}
