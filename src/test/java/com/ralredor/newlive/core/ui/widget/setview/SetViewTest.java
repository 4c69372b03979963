package com.ralredor.newlive.core.ui.widget.setview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralredor.newlive.R;
import com.ralredor.newlive.core.ui.widget.setview.adapter.SettingWheelAdapter;
import com.ralredor.newlive.core.ui.widget.setview.adapter.TextWheelItem;
import com.ralredor.newlive.core.ui.widget.setview.adapter.WheelItem;
import com.ralredor.newlive.core.ui.widget.setview.listener.OnSetViewChangeListener;
import com.ralredor.uicompat.scale.ScaleHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A settings wheel shows its values from the item_set_view_* layouts; down on it picks the next one;
 * a new adapter shows all its columns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SetViewTest {

    @Test
    public void downOnAWheelSelectsItsNextValue() {
        ScaleHelper.init(RuntimeEnvironment.getApplication()); // as LiveApplication's UiCompat.enableScaling
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SetView setView = new SetView(activity, null);
        TextWheelItem<String> item = new TextWheelItem<>(activity, new String[]{"720P", "1080P", "4K"}, "画质", 0);
        setView.setViewAdapter(new SettingWheelAdapter(activity, Collections.<WheelItem>singletonList(item)));
        final List<String> changes = new ArrayList<>();
        setView.addChangeListener(new OnSetViewChangeListener() {
            @Override
            public void onItemChanged(SetView view, int newIndex, int column) {
                changes.add(newIndex + "@" + column);
            }
        });
        activity.setContentView(setView, new ViewGroup.LayoutParams(800, 400));
        shadowOf(Looper.getMainLooper()).idle();
        setView.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup wheel = (ViewGroup) setView.getSelectedView();
        assertEquals("画质", ((TextView) wheel.getChildAt(0).findViewById(R.id.tv_wheel_name)).getText().toString());
        wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));

        assertEquals(Collections.singletonList("1@0"), changes);
        assertEquals(1, item.getIndex());
        // the wheel keeps its current value on row 1 (SetView's default band)
        View rows = wheel.getChildAt(1);
        assertEquals("1080P", ((TextView) ((ViewGroup) rows).getChildAt(1).findViewById(R.id.tv_wheel_name)).getText().toString());
    }

    @Test
    public void aNewAdapterShowsAllItsColumns() {
        ScaleHelper.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SetView setView = new SetView(activity, null);
        setView.setViewAdapter(new SettingWheelAdapter(activity, Collections.<WheelItem>singletonList(
                new TextWheelItem<>(activity, new String[]{"720P", "1080P"}, "画质", 0))));
        activity.setContentView(setView, new ViewGroup.LayoutParams(800, 400));
        shadowOf(Looper.getMainLooper()).idle();

        // As MENU does for the next channel: a new adapter, here with one column more.
        List<WheelItem> items = new ArrayList<>();
        items.add(new TextWheelItem<>(activity, new String[]{"720P", "1080P"}, "画质", 0));
        items.add(new TextWheelItem<>(activity, new String[]{"硬解", "软解"}, "解码", 0));
        setView.setViewAdapter(new SettingWheelAdapter(activity, items));
        setView.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup wheel = (ViewGroup) setView.getSelectedView();
        assertEquals("解码", ((TextView) wheel.getChildAt(0).findViewById(R.id.tv_wheel_name)).getText().toString());
    }
}
