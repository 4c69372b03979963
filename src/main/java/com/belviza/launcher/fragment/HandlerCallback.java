package com.belviza.launcher.fragment;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 polls for the splash while the update dialog waits for it.
 */
class HandlerCallback implements Handler.Callback {
    private final AppUpdateFragment fragment;

    HandlerCallback(AppUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            fragment.waitForSplashExit();
            return true;
        }
        return false;
    }
}
