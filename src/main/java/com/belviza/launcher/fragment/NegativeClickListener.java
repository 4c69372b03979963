package com.belviza.launcher.fragment;

import android.view.View;

class NegativeClickListener implements View.OnClickListener {
    private final AppUpdateFragment fragment;

    NegativeClickListener(AppUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismissUpdate();
    }
}
