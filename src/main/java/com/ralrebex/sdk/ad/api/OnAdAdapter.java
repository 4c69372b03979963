/*
 * Implements every OnAdListener callback as a no-op, so a caller can subclass it and override only
 * the callbacks it needs.
 */
package com.ralrebex.sdk.ad.api;

/**
 * For convenient to use.
 */
public class OnAdAdapter implements OnAdListener {

    @Override
    public void onAdDisplay() {
    }

    @Override
    public void onAdFail(Throwable throwable) {
    }

    @Override
    public void onAdFinish() {
    }

    @Override
    public void onAdClose() {
    }

    @Override
    public void onAdTerminate() {
    }

    @Override
    public void onAdSkip() {
    }

    @Override
    public void onAdTrigger() {
    }
}
