/*
 * Base class for the overlay elements that AdView places over its content. The four IDs are the
 * keys WidgetFactory switches on to choose a concrete subclass, and the factory then calls attach
 * to record the owning AdView. Subclasses supply init and setWidgetLayoutParams.
 */
package com.ralrebex.sdk.ad.ui.view.widget;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ralrebex.sdk.ad.ui.view.AdView;

/**
 * Description: Basic element of an ad view <br/>
 */
public abstract class AdWidget extends RelativeLayout {

    public static final int AD_TAG_WIDGET_ID = 10;

    public static final int COUNT_DOWN_WIDGET_ID = 11;

    public static final int SKIP_COUNT_DOWN_WIDGET_ID = 12;

    public static final int SKIP_TIP_WIDGET_ID = 13;

    /**
     * Holds the simple name of AdWidget itself, not of the subclass, unless a subclass overwrites
     * it.
     */
    protected String tag = AdWidget.class.getSimpleName();

    protected AdView adView;

    public AdWidget(Context context) {
        super(context);
    }

    public AdWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void init();

    protected void attach(AdView adView) {
        this.adView = adView;
    }

    /**
     * Fills the parent in both directions.
     */
    public RelativeLayout.LayoutParams getDefaultLayoutParams() {
        return new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    public abstract void setWidgetLayoutParams(RelativeLayout.LayoutParams params);
}
