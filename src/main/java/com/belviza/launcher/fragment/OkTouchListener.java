package com.belviza.launcher.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the button shows that the device has a touch screen.
 */
class OkTouchListener implements View.OnTouchListener {
    private final CopyrightFragment fragment;

    OkTouchListener(CopyrightFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        fragment.enableTouchSupport();
        return false;
    }
}
