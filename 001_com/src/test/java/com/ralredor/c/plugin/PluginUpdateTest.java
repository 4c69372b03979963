package com.ralredor.c.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ralredor.plugin.upgrade.PluginUpgradeAgent;
import com.ralredor.plugin.upgrade.UpgradeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** The start's plugin check downloads the newer plugin the stand-in offers and keeps it, its MD5 checked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // LiveApplication is not in the build yet
public class PluginUpdateTest {

    @Test
    public void newerPluginIsDownloadedAndKept() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        new File(data, "plugin").mkdirs();
        byte[] jar = new byte[256];
        for (int i = 0; i < jar.length; i++) {
            jar[i] = (byte) i; // not text, so a download that changes bytes fails the MD5 check
        }
        Files.write(new File(data, "plugin/plugin.jar").toPath(), jar);
        Files.write(new File(data, "plugin/plugin.json").toPath(),
                "{\"version\":\"2.0\",\"verCode\":2,\"fileType\":\"jar\",\"fileUrl\":\"/plugin/plugin.jar\"}"
                        .getBytes(StandardCharsets.UTF_8));
        BackendServer server = BackendServer.start(data);
        try {
            Context context = RuntimeEnvironment.getApplication();
            String base = "http://" + server.getHostPort();
            final BlockingQueue<UpgradeResult> loaded = new ArrayBlockingQueue<>(1);
            PluginManager.initAndLoad(context, base + "/api/v1/plugin?module=%s&verCode=%s",
                    base + "/assets/plugin/%s.json", null, new PluginManager.PluginLoadListener() {
                        @Override
                        public void onLoaded(UpgradeResult result) {
                            loaded.add(result);
                        }
                    });

            UpgradeResult result = loaded.poll(30, TimeUnit.SECONDS);
            assertEquals(UpgradeResult.UpgradeStatus.Success, result.getStatus());
            assertEquals(2, result.getPluginInfo().getVersionCode());
            File pluginFile = PluginUpgradeAgent.getInstance().getPluginFile(context, "plugin");
            assertArrayEquals(jar, Files.readAllBytes(pluginFile.toPath()));
        } finally {
            server.stop();
        }
    }
}
