package com.ralredor.newlive.core.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinning loading indicator of the member centre.
 */
public class TvLiveProgressBar extends ProgressBar {

    public TvLiveProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
