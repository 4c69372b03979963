package com.ralredor.newlive.home.menu.tvlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.FrameLayout;

import com.ralredor.newlive.R;

import com.ralredor.newlive.home.menu.tvlive.category.CategoryController;
import com.ralredor.newlive.home.menu.tvlive.channellist.ChannelListPresenter;
import com.ralredor.newlive.home.menu.tvlive.channellist.ChannelListView;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.channel.LiveController;
import com.ralredor.tvcore.channel.AppStart;
import com.ralredor.tvcore.config.ChannelDisplayConfig;
import com.ralredor.tvcore.epg.model.Category;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.gw.entity.GwRecommend;
import com.ralredor.tvcore.model.ChannelGroupOuterClass;
import com.ralredor.tvcore.recommend.RecommendView;

import org.junit.After;
import org.junit.Before;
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
 * The channel page's category and channel columns: without a login the login row and a VIP
 * category open the login QR instead; an app recommended on several rows opens on the row's channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelBrowserTest {
    private NanoHTTPD server;
    private Context context;
    private LiveController liveController;
    private final Host host = new Host();
    private final List<Channel> shown = new ArrayList<>();

    /** The page's host, recording what the columns ask of it. */
    public static class Host extends ChannelFragment {
        int loginPanels;
        int categoriesOpened;
        boolean menuHidden;

        @Override
        public void onLoginRequired() {
            loginPanels++;
        }

        @Override
        public void onItemChanged(Object item, int childIndex, int kind) {
            if (kind == 1) {
                categoriesOpened++;
            }
        }

        @Override
        public void onListEmpty() {
        }

        @Override
        public void onListNotEmpty() {
        }

        @Override
        public void hideMenu() {
            menuHidden = true;
        }
    }

    private static ChannelGroupOuterClass.Channel.Builder channel(String id, String name, int num) {
        return ChannelGroupOuterClass.Channel.newBuilder().setId(id).setName(name).setNum(num)
                .addStreams(ChannelGroupOuterClass.Stream.newBuilder().setUrl("http://127.0.0.1/" + id + ".m3u8"));
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        final byte[] body = ChannelGroupOuterClass.Response.newBuilder().setErrCode(0)
                .addData(ChannelGroupOuterClass.ChannelGroup.newBuilder().setId(1).setName("央视").setType("cctv")
                        .addChannels(channel("c1", "CCTV-1", 1))
                        .addChannels(channel("c2", "CCTV-2", 2)))
                .addData(ChannelGroupOuterClass.ChannelGroup.newBuilder().setId(2).setName("会员").setType("hy")
                        .setVip(true)
                        .addChannels(channel("v1", "VIP-1", 90).setVip(true)))
                .build().toByteArray();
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
                .commit();
        AppStart.initNetwork(context);
        ChannelDisplayConfig.getInstance().init(context);
        AppStart.loadChannels(context);
        liveController = new LiveController(context, new FrameLayout(context), ChannelManager.getInstance());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ChannelListPresenter showCategory(Category category) {
        ChannelListPresenter presenter = new ChannelListPresenter(liveController, host);
        presenter.attach(new ChannelListView() {
            @Override
            public void showChannels(int selected, List<Channel> channels) {
                shown.clear();
                if (channels != null) {
                    shown.addAll(channels);
                }
            }

            @Override
            public void reset() {
            }
        }, category, null);
        presenter.selectCategory(category);
        return presenter;
    }

    @Test
    public void loginRowAndVipCategoryOpenTheLoginInsteadWithoutLogin() {
        Category cctv = ChannelManager.getInstance().getCategories().get(1);
        ChannelListPresenter presenter = showCategory(cctv);
        presenter.onChannelClick(shown.get(0), 0);
        assertEquals(1, host.loginPanels);
        assertFalse(host.menuHidden);
        Channel playing = LiveController.getCurrentChannel();
        assertTrue(playing == null || !playing.isLoginChannel());

        CategoryController categories = new CategoryController(liveController, host);
        Category vip = ChannelManager.getInstance().getCategories().get(2);
        assertTrue(vip.isVip());
        categories.onCategoryClick(vip, 2);
        assertEquals(2, host.loginPanels);
        assertEquals(0, host.categoriesOpened);

        categories.onCategoryClick(cctv, 1);
        assertEquals(2, host.loginPanels);
        assertEquals(1, host.categoriesOpened);
        assertNotEquals(vip, categories.getCurrentCategory());
    }

    @Test
    public void recommendedAppOpensOnTheChannelOfTheRowItIsShownOn() {
        PackageInfo partner = new PackageInfo();
        partner.packageName = "com.example.partner";
        partner.versionCode = 2;
        shadowOf(context.getPackageManager()).installPackage(partner);
        ComponentName launcher = new ComponentName(partner.packageName, partner.packageName + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, main);
        GwRecommend recommend = new GwRecommend();
        recommend.setApkPackage(partner.packageName);
        recommend.setUpdateVerCode("1");
        Channel first = new Channel();
        first.setId("c1");
        Channel second = new Channel();
        second.setId("c2");

        // The same recommendation, shown on one row and then on the next.
        RecommendView view = new RecommendView(context, null, R.layout.view_offline_recommend);
        view.bindChannel(recommend, first);
        view.bindChannel(recommend, second);
        view.onButtonClick();

        assertEquals("c2", shadowOf((Application) context).getNextStartedActivity().getStringExtra("channel_id"));
    }
}
