package com.belviza.launcher.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralredor.tvcore.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** Once the app's own update is installed, the downloaded apk and its download record go. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppInstallSuccessReceiverTest {

    private File prepare(Context context) throws Exception {
        File apk = new File(new File(context.getFilesDir(), "tvlive_apk"), "tvlive2.0");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        new PrefsHelper(context, "UPDATE_APP_FILE").putString("last_file_name", "tvlive2.0");
        return apk;
    }

    @Test
    public void ownUpdateDeletesApk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File apk = prepare(context);

        new AppInstallSuccessReceiver().onReceive(context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));

        assertFalse(apk.exists());
        assertFalse(new PrefsHelper(context, "UPDATE_APP_FILE").contains("last_file_name"));
    }

    @Test
    public void otherAppKeepsApk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File apk = prepare(context);

        new AppInstallSuccessReceiver().onReceive(context, new Intent(Intent.ACTION_PACKAGE_REPLACED,
                Uri.parse("package:com.other.app")));

        assertTrue(apk.exists());
    }
}
