package com.ralredor.newlive.home.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.leanback.widget.VerticalGridView;

import com.ralredor.newlive.R;
import com.ralredor.newlive.core.ui.widget.recyclerview.GridBridgeAdapter;
import com.ralredor.newlive.home.LiveVideoActivity;
import com.ralredor.newlive.home.menu.helper.MenuTimeoutHandler;
import com.ralredor.newlive.home.menu.tvlive.ChannelFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * OK on the main screen opens the menu with its entries and the channel page; the auto-hide
 * timer closes it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // LiveApplication is not in the build yet
public class MainMenuFragmentTest {

    @Test
    public void okOpensTheMenuWithItsEntriesAndTheTimerClosesIt() {
        LiveVideoActivity activity = Robolectric.buildActivity(LiveVideoActivity.class).setup().get();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idle();

        MainMenuFragment menu = (MainMenuFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("MainMenuFragment");
        assertTrue(menu.isMenuShown());
        GridBridgeAdapter entries = (GridBridgeAdapter) ((VerticalGridView) menu.getView()
                .findViewById(R.id.vgv_main_menu)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < entries.getItemCount(); i++) {
            titles.add(((MainMenuFragment.MenuItem) entries.getItem(i)).title);
        }
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.main_menu_list_text)), titles);
        assertTrue(menu.getChildFragmentManager().findFragmentByTag("tvlive:menu:0") instanceof ChannelFragment);

        MenuTimeoutHandler.getInstance().sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isMenuShown());
        assertTrue(menu.isHidden());
    }
}
