package com.ralrebex.sdk.ad.api;

import androidx.annotation.MainThread;

/**
 * 回调都在主线程。<br><br>
 *
 * Please note that <b>all of callbacks</b> is on Main-Thread.
 *
 */
public interface OnAdListener {
    /**
     * It means a ad is going to start.
     */
    @MainThread
    void onAdDisplay();

    /**
     * @param throwable Fail reason.
     */
    @MainThread
    void onAdFail(Throwable throwable);

    /**
     * It means a ad is over.
     */
    @MainThread
    void onAdFinish();

    /**
     * Called on the main thread like the others, so keep the work short to avoid blocking the UI.
     */
    @MainThread
    void onAdClose();

    @MainThread
    void onAdTerminate();

    @MainThread
    void onAdSkip();

    @MainThread
    void onAdTrigger();
}
