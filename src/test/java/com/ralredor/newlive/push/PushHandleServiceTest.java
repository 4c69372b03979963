package com.ralredor.newlive.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralredor.newlive.home.LiveVideoActivity;
import com.ralredor.tvcore.R;
import com.ralredor.tvcore.tracking.UmengPushCache;
import com.ralredor.tvcore.ui.ActivityStack;
import com.ralredor.tvcore.util.ServerTime;
import com.ralredor.uicompat.scale.ScaleHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A push pops up on the main screen while it is visible; otherwise it is kept in the push cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the push path alone: LiveApplication would start the whole app
public class PushHandleServiceTest {

    /** The service intent as UmengPushHelper builds it from the push's extras. */
    private static Intent push(Application app, String title) {
        long now = System.currentTimeMillis();
        Bundle bundle = new Bundle();
        bundle.putString("umeng_message_type", "notification");
        bundle.putString("umeng_message_obj_json", "{\"title\":\"" + title + "\",\"content\":\"tonight\",\"typeName\":\"\u901a\u77e5\","
                + "\"sendStartTime\":" + (now - 60000) + ",\"sendEndTime\":" + (now + 60000) + "}");
        return new Intent(app, PushHandleService.class).putExtra("push_message", bundle);
    }

    @Test
    public void pushShowsOnTheVisibleMainScreenOtherwiseIsCached() {
        Application app = RuntimeEnvironment.getApplication();
        ScaleHelper.init(app); // as LiveApplication's UiCompat.enableScaling
        ServerTime.initPrefs(app);
        LiveVideoActivity live = Robolectric.buildActivity(LiveVideoActivity.class).get();
        ActivityStack.getInstance().getActivities().add(live); // as BaseActivity.onCreate does

        PushHandleService.setLiveVideoVisible(true); // LiveVideoActivity.onResume
        Robolectric.buildService(PushHandleService.class, push(app, "match")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        View title = live.getWindow().getDecorView().findViewById(R.id.tv_notification_title);
        assertEquals("match", ((TextView) title).getText().toString());
        assertNull(UmengPushCache.getInstance(app).getCachedNotifications());

        PushHandleService.setLiveVideoVisible(false); // LiveVideoActivity.onPause
        Robolectric.buildService(PushHandleService.class, push(app, "later")).create().startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, UmengPushCache.getInstance(app).getCachedNotifications().size());
        assertEquals("later", UmengPushCache.getInstance(app).getCachedNotifications().get(0).getTitle());
    }
}
