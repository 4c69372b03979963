package com.ralrebex.sdk.ad.request;

import com.ralrebex.sdk.ad.log.LogUtil;
import com.ralrebex.sdk.ad.log.RalrebexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking GET; call it off the main thread.
 */
public class HttpClient {
    private static final String TAG = HttpClient.class.getSimpleName();
    private static final int TIMEOUT_MS = 10 * 1000;

    /**
     * Sends params as the query string and returns the body of a 200 answer. Any other answer
     * throws IOException.
     */
    public static String request(String url, HashMap<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder(url);
        if (params != null && !params.isEmpty()) {
            sb.append(url.contains("?") ? '&' : '?');
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(URLEncoder.encode(entry.getKey(), RalrebexUtils.CHARSET)).append('=');
                if (entry.getValue() != null) {
                    sb.append(URLEncoder.encode(entry.getValue(), RalrebexUtils.CHARSET));
                }
                sb.append('&');
            }
            sb.setLength(sb.length() - 1);
        }
        LogUtil.debug(TAG, "request: " + sb);
        HttpURLConnection connection = (HttpURLConnection) new URL(sb.toString()).openConnection();
        InputStream in = null;
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("http code " + code);
            }
            in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString(RalrebexUtils.CHARSET);
        } finally {
            if (in != null) {
                in.close();
            }
            connection.disconnect();
        }
    }
}
