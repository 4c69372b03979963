/*
 * Builds the shared OkHttp client and sends every request here through the HttpEngine singleton;
 * init configures that client and hands it over. Asynchronous calls pair a request with a
 * ResponseParser, which is class-based, protobuf or supplied by the caller, or with a SafeCallback
 * that closes the body after the callback. fetchCachedBytes is the one blocking path. It reads
 * only from the disk cache and unzips gzip bodies itself.
 */
package com.ralredor.tvcore.net;

import okhttp3.internal.Util;
import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.content.Context;

import com.ralredor.appengine.log.Logger;
import com.ralredor.appengine.net.HttpEngine;
import com.ralredor.appengine.net.ResponseParser;
import com.ralredor.appengine.net.ResultCallback;
import com.google.protobuf.Parser;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;

public class HttpHelper {

    /**
     * Created lazily by enqueue and then reused for every fire-and-forget request.
     */
    private static Callback emptyCallback;

    public static void init(Context context, Interceptor dnsInterceptor) {
        // The response cache is 15 MiB (15 * 1024 * 1024 = 15,728,640 bytes) in the directory from
        // getCacheDir. fetchCachedBytes relies on it because it never goes to the network.
        Cache cache = new Cache(new File(getCacheDir(context)), 15L * 1024L * 1024L);
        // network interceptor, application interceptors, cache, connect timeout, read timeout
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(dnsInterceptor)
                .addInterceptor(new NetworkCacheInterceptor(context))
                .addInterceptor(new LoggingInterceptor())
                .cache(cache)
                .connectTimeout(3000L, TimeUnit.MILLISECONDS)
                .readTimeout(5000L, TimeUnit.MILLISECONDS)
                .build();

        // Application interceptors run in the order they were added, so NetworkCacheInterceptor
        // wraps LoggingInterceptor. dnsInterceptor, a network interceptor, runs only for requests
        // that reach the network, never for responses served from the cache.
        HttpEngine.getInstance().setClient(client);
    }

    /**
     * Wraps clazz in a ClassResponseParser so the engine hands the callback a parsed object
     * instead of a raw body.
     */
    public static void enqueueClass(Request request, Class clazz, ResultCallback callback) {

        ResponseParser responseParser = new ClassResponseParser(clazz);
        HttpEngine.getInstance().enqueueWithParser(request, responseParser, callback);
    }

    /**
     * Same as enqueueClass but for protobuf messages, decoded with the given Parser.
     */
    public static void enqueueParser(Request request, Parser parser, ResultCallback callback) {
        ResponseParser responseParser = new ProtobufResponseParser(parser);
        HttpEngine.getInstance().enqueueWithParser(request, responseParser, callback);
    }

    /**
     * For callers that already own a ResponseParser; it is passed to the engine unchanged.
     */
    public static void enqueueConverted(Request request, ResultCallback callback,
                                        ResponseParser<?> parser) {
        HttpEngine.getInstance().enqueueWithParser(request, parser, callback);
    }


    /**
     * Whatever response.body() returns is closed after onResponseSafely, whether it returns or
     * throws. Subclasses must not use it after returning. Exceptions are logged with the thread
     * name and not rethrown.
     */
    public static abstract class SafeCallback implements Callback {

        /**
         * Only Exception is caught, so an Error still propagates, though the finally block still
         * closes the body.
         */
        @Override
        public void onResponse(Call call, Response response) {
            try{
                onResponseSafely(call, response);
            }catch (Exception e){
                Logger.errorWithThrowable("HttpHelper", Thread.currentThread().getName(), e);
            }finally {
                if (response.body() != null)
                    response.body().close();
            }
        }

        public abstract void onResponseSafely(Call call, Response response) throws IOException;
    }

    /**
     * A null callback falls back to enqueue, so the shared no-op SafeCallback still closes the
     * body.
     */
    public static void enqueueWithCallback(Request request, SafeCallback callback) {
        if (callback == null) {
            enqueue(request);
        }
        else {
            HttpEngine.getInstance().enqueue(request, callback);
        }
    }

    /**
     * Fire-and-forget. The no-op callback is created on first use and reused. Being a
     * SafeCallback, it still closes each response's body().
     */
    public static void enqueue(Request request) {
        if (emptyCallback == null) {
            emptyCallback = new SafeCallback() {
                @Override
                public void onResponseSafely(Call call, Response response) {
                    // do nothing
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // do nothing
                }
            };
        }
        HttpEngine.getInstance().enqueue(request, emptyCallback);
    }

    public static void cancelAll() {
        HttpEngine.getInstance().cancelAll();
    }

    /**
     * Blocking read using the FORCE_CACHE setting. It returns null when response.isSuccessful() is false or when
     * gunzipping fails; that IOException is printed, not thrown. The elapsed time is always
     * logged.
     */
    public static byte[] fetchCachedBytes(Context context, String url) throws IOException {
        long start = System.currentTimeMillis();

        // url, gzip header, force-cache control, GET, build
        Request request = new Request.Builder()
                .url(url)
                .header("Accept-Encoding", "gzip,deflate")
                .cacheControl(CacheControl.FORCE_CACHE)
                .get()
                .build();

        // execute blocks the calling thread, and its IOException propagates before the timing log
        // runs. With FORCE_CACHE, a URL not in the cache comes back from OkHttp as an unsuccessful
        // 504 response, not a network call.
        Response response = HttpEngine.getInstance().execute(request);
        byte[] content = null;
        if (response.isSuccessful()) {

            String contentEncoding = response.header("Content-Encoding");
            // Setting Accept-Encoding by hand turns off OkHttp's transparent unzipping, so a gzip
            // body arrives compressed and is inflated below. The match is a case-insensitive
            // substring test, so "GZIP" and "x-gzip" both take the gzip branch.
            if (contentEncoding == null || !contentEncoding.toLowerCase().contains("gzip")) {
                // bytes() reads the whole body and closes it.
                content = response.body().bytes();
            } else {
                BufferedSource responseBody = null;
                try {
                    // GzipSource inflates the raw body stream; closing the buffered wrapper in
                    // finally also closes the body.
                    responseBody = Okio.buffer(new GzipSource(response.body().source()));
                    content = responseBody.readByteArray();
                } catch (IOException e) {
                    // content stays null, so a corrupt gzip body returns null instead of throwing.
                    e.printStackTrace();
                } finally {
                    Util.closeQuietly(responseBody);
                }
            }
        } else if (response.body() != null) {
            // The body is never read on this path, so it is closed here.
            response.body().close();
        }

        long now = System.currentTimeMillis();
        long cost = now - start;
        Logger.info("HttpHelper",  "Read http cache cost : " + cost);
        Logger.debug("HttpHelper", "Cache data : " + content);
        return content;
    }

    /**
     * Package-private and based on internal files storage, giving <filesDir>/httpcache.
     */
    static String getCacheDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "httpcache";
    }
}
