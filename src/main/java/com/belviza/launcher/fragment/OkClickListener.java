package com.belviza.launcher.fragment;

import android.view.View;

class OkClickListener implements View.OnClickListener {
    private final CopyrightFragment fragment;

    OkClickListener(CopyrightFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onOkClicked();
    }
}
