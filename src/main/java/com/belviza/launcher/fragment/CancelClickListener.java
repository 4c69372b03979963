package com.belviza.launcher.fragment;

import android.view.View;

/**
 * The notice must be accepted to go on: cancelling leaves the app.
 */
class CancelClickListener implements View.OnClickListener {
    private final CopyrightFragment fragment;

    CancelClickListener(CopyrightFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.host.forceExit();
    }
}
