package com.belviza.spider.crawler;

import android.content.Context;
import android.util.Log;

import com.belviza.spider.CrawlHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * For addresses that answer with a JSON object naming the play URL ({"url": ...}): returns the
 * answer's text, or "" when it can't be read.
 */
public class JsonCrawlHandler implements CrawlHandler {

    @Override
    public String crawl(Context context, String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8").trim();
        } catch (Exception e) {
            Log.e("JsonCrawlHandler", "crawl " + url, e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
