/*
 * A RelativeLayout that shows an ad plus four overlay widgets: an ad tag, a countdown, a skip
 * countdown and a skip tip. Subclasses add their content views and then call init, which builds
 * the widgets through WidgetFactory and places them in dp scaled to the screen.
 * initCountDownAndSkip sets three flags that decide which widgets updateCountDown reveals on each
 * tick, and enableSkip swaps the skip countdown for the skip tip. releaseWidgets drops all four
 * widgets.
 */
package com.ralrebex.sdk.ad.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ralrebex.sdk.ad.log.ContextUtil;
import com.ralrebex.sdk.ad.log.LogUtil;
import com.ralrebex.sdk.ad.ui.view.widget.AdWidget;
import com.ralrebex.sdk.ad.ui.view.widget.WidgetFactory;
import com.ralrebex.sdk.ad.ui.view.widget.impl.AdTagWidget;
import com.ralrebex.sdk.ad.ui.view.widget.impl.CountDownWidget;
import com.ralrebex.sdk.ad.ui.view.widget.impl.SkipCountDownWidget;
import com.ralrebex.sdk.ad.ui.view.widget.impl.SkipTipWidget;

/**
 * <br>Description: Display area of an ad</br>
 */
public class AdView extends RelativeLayout {


    public static final String VIDEO_VIEW_TAG = "ad_video_view";
    private static final String TAG = AdView.class.getSimpleName();
    private AdTagWidget tagWidget;
    private CountDownWidget countDownWidget;
    private SkipCountDownWidget skipCountDownWidget;
    private SkipTipWidget skipTipWidget;
    /**
     * These flags are read by layoutWidgets and updateCountDown and default to false. ImageAdView
     * and VideoAdView run init from their constructors, so layoutWidgets sees false there and
     * starts the countdown and skip widgets hidden.
     */
    private boolean showCountDown;
    private boolean canSkip;
    private boolean skipShown;

    public AdView(Context context) {
        super(context);
        // ViewGroups skip onDraw by default; clearing this flag lets onDraw run.
        setWillNotDraw(false);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    /**
     * The base constructors never call init, so a plain AdView keeps every widget field null;
     * subclasses call it after adding their own content.
     */
    protected void init() {
        initWidgets();
    }

    private void initWidgets() {
        Context context = getContext();
        tagWidget = (AdTagWidget) WidgetFactory.create(AdWidget.AD_TAG_WIDGET_ID, context, this);
        countDownWidget = (CountDownWidget) WidgetFactory.create(AdWidget.COUNT_DOWN_WIDGET_ID, context, this);
        skipCountDownWidget = (SkipCountDownWidget) WidgetFactory.create(AdWidget.SKIP_COUNT_DOWN_WIDGET_ID, context, this);
        skipTipWidget = (SkipTipWidget) WidgetFactory.create(AdWidget.SKIP_TIP_WIDGET_ID, context, this);
        layoutWidgets();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Converts dp to pixels with the factor from ContextUtil.getScale, adding 0.5 before
     * truncating so the result rounds: 3 dp at scale 1.5 gives 4.5 + 0.5 = 5 px.
     */
    private int scaleDp(int dp) {
        float scalar = ContextUtil.getScale(getContext());
        return (int) (dp * scalar + 0.5f);
    }

    protected RelativeLayout.LayoutParams createLayoutParams(int width, int height,
                                                             int marginLeft, int marginTop, int marginRight, int marginBottom) {
        int left = scaleDp(marginLeft);
        int top = scaleDp(marginTop);
        int right = scaleDp(marginRight);
        int bottom = scaleDp(marginBottom);

        // MATCH_PARENT and WRAP_CONTENT are negative sentinels, so they pass through unscaled;
        // only real sizes and all four margins are converted.
        if (width != RelativeLayout.LayoutParams.MATCH_PARENT && width != RelativeLayout.LayoutParams.WRAP_CONTENT) {
            width = scaleDp(width);
        }
        if (height != RelativeLayout.LayoutParams.MATCH_PARENT && height != RelativeLayout.LayoutParams.WRAP_CONTENT) {
            height = scaleDp(height);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.setMargins(left, top, right, bottom);
        return params;
    }

    /**
     * Each widget has init called on it and is then dropped; the null checks make a repeated call
     * do nothing.
     */
    public void releaseWidgets() {
        if (tagWidget != null) {
            tagWidget.init();
            tagWidget = null;
        }
        if (countDownWidget != null) {
            countDownWidget.init();
            countDownWidget = null;
        }
        if (skipCountDownWidget != null) {
            skipCountDownWidget.init();
            skipCountDownWidget = null;
        }
        if (skipTipWidget != null) {
            skipTipWidget.init();
            skipTipWidget = null;
        }
    }

    public void initCountDownAndSkip(boolean showCountDown, boolean canSkip, boolean skipShown) {
        LogUtil.debug(TAG, "initCountDownAndSkip");
        this.showCountDown = showCountDown;
        this.canSkip = canSkip;
        this.skipShown = skipShown;
    }

    /**
     * Remaining counts are plain differences, so a total of 5 with 2 elapsed shows 3. When
     * skipShown is true, only the tip is shown and skipTotalTime is ignored. When canSkip is
     * false, neither skip widget is touched.
     */
    public void updateCountDown(int totalTime, int skipTotalTime, int elapsedTime) {
        if (showCountDown) {
            countDownWidget.setVisible(true);
            countDownWidget.setRemainTime(totalTime - elapsedTime);
        }
        if (canSkip) {
            if (skipShown) {
                skipTipWidget.setVisible(true);
            } else {
                skipCountDownWidget.setVisible(true);
                skipCountDownWidget.setRemainTime(skipTotalTime - elapsedTime);
            }
        }
    }

    /**
     * Sets skipShown so that later updateCountDown calls keep showing the tip instead of the skip
     * countdown; does nothing when canSkip is false.
     */
    public void enableSkip() {
        LogUtil.debug(TAG, "now can skip ad, canSkip = " + canSkip);
        if (canSkip) {
            skipShown = true;
            skipCountDownWidget.setVisible(false);
            skipTipWidget.setVisible(true);
        }
    }

    /**
     * Sizes and margins are dp values converted by createLayoutParams, and text sizes are scaled
     * by the same factor.
     */
    protected void layoutWidgets() {
        // AD Tag
        tagWidget.setTextSize(scaleDp(tagWidget.getOriginTextSize()));
        tagWidget.setWidgetLayoutParams(
                createLayoutParams(98, 48, 0, 0, 0, 0));
        tagWidget.setVisible(true);

        // Count Down
        countDownWidget.setTextSize(scaleDp(countDownWidget.getOriginTextSize()));
        countDownWidget.setWidgetLayoutParams(
                createLayoutParams(56, 56, 0, 43, 50, 0));
        countDownWidget.setVisible(showCountDown);

        // Skip Count Down
        skipCountDownWidget.setTextSize(scaleDp(skipCountDownWidget.getOriginTextSize()));
        // The skip countdown and the skip tip share margins and sit in the same spot; the
        // visibility conditions split on skipShown so at most one of them is shown.
        skipCountDownWidget.setWidgetLayoutParams(
                createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT, 0, 50, 125, 0));
        skipCountDownWidget.setVisible(canSkip && !skipShown);
        // Skip Tip
        skipTipWidget.setTextSize(scaleDp(skipTipWidget.getOriginTextSize()));
        skipTipWidget.setWidgetLayoutParams(
                createLayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, 0, 50, 125, 0));
        skipTipWidget.setVisible(canSkip && skipShown);
    }
}
