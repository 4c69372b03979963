package com.ralredor.newlive.home.menu.settingcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ralredor.newlive.R;
import com.ralredor.tvcore.config.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Options picked in the settings page are stored in AppSettings and shown again on its rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingCenterFragmentTest {

    @Test
    public void pickedOptionsAreStoredInAppSettings() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppSettings.getInstance().init(activity);
        AppSettings.getInstance().setAutoStart(false);
        AppSettings.getInstance().setDisplayMode(0);
        SettingCenterFragment page = SettingCenterFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        pick(page, 0, 1); // auto start: on
        pick(page, 1, 2); // display mode: the third
        assertTrue(AppSettings.getInstance().isAutoStart());
        assertEquals(2, AppSettings.getInstance().getDisplayMode());
        assertEquals(activity.getResources().getStringArray(R.array.setting_options_switcher)[1], optionShown(page, 0));

        pick(page, 0, 0); // auto start: off again
        assertFalse(AppSettings.getInstance().isAutoStart());
    }

    private void pick(SettingCenterFragment page, int row, int option) {
        ListView rows = page.getView().findViewById(R.id.lv_setting);
        ListView options = page.getView().findViewById(R.id.lv_setting_option);
        layout(rows);
        rows.performItemClick(rows.getChildAt(row), row, row);
        layout(options);
        options.performItemClick(options.getChildAt(option), option, option);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String optionShown(SettingCenterFragment page, int row) {
        ListView rows = page.getView().findViewById(R.id.lv_setting);
        layout(rows);
        return ((TextView) rows.getChildAt(row).findViewById(R.id.tv_setting_option)).getText().toString();
    }

    private void layout(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        int size = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 1000, 1000);
    }
}
