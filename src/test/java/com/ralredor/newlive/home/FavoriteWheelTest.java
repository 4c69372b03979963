package com.ralredor.newlive.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ralredor.c.plugin.DecoderType;
import com.ralredor.c.plugin.PluginManager;
import com.ralredor.newlive.R;
import com.ralredor.tvcore.channel.LiveController;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.favorite.FavoriteManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import host.AppHost;

/**
 * MENU on the main screen opens the settings wheel: a move on its favourite column adds the
 * channel playing, the next takes it out; its stream column plays the stream chosen and its
 * decoder column switches the player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FavoriteWheelTest {
    private static final String SECOND = "http://127.0.0.1/live/cctv1-hd.m3u8";

    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private BackendServer server;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // The sample data, with a second stream for the channel that plays first.
        File data = Files.createTempDirectory("backend").toFile();
        Files.copy(new File("stubs/backend/data", "apiConfig.json").toPath(), new File(data, "apiConfig.json").toPath());
        String channels = new String(Files.readAllBytes(new File("stubs/backend/data", "channels.textproto").toPath()), StandardCharsets.UTF_8);
        Files.write(new File(data, "channels.textproto").toPath(), channels.replace("cctv1.m3u8\" }",
                "cctv1.m3u8\" } streams { url: \"" + SECOND + "\" }").getBytes(StandardCharsets.UTF_8));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        server = BackendServer.start(data);
        host = new AppHost();
        host.start(server.getHostPort());
        for (int i = 0; i < 400 && !(host.top() instanceof LiveVideoActivity && LiveController.getCurrentChannel() != null); i++) {
            host.waitFor(50);
        }
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void menuThenDownAddsTheChannelToTheFavouritesAndUpTakesItOut() throws Exception {
        Channel playing = LiveController.getCurrentChannel();
        assertFalse(FavoriteManager.getInstance().isFavorite(playing));

        host.key("MENU");
        View wheel = host.top().findViewById(R.id.set_view);
        assertTrue(wheel.isShown());
        host.key("DPAD_DOWN");
        assertTrue(FavoriteManager.getInstance().isFavorite(playing));
        assertTrue(FavoriteManager.getInstance().getChannels().contains(playing));

        host.key("DPAD_UP");
        assertFalse(FavoriteManager.getInstance().isFavorite(playing));
        assertFalse(FavoriteManager.getInstance().getChannels().contains(playing));
        host.key("BACK");
        assertFalse(wheel.isShown());
    }

    @Test
    public void streamColumnPlaysTheSecondStreamAndDecoderColumnTakesTheSoftPlayer() throws Exception {
        host.key("MENU");
        host.key("DPAD_RIGHT");
        host.key("DPAD_DOWN");
        for (int i = 0; i < 100 && !DataSource.toDataSource(SECOND).equals(players.get(players.size() - 1).getDataSource()); i++) {
            host.waitFor(50);
        }
        assertEquals(DataSource.toDataSource(SECOND), players.get(players.size() - 1).getDataSource());
        assertEquals(1, PluginManager.getCurrentStreamIndex());

        // The soft player is not MediaPlayer: the one playing is released and no other is made.
        int made = players.size();
        host.key("DPAD_RIGHT");
        host.key("DPAD_DOWN");
        host.waitFor(500);
        assertEquals(DecoderType.SOFT_DECODER, PluginManager.getDefaultDecoder());
        assertEquals(ShadowMediaPlayer.State.END, players.get(made - 1).getState());
        assertEquals(made, players.size());
    }
}
