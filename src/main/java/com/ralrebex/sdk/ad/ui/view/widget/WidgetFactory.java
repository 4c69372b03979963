/*
 * Turns one of AdWidget's four widget IDs into a new instance of the matching widget class and
 * attaches it to the given AdView. An unknown ID yields null and nothing is attached. AdView casts
 * each result to the concrete class it asked for, so each ID must keep mapping to that class.
 */
package com.ralrebex.sdk.ad.ui.view.widget;

import android.content.Context;

import com.ralrebex.sdk.ad.ui.view.AdView;
import com.ralrebex.sdk.ad.ui.view.widget.impl.AdTagWidget;
import com.ralrebex.sdk.ad.ui.view.widget.impl.CountDownWidget;
import com.ralrebex.sdk.ad.ui.view.widget.impl.SkipCountDownWidget;
import com.ralrebex.sdk.ad.ui.view.widget.impl.SkipTipWidget;

/**
 * Description: Create ad widget <br/>
 */
public class WidgetFactory {

    public static AdWidget create (int widgetId, Context context, AdView adView) {
        AdWidget widget = null;
        switch (widgetId) {
            case AdWidget.AD_TAG_WIDGET_ID:
                widget = new AdTagWidget(context);
                break;
            case AdWidget.COUNT_DOWN_WIDGET_ID:
                widget = new CountDownWidget(context);
                break;
            case AdWidget.SKIP_COUNT_DOWN_WIDGET_ID:
                widget = new SkipCountDownWidget(context);
                break;
            case AdWidget.SKIP_TIP_WIDGET_ID:
                widget = new SkipTipWidget(context);
                break;
            default:
                break;
        }
        if (widget != null) {
            widget.attach(adView);
        }
        return widget;
    }
}
