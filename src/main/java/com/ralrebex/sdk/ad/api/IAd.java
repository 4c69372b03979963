package com.ralrebex.sdk.ad.api;

import androidx.annotation.Nullable;
import android.view.ViewGroup;

/**
 * <p/>
 * 1. Check if ads are on preparation, just use {@link #isBeforeDisplaying()}
 * 2. Check if ads are on display, just use {@link #isDisplaying()}
 * 3. Open/show ad, just use {@link #open()}
 * 4. Close/hide ad, just use {@link #close()}
 */
public interface IAd {

    /**
     * @param listener Ad callbacks, may be null.
     */
    void setOnAdListener(@Nullable OnAdListener listener);

    /**
     * @param container Parent View
     */
    void setParentView(ViewGroup container);

    /**
     * Shows the ad; progress is then visible through isBeforeDisplaying and isDisplaying.
     */
    void open();

    /**
     * Hides the ad opened by open.
     */
    void close();

    /**
     * Check if the ad is still being prepared.
     *
     * @return true or false
     */
    boolean isBeforeDisplaying();

    /**
     * Check if it is on display.
     *
     * @return true or false
     */
    boolean isDisplaying();
}
