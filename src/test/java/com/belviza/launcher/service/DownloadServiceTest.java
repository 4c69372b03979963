package com.belviza.launcher.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.ralredor.appengine.util.FileDigestUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The update apk is downloaded into the apk directory and handed on only when its MD5 matches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadServiceTest {
    private final byte[] apk = new byte[25 * 1024];
    private HttpServer server;
    private Context context;
    private final List<Intent> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tvlive.apk", exchange -> {
            exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
            exchange.sendResponseHeaders(200, apk.length);
            OutputStream out = exchange.getResponseBody();
            out.write(apk);
            out.close();
        });
        server.start();
        context = RuntimeEnvironment.getApplication();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("com.belviza.downloaded"), Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private File download(String name, String md5) throws Exception {
        File dir = new File(context.getFilesDir(), "tvlive_apk");
        Intent intent = new Intent(context, DownloadService.class).setAction("com.belviza.download")
                .putExtra("FILE_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/tvlive.apk")
                .putExtra("FILE_NAME", name)
                .putExtra("FILE_MD5", md5)
                .putExtra("SAVE_FILE_PATH", dir.getAbsolutePath());
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.size());
        return new File(dir, name);
    }

    @Test
    public void matchingApkIsHandedOn() throws Exception {
        File expected = File.createTempFile("apk", null);
        Files.write(expected.toPath(), apk);

        File file = download("tvlive2.0", FileDigestUtils.getFileMd5(expected));

        assertEquals(file.getAbsolutePath(), results.get(0).getStringExtra("file_path"));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void resumeAnsweredWithWholeFileIsWrittenFromStart() throws Exception {
        File expected = File.createTempFile("apk", null);
        Files.write(expected.toPath(), apk);
        File dir = new File(context.getFilesDir(), "tvlive_apk");
        dir.mkdirs();
        Files.write(new File(dir, "tvlive2.2").toPath(), Arrays.copyOf(apk, 5000));
        context.getSharedPreferences("UPDATE_APP_FILE", Context.MODE_PRIVATE).edit()
                .putString("last_file_name", "tvlive2.2").putLong("file_size", apk.length)
                .putBoolean("is_downloaded", false).commit();

        File file = download("tvlive2.2", FileDigestUtils.getFileMd5(expected));

        assertEquals(file.getAbsolutePath(), results.get(0).getStringExtra("file_path"));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void apkWithWrongMd5IsDeleted() throws Exception {
        File file = download("tvlive2.1", "0123456789abcdef0123456789abcdef");

        assertNull(results.get(0).getStringExtra("file_path"));
        assertFalse(file.exists());
    }
}
