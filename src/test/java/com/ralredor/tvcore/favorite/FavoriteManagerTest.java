package com.ralredor.tvcore.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.epg.model.Category;
import com.ralredor.tvcore.track.FrequentChannelManagerTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import backend.BackendServer;

/** A channel added to the favourites shows in the favourite category, also after a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavoriteManagerTest {
    private BackendServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void addedFavoriteIsInTheFavoriteCategoryAfterARestart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = BackendServer.start(new File("stubs/backend/data"));
        FavoriteManager.getInstance().init(context); // as SplashPresenter does, before the channels
        FrequentChannelManagerTest.loadChannels(context, server);
        ChannelManager manager = ChannelManager.getInstance();
        Category favorites = manager.getCategories().get(0);
        assertTrue(favorites.isFavoriteCategory());
        assertEquals(0, manager.getCategoryCount(favorites));

        FavoriteManager.getInstance().addFavorite(manager.getChannelById("w1"));
        assertEquals(1, manager.getCategoryCount(favorites));

        // a restart: the favourites are read back from their prefs, the channels load again
        FavoriteManager.getInstance().init(context);
        assertEquals(0, FavoriteManager.getInstance().getChannels().size());
        FrequentChannelManagerTest.loadChannels(context, server);
        favorites = manager.getCategories().get(0);
        assertEquals(1, manager.getCategoryCount(favorites));
        assertEquals("w1", FavoriteManager.getInstance().getChannels().get(0).getId());
        assertTrue(FavoriteManager.getInstance().isFavorite(manager.getChannelById("w1")));
    }
}
