package com.ralredor.newlive.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.ralredor.tvcore.channel.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import backend.BackendServer;
import host.AppHost;

/** A logged-in user whose equity began since it was saved gets the equity tip at the main screen's start, once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EquityTipTest {
    private BackendServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void tipShowsAtTheStartAfterTheEquityBegan() throws Exception {
        File data = LiveVideoActivityTest.data("  channels { id: \"c1\" name: \"C1\" num: 1 streams { url: \"http://127.0.0.1/live/one.m3u8\" } }\n");
        server = BackendServer.start(data);
        LiveVideoActivityTest.write(data, "user.json", "{\"userid\":\"u1\",\"equityTime\":4102444800000}");
        LiveVideoActivityTest.write(data, "api/pay/documents/event.json", "{\"errcode\":0,\"actions\":[{\"data\":{\"equityTipBg\":"
                + "\"http://" + server.getHostPort() + "/tip.png\",\"equityTipDate\":\"date\",\"equityTipBtn\":\"OK\"}}]}");
        Files.write(new File(data, "tip.png").toPath(), Base64.getDecoder()
                .decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP438AAAAQBAYDFKhhdAAAAAElFTkSuQmCC"));
        // A session stored by an earlier run, as a finished QR login leaves it: a ticket scanned and
        // polled at the stand-in. The app exists only from start, so it goes in the prefs file.
        JSONObject login = AppStart.logIn(server);
        Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists(AppHost.PACKAGE + "-dataDir").resolve("shared_prefs");
        Files.createDirectories(prefs);
        Files.write(prefs.resolve("USER_INFO.xml"), ("<map><string name=\"user_id\">" + login.getString("userid")
                + "</string><string name=\"authorization\">" + login.getString("authorization") + "</string></map>")
                .getBytes(StandardCharsets.UTF_8));
        AppHost host = new AppHost();
        host.start(server.getHostPort());

        Fragment tip = awaitTip(host, null);
        assertTrue(server.getRequests().contains("GET /tip.png"));
        host.key("DPAD_CENTER");
        assertFalse(tip.isAdded());

        // Leave, then open the app again: the change was saved, so no tip.
        Activity live = host.top();
        live.finish();
        host.am(new String[]{"am", "activity", Intent.ACTION_MAIN});
        assertNull(awaitTip(host, live));
    }

    /** Waits for a main screen other than the one given, then up to 5 s for its equity tip. */
    private static Fragment awaitTip(AppHost host, Activity last) throws Exception {
        for (int i = 0; i < 400 && (!(host.top() instanceof LiveVideoActivity) || host.top() == last); i++) {
            host.waitFor(50);
        }
        for (int i = 0; i < 100; i++) {
            Fragment tip = ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("DrainageDialog");
            if (tip != null && tip.isAdded()) {
                return tip;
            }
            host.waitFor(50);
        }
        return null;
    }
}
