/*
 * Stand-in for the Suning cloud-trace SDK (com.suning.statistics.tools.SNInstrumentation): the
 * SDK wraps connections to time them; with no trace service here each call hands on to the plain
 * HttpURLConnection or OkHttp call, untraced.
 */
package com.suning.statistics.tools;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class SNInstrumentation {

    public static URLConnection openConnection(URL url) throws IOException {
        return url.openConnection();
    }

    public static URLConnection openConnection(URL url, Proxy proxy) throws IOException {
        return url.openConnection(proxy);
    }

    public static OkHttpClient.Builder newBuilder3() {
        return new OkHttpClient.Builder();
    }

    public static Call newCall3(OkHttpClient client, Request request) {
        return client.newCall(request);
    }
}
