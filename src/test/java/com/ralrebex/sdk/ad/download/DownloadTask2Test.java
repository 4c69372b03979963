package com.ralrebex.sdk.ad.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ralrebex.sdk.ad.api.AdApi;
import com.ralrebex.sdk.ad.model.AdMaterial;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A downloaded material whose MD5 starts with zeros passes the check and is kept; a cover missing
 * beside a material on disk is fetched.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadTask2Test {
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());

    private Context context() {
        Context context = RuntimeEnvironment.getApplication();
        AdApi.init(context, "vendor", "key", "", false);
        return context;
    }

    private AdMaterial material(String coverUrl, String coverMd5) {
        AdMaterial material = new AdMaterial();
        material.type = 1;
        material.url = "http://127.0.0.1:9/a.jpg";
        material.md5 = "00804b13b9936ceb93600daf126d0cca"; // MD5 of "ad588"
        material.coverUrl = coverUrl;
        material.coverMd5 = coverMd5;
        return material;
    }

    private File writeMaterial(Context context, AdMaterial material) throws Exception {
        File file = new File(StorageUtils.getAdResourceDir(context), material.md5 + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write("ad588".getBytes("UTF-8"));
        out.close();
        return file;
    }

    private DownloadTask2 task(Context context, AdMaterial material) {
        return new DownloadTask2(context, material, new DownloadCallback() {
            @Override
            public void onSuccess(String url) {
                results.add("success");
            }

            @Override
            public void onError(String url, Exception e) {
                results.add("error");
            }

            @Override
            public void onFailure(AdMaterial m, int failureState, String errorMessage, Exception e) {
                results.add("failure " + failureState);
            }
        });
    }

    @Test
    public void materialWithLeadingZeroMd5IsKept() throws Exception {
        Context context = context();
        AdMaterial material = material("", "");
        DownloadTask2 task = task(context, material);
        File file = writeMaterial(context, material);

        task.onDownloadEnd(null, material.url);

        assertEquals("[success]", results.toString());
        assertTrue(file.exists());
    }

    @Test
    public void missingCoverIsFetchedWhenTheMaterialIsOnDisk() throws Exception {
        Context context = context();
        ShadowStatFs.registerStats(context.getFilesDir(), 100000, 100000, 100000);
        final byte[] cover = "cover".getBytes("UTF-8");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/c.png", exchange -> {
            exchange.sendResponseHeaders(200, cover.length);
            OutputStream out = exchange.getResponseBody();
            out.write(cover);
            out.close();
        });
        server.start();
        try {
            AdMaterial material = material("http://127.0.0.1:" + server.getAddress().getPort() + "/c.png",
                    "41d0e299ca1abeb2094852da042165c7"); // MD5 of "cover"
            writeMaterial(context, material);

            task(context, material).start();
            for (int i = 0; i < 100 && results.isEmpty(); i++) {
                Thread.sleep(100);
            }

            assertEquals("[success]", results.toString());
            assertTrue(new File(StorageUtils.getAdResourceDir(context), material.coverMd5 + ".png").exists());
        } finally {
            server.stop(0);
        }
    }
}
