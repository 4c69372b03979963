package com.ralredor.tvcore.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ralredor.tvcore.config.AppSettings;
import com.ralredor.tvcore.config.InstallInfo;
import com.ralredor.tvcore.service.ResidentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/** A boot broadcast starts the resident service; with auto-start on, the boot service then opens the splash. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BootReceiverTest {

    private ShadowApplication boot(boolean autoStart) {
        Application app = RuntimeEnvironment.getApplication();
        InstallInfo.getInstance().init(app, "fresh"); // as LiveApplication does at process start
        AppSettings.getInstance().init(app);
        AppSettings.getInstance().setAutoStart(autoStart);
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowApplication shadow = shadowOf(app);
        Intent resident = shadow.getNextStartedService();
        assertEquals(ResidentService.class.getName(), resident.getComponent().getClassName());
        assertEquals("boot", resident.getAction());
        return shadow;
    }

    @Test
    public void autoStartOnOpensTheSplash() {
        ShadowApplication shadow = boot(true);
        Intent bootService = shadow.getNextStartedService();
        assertEquals(BootService.class.getName(), bootService.getComponent().getClassName());

        // no servers to ping before the plugin runs, so the network check passes at once; the
        // launcher activity of the manifest is the splash
        Robolectric.buildService(BootService.class, bootService).create();
        assertEquals("com.ralredor.newlive.entry.SplashActivity", shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void autoStartOffOpensNothing() {
        ShadowApplication shadow = boot(false);
        assertNull(shadow.getNextStartedService());
        assertNull(shadow.getNextStartedActivity());
    }
}
