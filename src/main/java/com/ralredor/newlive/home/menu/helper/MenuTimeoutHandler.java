/*
 * Hides the main menu after a delay by posting message 1 to a single shared Handler, which then
 * calls hideMenu on the fragment registered last. The start methods do nothing while a message 1
 * is already queued, so only one timer is ever pending.
 */
package com.ralredor.newlive.home.menu.helper;

import android.os.Handler;
import android.os.Message;

import com.ralredor.newlive.home.menu.MainMenuFragment;

public class MenuTimeoutHandler extends Handler{
    /**
     * Created when the class loads, so the handler uses the looper of the thread that first
     * touches this class.
     */
    private static MenuTimeoutHandler instance = new MenuTimeoutHandler();
    private MainMenuFragment fragment;

    private MenuTimeoutHandler() {
    }

    public static MenuTimeoutHandler getInstance() {
        return instance;
    }

    public void setFragment(MainMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 1:
                if(fragment != null) {
                    fragment.hideMenu();
                }
                break;
        }
    }

    /**
     * reset timer to hide menu
     */
    public void resetAutoHideTimer() {
        // Only a pending timer is restarted, and always with the 20 s delay, so a pending 10 s
        // short timer becomes a 20 s one.
        if(hasMessages(1))
        {
            cancelAutoHideTimer();
            startAutoHideTimer();
        }
    }

    /**
     * cancel the hide menu timer
     */
    public void cancelAutoHideTimer() {
        removeMessages(1);
    }

    /**
     * start the hide menu timer
     */
    public void startAutoHideTimer() {
        // Does not extend a pending timer; resetAutoHideTimer does that.
        if(!hasMessages(1)) {
            sendEmptyMessageDelayed(1, 20000);
        }
    }

    public void startShortHideTimer() {
        if(!hasMessages(1)) {
            sendEmptyMessageDelayed(1, 10000);
        }
    }
}
