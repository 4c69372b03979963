package com.ralredor.newlive.home;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ralredor.tvcore.config.InstallInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;

import backend.BackendServer;
import host.AppHost;

/** On a device stored as not confirmed, with play control on, the main screen's start asks to confirm; OK confirms it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeviceControlDialogTest {
    private BackendServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void dialogShowsAndOkConfirmsTheDevice() throws Exception {
        File data = LiveVideoActivityTest.data("  channels { id: \"c1\" name: \"C1\" num: 1 streams { url: \"http://127.0.0.1/live/one.m3u8\" } }\n");
        LiveVideoActivityTest.write(data, "api/v1/play/control.json", "{\"data\":{\"isShow\":1}}");
        server = BackendServer.start(data);
        AppHost host = new AppHost();
        Application app = host.start(server.getHostPort());
        // Stored while the splash is up, before the main screen starts.
        app.getSharedPreferences("PERMANENT_DATA", Context.MODE_PRIVATE).edit().putBoolean("device_confirm", false).commit();

        DialogFragment dialog = null;
        for (int i = 0; i < 400 && (dialog == null || !dialog.isAdded()); i++) {
            host.waitFor(50);
            if (host.top() instanceof LiveVideoActivity) {
                dialog = (DialogFragment) ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("DeviceControlDialog");
            }
        }
        assertTrue(dialog.isAdded());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(100);
        assertTrue(InstallInfo.getInstance().isDeviceConfirmed());
    }
}
