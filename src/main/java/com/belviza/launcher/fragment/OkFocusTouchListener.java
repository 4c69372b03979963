package com.belviza.launcher.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the button shows that the device has a touch screen, and focuses the button as a
 * key press would.
 */
class OkFocusTouchListener implements View.OnTouchListener {
    private final CopyrightFragment fragment;

    OkFocusTouchListener(CopyrightFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        fragment.enableTouchSupport();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.requestFocusFromTouch();
        }
        return false;
    }
}
