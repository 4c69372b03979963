package com.ralredor.tvcore.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixraren.protocols.iplayer.IResizeModeView;
import com.ixraren.protocols.iplayer.RatioSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayControllerTest {
    private static final String URL = "http://127.0.0.1:9/live/cctv5.m3u8";

    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private PlayController controller;
    private RatioSurfaceView surface;

    @Before
    public void setUp() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        controller = new PlayController(RuntimeEnvironment.getApplication(), container);
        surface = (RatioSurfaceView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    @Test
    public void urlPlaysAndPlayerErrorReachesErrorListener() throws Exception {
        // No scale mode has been set when the stream is prepared.
        controller.setVideoPath(URL, null);

        waitFor(() -> controller.isPlaying());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        players.get(0).invokeErrorListener(1, -1004);
        waitFor(() -> ShadowLog.getLogs().stream()
                .anyMatch(log -> log.msg.contains("[PlayController]Media player onError(1, -1004)")));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void scaleModeReachesTheSurface() {
        controller.setScaleMode(ScaleMode.MATCH_PARENT);
        assertEquals(IResizeModeView.ResizeMode.RESIZE_MODE_FULL_FILL, surface.getResizeMode());

        controller.setScaleMode(ScaleMode.INTELLIGENT_MATCH_PARENT);
        assertEquals(IResizeModeView.ResizeMode.RESIZE_MODE_FIT, surface.getResizeMode());
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 3000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
