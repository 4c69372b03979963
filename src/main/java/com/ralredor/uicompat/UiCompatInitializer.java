package com.ralredor.uicompat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.core.view.LayoutInflaterCompat;

/**
 * Each activity inflates through its own LayoutInflater, not the application's, so the UiCompat
 * factory is put on every activity's inflater as the activity is created (before its
 * setContentView). An inflater that already has a factory is left as it is.
 */
class UiCompatInitializer {

    static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                LayoutInflater inflater = activity.getLayoutInflater();
                if (inflater.getFactory() == null) {
                    LayoutInflaterCompat.setFactory(inflater, new FactoryWrapper(null));
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
