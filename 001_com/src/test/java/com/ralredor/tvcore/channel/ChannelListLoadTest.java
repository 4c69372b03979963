package com.ralredor.tvcore.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ralredor.tvcore.epg.model.Category;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.model.ChannelGroupOuterClass;
import com.ralredor.tvcore.net.ApiConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;

/** The channel list, served as protobuf bytes, loads into categories and channels and answers lookups. */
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
        server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public NanoHTTPD.Response serve(IHTTPSession session) {
                return newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/octet-stream",
                        new ByteArrayInputStream(body), body.length);
            }
        };
        server.start();

        // The channels address is pointed at the local server, so nothing leaves 127.0.0.1.
        Field prefsField = ApiConfig.class.getDeclaredField("prefs");
        prefsField.setAccessible(true);
        prefsField.set(ApiConfig.getInstance(), context.getSharedPreferences("api.prefs", Context.MODE_PRIVATE));
        context.getSharedPreferences("api.prefs", Context.MODE_PRIVATE).edit()
                .putString("channels", "http://127.0.0.1:" + server.getListeningPort() + "/api/v3/channels")
                .commit();
        AppStart.initNetwork(context);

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
}
