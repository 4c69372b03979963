package com.ralredor.newlive.core.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralredor.newlive.R;
import com.ralredor.uicompat.scale.ScaleHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The share-code keypad builds its 12 keys from item_number_key_board and maps remote keys to them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NumberKeyBoardTest {

    @Test
    public void remoteKeysReachTheKeyOfTheirGridPosition() {
        ScaleHelper.init(RuntimeEnvironment.getApplication()); // as LiveApplication's UiCompat.enableScaling
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NumberKeyBoard keyBoard = new NumberKeyBoard(activity);
        keyBoard.setNumColumns(3);
        final List<Integer> clicked = new ArrayList<>();
        keyBoard.setOnKeyboardItemClick(new NumberKeyBoard.OnKeyboardItemClickListener() {
            @Override
            public void onKeyClick(int position) {
                clicked.add(position);
            }
        });
        activity.setContentView(keyBoard);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("5", ((TextView) keyBoard.getChildAt(4).findViewById(R.id.tv_key_text)).getText().toString());
        assertEquals("0", ((TextView) keyBoard.getChildAt(10).findViewById(R.id.tv_key_text)).getText().toString());
        assertEquals(activity.getString(R.string.playbill_ok),
                ((TextView) keyBoard.getChildAt(11).findViewById(R.id.tv_key_text)).getText().toString());
        assertEquals(View.VISIBLE, keyBoard.getChildAt(9).findViewById(R.id.iv_key_board).getVisibility());

        keyBoard.requestFocus();
        for (int keyCode : new int[]{KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_DEL}) {
            keyBoard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            keyBoard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
        assertEquals(Arrays.asList(4, 10, 9), clicked);
    }
}
