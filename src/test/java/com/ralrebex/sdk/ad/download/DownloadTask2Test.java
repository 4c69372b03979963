package com.ralrebex.sdk.ad.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ralrebex.sdk.ad.api.AdApi;
import com.ralrebex.sdk.ad.model.AdMaterial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** A downloaded material whose MD5 starts with zeros passes the check and is kept. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadTask2Test {

    @Test
    public void materialWithLeadingZeroMd5IsKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AdApi.init(context, "vendor", "key", "", false);
        AdMaterial material = new AdMaterial();
        material.type = 1;
        material.url = "http://127.0.0.1:9/a.jpg";
        material.md5 = "00804b13b9936ceb93600daf126d0cca"; // MD5 of "ad588"
        material.coverUrl = "";
        material.coverMd5 = "";
        final List<String> results = new ArrayList<>();
        DownloadTask2 task = new DownloadTask2(context, material, new DownloadCallback() {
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
        File file = new File(StorageUtils.getAdResourceDir(context), material.md5 + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write("ad588".getBytes("UTF-8"));
        out.close();

        task.onDownloadEnd(null, material.url);

        assertEquals("[success]", results.toString());
        assertTrue(file.exists());
    }
}
