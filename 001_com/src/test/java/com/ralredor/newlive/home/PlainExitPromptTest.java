package com.ralredor.newlive.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralredor.newlive.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import backend.BackendServer;
import host.AppHost;

/** Without an ad file, back on the main screen shows the plain exit prompt: the app's texts and no ad. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlainExitPromptTest {
    private BackendServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void backShowsThePromptWithoutAnAd() throws Exception {
        server = BackendServer.start(new File("stubs/backend/data"));
        AppHost host = new AppHost();
        host.start(server.getHostPort());
        for (int i = 0; i < 400 && !(host.top() instanceof LiveVideoActivity && server.getRequests().toString().contains("/api/v4/ad/config")); i++) {
            host.waitFor(50);
        }
        host.waitFor(1000);

        host.key("BACK");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, ((ViewGroup) dialog.findViewById(R.id.relative_exit_ad)).getChildCount());
        assertEquals(host.top().getString(R.string.exit_title), ((TextView) dialog.findViewById(R.id.tv_exit_title)).getText().toString());
    }
}
