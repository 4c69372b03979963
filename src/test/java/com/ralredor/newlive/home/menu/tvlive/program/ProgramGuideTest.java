package com.ralredor.newlive.home.menu.tvlive.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ralredor.c.plugin.PluginManager;
import com.ralredor.c.plugin.StartUpListener;
import com.ralredor.newlive.R;
import com.ralredor.newlive.home.menu.tvlive.ChannelFragment;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.channel.LiveController;
import com.ralredor.tvcore.channel.AppStart;
import com.ralredor.tvcore.config.ChannelDisplayConfig;
import com.ralredor.tvcore.epg.ProgramContent;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.model.ChannelGroupOuterClass;
import com.ralredor.tvcore.program.ProgramCache;
import com.ralredor.tvcore.util.ServerTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import fi.iki.elonen.NanoHTTPD;

/**
 * The programme guide of the channel page: the list of a channel for a date comes from the
 * programme endpoint, and OK on a past programme plays it from its start (catch-up): the plugin
 * plays the channel's time-shift address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProgramGuideTest {
    private final List<String> queries = new ArrayList<>();
    private NanoHTTPD server;
    private Context context;

    /** Stands where the app's LiveHost is: the plugin calls it by name with the URL to play. */
    public static class PlayerHost {
        static final List<String> urls = Collections.synchronizedList(new ArrayList<String>());

        public static void setVideoPath(String url, Map<String, String> headers, int player) {
            urls.add(url);
        }
    }

    /** The page's host, recording what the guide asks of it. */
    public static class Host extends ChannelFragment {
        boolean menuHidden;

        @Override
        public void hideMenu() {
            menuHidden = true;
        }

        @Override
        public boolean isHotListShown() {
            return false;
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        final byte[] channels = ChannelGroupOuterClass.Response.newBuilder().setErrCode(0)
                .addData(ChannelGroupOuterClass.ChannelGroup.newBuilder().setId(1).setName("央视").setType("cctv")
                        .addChannels(ChannelGroupOuterClass.Channel.newBuilder().setId("c1").setName("CCTV-1")
                                .setNum(1).setTimeShift(true)
                                .addStreams(ChannelGroupOuterClass.Stream.newBuilder().setUrl("http://127.0.0.1/c1.m3u8"))))
                .build().toByteArray();
        server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public NanoHTTPD.Response serve(IHTTPSession session) {
                if (session.getUri().equals("/api/v3/channels")) {
                    return newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/octet-stream",
                            new ByteArrayInputStream(channels), channels.length);
                }
                // Two programmes on the asked date: 08:00-12:00 and 12:00-18:00.
                queries.add(session.getQueryParameterString());
                String id = session.getParms().get("channelId");
                long day;
                try {
                    day = new SimpleDateFormat("yyyyMMdd").parse(session.getParms().get("date")).getTime();
                } catch (Exception e) {
                    return newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, "text/plain", "");
                }
                long hour = 3600000L;
                String json = "{\"id\":\"" + id + "\",\"content\":["
                        + "{\"title\":\"" + id + " morning\",\"playtime\":\"08:00\",\"startTime\":" + (day + 8 * hour)
                        + ",\"endTime\":" + (day + 12 * hour) + "},"
                        + "{\"title\":\"" + id + " afternoon\",\"playtime\":\"12:00\",\"startTime\":" + (day + 12 * hour)
                        + ",\"endTime\":" + (day + 18 * hour) + "}]}";
                return newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", json);
            }
        };
        server.start();

        // Both addresses point at the local server, so nothing leaves 127.0.0.1.
        String base = "http://127.0.0.1:" + server.getListeningPort();
        AppStart.apiPrefs(context).edit()
                .putString("channels", base + "/api/v3/channels")
                .putString("program", base + "/api/v1/program?channelId=%s&date=%s")
                .commit();
        AppStart.initNetwork(context);
        ChannelDisplayConfig.getInstance().init(context);
        AppStart.loadChannels(context);
        // The plugin starts as SplashPresenter starts it.
        final CountDownLatch started = new CountDownLatch(1);
        PluginManager.setPluginPath(PlayerHost.class.getName());
        PluginManager.startUp(context, new StartUpListener() {
            @Override
            public void onStartUp(int code) {
                started.countDown();
            }
        });
        assertTrue(started.await(10, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void guideShowsTheDaysProgrammesAndOkOnAPastOnePlaysItFromItsStart() throws Exception {
        LiveController liveController = new LiveController(context, new FrameLayout(context), ChannelManager.getInstance());
        Host host = new Host();
        ProgramPresenter presenter = new ProgramPresenter(context, liveController, host);
        View page = LayoutInflater.from(context).inflate(R.layout.fragment_channel, null);
        ProgramPane pane = new ProgramPane(host, null, presenter);
        pane.bindViews(page.findViewById(R.id.frame_program));
        presenter.attachView(pane);

        Channel channel = ChannelManager.getInstance().getChannelById("c1");
        String yesterday = ProgramCache.formatDate(ServerTime.getServerTime() - 24 * 3600000L);
        presenter.loadChannelPrograms(channel, true, yesterday);
        ProgramListAdapter programs = (ProgramListAdapter) ((androidx.leanback.widget.VerticalGridView)
                page.findViewById(R.id.vgv_program_list)).getAdapter();
        long end = System.currentTimeMillis() + 5000;
        while (programs.getItemCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("channelId=c1&date=" + yesterday, queries.get(0));
        assertEquals(2, programs.getItemCount());
        assertEquals("c1 morning", ((ProgramContent) programs.getItem(0)).getTitle());
        assertEquals("c1 afternoon", ((ProgramContent) programs.getItem(1)).getTitle());

        ProgramContent past = (ProgramContent) programs.getItem(0);
        presenter.onProgramClick(past, 0, context);
        assertTrue(host.menuHidden);
        assertEquals(channel, LiveController.getCurrentChannel());
        assertEquals(past.getStartTime(), liveController.getPlayPosition());
        assertSame(past, ProgramPresenter.getPendingContent());
        String shift = "http://127.0.0.1/c1.m3u8?starttime=" + past.getStartTime();
        end = System.currentTimeMillis() + 5000;
        while (PlayerHost.urls.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Collections.singletonList(shift), PlayerHost.urls);
        assertEquals(shift, liveController.getStreamOptions().get(0).getUrl());
    }
}
