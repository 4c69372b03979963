package com.ralredor.newlive.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ralredor.newlive.R;
import com.ralredor.tvcore.channel.LiveController;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.favorite.FavoriteManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;
import host.AppHost;

/** MENU on the main screen opens the settings wheel; a move on its favourite column adds the channel playing, the next takes it out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FavoriteWheelTest {
    private BackendServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void menuThenDownAddsTheChannelToTheFavouritesAndUpTakesItOut() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        for (String name : new String[]{"apiConfig.json", "channels.textproto"}) {
            Files.copy(new File("stubs/backend/data", name).toPath(), new File(data, name).toPath());
        }
        server = BackendServer.start(data);
        AppHost host = new AppHost();
        host.start(server.getHostPort());
        for (int i = 0; i < 400 && !(host.top() instanceof LiveVideoActivity && LiveController.getCurrentChannel() != null); i++) {
            host.waitFor(50);
        }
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
}
