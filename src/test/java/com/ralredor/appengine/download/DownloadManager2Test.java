package com.ralredor.appengine.download;

import static com.ralredor.tvcore.channel.AppStart.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** An APK download through DownloadManager2, and a missing file reported as a failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadManager2Test {

    @Test
    public void downloadReportsProgressAndFileOrFailure() throws Exception {
        final byte[] apk = new byte[20000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean found = exchange.getRequestURI().getPath().equals("/app.apk");
                exchange.sendResponseHeaders(found ? 200 : 404, found ? apk.length : -1);
                OutputStream out = exchange.getResponseBody();
                if (found) {
                    out.write(apk);
                }
                out.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        try {
            List<String> events = new ArrayList<>();
            File target = new File(dir, "ad.apk");
            DownloadManager2.getInstance(RuntimeEnvironment.getApplication())
                    .download(base + "/app.apk", "md5a", "md5a", apk.length, target.getAbsolutePath(), true, record(events));
            waitFor(() -> !events.isEmpty() && events.get(events.size() - 1).startsWith("success"));
            assertEquals("start", events.get(0));
            assertEquals("progress 20000/20000", events.get(events.size() - 2));
            assertEquals("success ad.apk", events.get(events.size() - 1));
            assertArrayEquals(apk, Files.readAllBytes(target.toPath()));

            events.clear();
            File missing = new File(dir, "missing.apk");
            DownloadManager2.getInstance(RuntimeEnvironment.getApplication())
                    .download(base + "/missing.apk", "md5b", "md5b", 0, missing.getAbsolutePath(), true, record(events));
            waitFor(() -> !events.isEmpty() && events.get(events.size() - 1).startsWith("failure"));
            assertTrue(events.get(events.size() - 1).contains("404"));
            assertFalse(missing.exists());
        } finally {
            server.stop(0);
        }
    }

    private static DownloadListener2 record(final List<String> events) {
        return new DownloadListener2() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onProgress(long doneSize, long totalSize) {
                events.add("progress " + doneSize + "/" + totalSize);
            }

            @Override
            public void onSuccess(File file) {
                events.add("success " + file.getName());
            }

            @Override
            public void onFailure(Throwable t) {
                events.add("failure " + t.getMessage());
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }
        };
    }
}
