package com.ralredor.newlive.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ralredor.newlive.R;
import com.ralredor.newlive.entry.SplashActivity;
import com.ralredor.newlive.home.LiveVideoActivity;
import com.ralredor.tvcore.upgrade.AppUpdateInfo;
import com.ralredor.tvcore.upgrade.UpdateAgent;
import com.ralredor.tvcore.upgrade.UpdateCallback;
import com.tencent.bugly.beta.UpgradeInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.BackendServer;
import host.AppHost;

/**
 * At start the app asks the stand-in for a new version: a newer one than 1.8.7 shows the update
 * dialog, "later" postpones it, a forced one can't be skipped and an older one shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UpgradeFragmentTest {
    private BackendServer server;
    private AppHost host;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void newerVersionShowsTheDialogAndLaterPostponesIt() throws Exception {
        start("1.8.8", false);
        UpgradeFragment dialog = awaitDialog();
        assertEquals("1.8.8", ((TextView) dialog.getView().findViewById(R.id.tv_dialog_version)).getText().toString());

        dialog.getView().findViewById(R.id.btn_dialog_negative).performClick();
        host.waitFor(100);
        assertFalse(dialog.isAdded());

        // Asked again, the server still offers 1.8.8, but it is not to be shown for now.
        final AppUpdateInfo[] again = new AppUpdateInfo[1];
        UpdateAgent.checkUpdate(host.top(), false, new UpdateCallback() {
            @Override
            public void onNoUpdate() {
            }

            @Override
            public void onUpdate(UpgradeInfo upgradeInfo) {
            }

            @Override
            public void onUpdate(AppUpdateInfo appUpdateInfo) {
                again[0] = appUpdateInfo;
            }
        });
        for (int i = 0; i < 300 && again[0] == null; i++) {
            host.waitFor(50);
        }
        assertEquals("1.8.8", again[0].getVersion());
        assertFalse(again[0].hasUpdate());
    }

    @Test
    public void forcedUpdateCannotBeSkipped() throws Exception {
        start("1.9.0", true);
        UpgradeFragment dialog = awaitDialog();
        Activity splash = host.top();
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.relative_button_container).getVisibility());
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.btn_force_update).getVisibility());

        host.key("BACK");
        host.waitFor(500);
        assertTrue(splash.isFinishing());
        assertFalse(host.top() instanceof LiveVideoActivity);
    }

    @Test
    public void olderVersionShowsNothing() throws Exception {
        start("1.8.6", false);
        for (int i = 0; i < 600 && !(host.top() instanceof LiveVideoActivity); i++) {
            assertNull(findDialog());
            host.waitFor(50);
        }
        assertTrue(server.getRequests().toString().contains("/api/update/new_version"));
        assertTrue(host.top() instanceof LiveVideoActivity);
    }

    /** The stand-in's data with an update/new_version.json offering this version, then the app. */
    private void start(String version, boolean force) throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        for (String name : new String[]{"apiConfig.json", "channels.textproto"}) {
            Files.copy(new File("stubs/backend/data/" + name).toPath(), new File(data, name).toPath());
        }
        new File(data, "update").mkdirs();
        Files.write(new File(data, "update/new_version.json").toPath(), ("{\"version\":\"" + version
                + "\",\"versionCode\":200,\"forceUpdate\":" + force + ",\"message\":\"更新说明\","
                + "\"url\":\"/update/tvlive.apk\"}").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(data, "update/tvlive.apk").toPath(), new byte[]{1, 2, 3});
        server = BackendServer.start(data);
        host = new AppHost();
        host.start(server.getHostPort());
    }

    private UpgradeFragment awaitDialog() throws Exception {
        for (int i = 0; i < 600 && findDialog() == null; i++) {
            host.waitFor(50);
        }
        UpgradeFragment dialog = findDialog();
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    private UpgradeFragment findDialog() {
        Activity top = host.top();
        if (!(top instanceof SplashActivity)) {
            return null;
        }
        UpgradeFragment dialog = (UpgradeFragment) ((FragmentActivity) top).getSupportFragmentManager()
                .findFragmentByTag("UpgradeFragment");
        return dialog != null && dialog.getView() != null ? dialog : null;
    }
}
