package com.ralredor.tvcore.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.ralredor.tvcore.epg.model.Category;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.hot.HotCallbacks;
import com.ralredor.tvcore.hot.HotPresenter;
import com.ralredor.tvcore.hot.entity.HotChannel;
import com.ralredor.tvcore.model.ChannelGroupOuterClass;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;

/**
 * The channel list, served as protobuf bytes, loads into categories and channels and answers lookups;
 * the bundled lists stand in when the server answers an error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the settings LiveApplication inits are set up as it does
public class ChannelListLoadTest {
    private NanoHTTPD server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private static ChannelGroupOuterClass.Channel.Builder channel(String id, String name, int num) {
        return ChannelGroupOuterClass.Channel.newBuilder().setId(id).setName(name).setNum(num)
                .addStreams(ChannelGroupOuterClass.Stream.newBuilder().setUrl("http://127.0.0.1/" + id + ".m3u8"));
    }


    /** Serves the body at the channels and hot-list addresses, so nothing leaves 127.0.0.1. */
    private void serve(Context context, final byte[] body) throws Exception {
        server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public NanoHTTPD.Response serve(IHTTPSession session) {
                return newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/octet-stream",
                        new ByteArrayInputStream(body), body.length);
            }
        };
        server.start();

        AppStart.apiPrefs(context).edit()
                .putString("channels", "http://127.0.0.1:" + server.getListeningPort() + "/api/v3/channels")
                .putString("ralrebexHot", "http://127.0.0.1:" + server.getListeningPort() + "/api/ralrebex/list")
                .commit();
        AppStart.initNetwork(context);
    }

    @Test
    public void channelListLoadsAndTheSavedHashFindsTheChannelAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final byte[] body = ChannelGroupOuterClass.Response.newBuilder()
                .setErrCode(0)
                .addData(ChannelGroupOuterClass.ChannelGroup.newBuilder().setId(1).setName("央视").setType("cctv")
                        .addChannels(channel("cctv1", "CCTV-1", 1))
                        .addChannels(channel("cctv2", "CCTV-2", 2)))
                .addData(ChannelGroupOuterClass.ChannelGroup.newBuilder().setId(2).setName("卫视").setType("ws")
                        .addChannels(channel("hunan", "湖南卫视", 10).setArea("430000")))
                .addData(ChannelGroupOuterClass.ChannelGroup.newBuilder().setId(3).setName("空").setType("gqty"))
                .build().toByteArray();
        serve(context, body);

        AppStart.loadChannels(context);
        ChannelManager manager = ChannelManager.getInstance();
        List<Category> categories = manager.getCategories();
        // slot 0 is the favourite category; the empty group is left out
        assertEquals(3, categories.size());
        assertTrue(categories.get(0).isFavoriteCategory());
        assertEquals("央视", categories.get(1).getName());
        assertEquals(2, manager.getChannelsOf(categories.get(1)).size());
        assertEquals(3, manager.getAllChannels().size());

        assertEquals("CCTV-2", manager.getChannelById("cctv2").getName());
        assertEquals("hunan", manager.getChannelByNum(10).getId());
        assertEquals(1, manager.getChannelByName("CCTV-1").getNum());
        // a name in traditional characters, through the assets' ts.tab
        assertEquals("hunan", manager.findChannelByName("湖南衛視").getId());
        assertEquals(categories.get(2), manager.findCategoryOfChannel(manager.getChannelById("hunan")));
        assertNull(manager.getChannelById("cctv9"));

        // The hash is saved as LiveController saves it, then a new load builds new channel objects.
        Channel playing = manager.getChannelById("cctv2");
        context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).edit()
                .putInt("CHANNEL_HASHCODE", playing.hashCode()).commit();
        AppStart.loadChannels(context);
        int saved = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getInt("CHANNEL_HASHCODE", 0);
        Channel found = manager.findChannelByHash(saved);
        assertTrue(found != playing);
        assertEquals("cctv2", found.getId());
        assertEquals(playing, new Channel(found));
    }

    @Test
    public void anErrorAnswerFallsBackToTheBundledChannelAndHotLists() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // err_code 3 with no cache; the hot list gets no JSON
        serve(context, ChannelGroupOuterClass.Response.newBuilder().setErrCode(3).build().toByteArray());

        AppStart.loadChannels(context);
        // assets/channels: the stand-in's sample list
        assertEquals("Hunan TV", ChannelManager.getInstance().getChannelById("w1").getName());

        final List<HotChannel> shown = new ArrayList<>();
        HotPresenter hot = new HotPresenter(context, new HotCallbacks.HotDataCallback() {
            @Override
            public void onDataLoaded(List<HotChannel> list) {
                shown.addAll(list);
            }
        });
        hot.showMenu();
        for (int i = 0; i < 200 && shown.isEmpty(); i++) {
            Thread.sleep(25);
            hot.onShow();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // assets/hotChannels, after the placeholder entry shown while logged out
        assertEquals("[null, c1, w1, c2]", ids(shown));
    }

    private static String ids(List<HotChannel> list) {
        List<String> ids = new ArrayList<>();
        for (HotChannel channel : list) {
            ids.add(channel.getChannelId());
        }
        return ids.toString();
    }
}
