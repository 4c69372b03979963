package com.ralredor.uicompat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralredor.uicompat.scale.ScaleHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** With scaling on, a view an activity inflates is scaled from the 1920x1080 design to a 1280x720 screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class,
        qualifiers = "w1280dp-h720dp-mdpi")
public class UiCompatScalingTest {

    @Test
    public void inflatedViewIsScaledOnceWhenShown() {
        UiCompat.init(RuntimeEnvironment.getApplication()).enableScaling(); // as LiveApplication does
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // What the activity's inflater does for a <TextView android:textSize="30px" .../> tag.
        View view = activity.getLayoutInflater().getFactory2().onCreateView(null, "TextView", activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.textSize, "30px").build());
        assertTrue(view instanceof TextView);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(300, 150);
        params.leftMargin = 30;
        view.setPadding(30, 30, 30, 30);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, params);
        // A second pass over an already scaled view changes nothing.
        ScaleHelper.getInstance().apply(view);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(200, view.getLayoutParams().width);
        assertEquals(100, view.getLayoutParams().height);
        assertEquals(20, ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin);
        assertEquals(20, view.getPaddingTop());
        assertEquals(20f, ((TextView) view).getTextSize(), 0.01f);
        assertEquals(200, view.getWidth());
    }
}
