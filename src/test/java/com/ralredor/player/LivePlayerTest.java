package com.ralredor.player;

import static com.ralredor.tvcore.channel.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LivePlayerTest {
    private static final String URL = "http://127.0.0.1:9/live/cctv1.m3u8";

    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private LivePlayer livePlayer;
    private int errorWhat;
    private int errors;

    @Before
    public void setUp() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(android.media.MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        livePlayer = new LivePlayer();
        livePlayer.setup(RuntimeEnvironment.getApplication(), 2, 0);
        livePlayer.setErrorCallback(new LivePlayer.ErrorCallback() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                errorWhat = what;
                errors++;
                return false;
            }
        });
        // The device creates the surface once the view is on screen.
        SurfaceView surface = (SurfaceView) ((ViewGroup) livePlayer.getView()).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    @Test
    public void playerErrorReachesCallbackAndReleasesPlayer() throws Exception {
        livePlayer.play(URL, null, 2);
        waitFor(() -> livePlayer.isPlaying());

        players.get(0).invokeErrorListener(100, -110);

        waitFor(() -> errorWhat == 100);
        waitFor(() -> players.get(0).getState() == ShadowMediaPlayer.State.END);
    }

    @Test
    public void sourceThatCannotBeOpenedReachesErrorCallback() throws Exception {
        String missing = "http://127.0.0.1:9/live/missing.m3u8";
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("no such stream"));

        livePlayer.play(missing, null, 2);

        waitFor(() -> errors == 1);
    }

    @Test
    public void switchingDecoderTakesTheOtherEngine() throws Exception {
        livePlayer.play(URL, null, 2);
        waitFor(() -> livePlayer.isPlaying());
        assertEquals(DataSource.toDataSource(URL), players.get(0).getDataSource());

        // The software decoder is not the MediaPlayer engine: that one is released, no new
        // MediaPlayer is made, and the soft player plays the URL without an error.
        livePlayer.play(URL, null, 1);
        waitFor(() -> players.get(0).getState() == ShadowMediaPlayer.State.END && livePlayer.isPlaying());
        assertEquals(1, players.size());
        assertEquals(0, errorWhat);

        livePlayer.play(URL, null, 2);
        waitFor(() -> players.size() == 2 && players.get(1).getState() == ShadowMediaPlayer.State.STARTED);
    }
}
