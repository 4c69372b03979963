package com.ralredor.tvcore.config;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Settings are stored in the app's preferences and read back; the pinned string id resolves. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // LiveApplication is not in the build yet
public class AppSettingsTest {

    @Test
    public void settingsSurviveInPrefsAndEmptyCodesAreDropped() {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings settings = AppSettings.getInstance();
        settings.init(context);

        assertEquals("110100", settings.getCityCode());
        settings.setCityCode("310100");
        settings.setCityCode("");
        assertEquals("310100", settings.getCityCode());
        assertEquals("310100", context.getSharedPreferences("LIVE_CONFIG", Context.MODE_PRIVATE)
                .getString("CITY_CODE", null));

        assertEquals(context.getString(com.ralredor.login.R.string.app_name),
                context.getString(ralredor.com.tvqrpolling.R.string.app_name));
    }
}
