/*
 * Activity lifecycle events arrive here from the platform, and each forwarding method looks up the
 * SessionTracker singleton on every call, passing only the activity; the Bundle arguments are
 * dropped.
 */
package com.ralredor.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Forwards activity lifecycle callbacks to SessionTracker. Resumed, paused and save-state
 * callbacks are ignored.
 */
class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks{
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        SessionTracker.getInstance().onActivityCreated(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Started pairs with stopped below, so visibility changes reach SessionTracker as onStart
        // and onStop rather than through resume and pause.
        SessionTracker.getInstance().onStart(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        SessionTracker.getInstance().onActivityDestroyed(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Stopped is the counterpart of started above; the two bracket each period the activity is
        // visible.
        SessionTracker.getInstance().onStop(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }
}
