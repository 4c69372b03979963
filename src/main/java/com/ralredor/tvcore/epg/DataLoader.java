package com.ralredor.tvcore.epg;

import android.content.Context;

import com.google.protobuf.Parser;
import com.ralredor.appengine.log.Logger;
import com.ralredor.appengine.io.IoUtils;
import com.ralredor.tvcore.net.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads protobuf data bundled as an asset or kept in the HTTP cache. Both return null when the
 * data is missing or does not parse.
 */
public class DataLoader {

    private static final String TAG = "DataLoader";

    protected <T> T loadFromAsset(Context context, String name, Parser<T> parser) {
        InputStream inputStream = null;
        ByteArrayOutputStream os = null;
        try {
            inputStream = context.getAssets().open(name);
            os = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return parser.parseFrom(os.toByteArray());
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "", e);
            return null;
        } finally {
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(os);
        }
    }

    protected <T> T loadFromCache(Context context, String url, Parser<T> parser) {
        try {
            byte[] data = HttpHelper.fetchCachedBytes(context, url);
            return data == null ? null : parser.parseFrom(data);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "", e);
            return null;
        }
    }
}
