package com.ralredor.tvcore.net;

import a.a.c_2;
import a.c;
import a.d;
import a.e;
import a.f;
import a.s;
import a.u;
import a.x;
import a.z;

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

/**
 * Static helpers around HttpEngine. init installs the client that the enqueue and execute calls
 * below hand their requests to.
 */
public class HttpHelper {

    private static f emptyCallback;

    public static void init(Context context, s dnsInterceptor) {
        // The size argument is 15 * 1024 * 1024 = 15,728,640 bytes, and the directory comes from
        // getCacheDir.
        c cache = new c(new File(getCacheDir(context)), 15L * 1024L * 1024L);
        // network interceptor, application interceptors, cache, connect timeout, read timeout
        u client = new u.a_2()
                .b(dnsInterceptor)
                .a(new NetworkCacheInterceptor(context))
                .a(new LoggingInterceptor())
                .a(cache)
                .a(3000L, TimeUnit.MILLISECONDS)
                .b(5000L, TimeUnit.MILLISECONDS)
                .a();

        HttpEngine.getInstance().setClient(client);
    }

    public static void enqueueClass(x request, Class clazz, ResultCallback callback) {

        ResponseParser responseParser = new ClassResponseParser(clazz);
        HttpEngine.getInstance().enqueueWithParser(request, responseParser, callback);
    }

    public static void enqueueParser(x request, Parser parser, ResultCallback callback) {
        ResponseParser responseParser = new ProtobufResponseParser(parser);
        HttpEngine.getInstance().enqueueWithParser(request, responseParser, callback);
    }

    public static void enqueueConverted(x request, ResultCallback callback,
                                        ResponseParser<?> parser) {
        HttpEngine.getInstance().enqueueWithParser(request, parser, callback);
    }


    /**
     * Whatever response.h() returns is closed after onResponseSafely, whether it returns or
     * throws. Subclasses must not use it after returning. Exceptions are logged with the thread
     * name and not rethrown.
     */
    public static abstract class SafeCallback implements f {

        @Override
        public void onResponse(e call, z response) {
            try{
                onResponseSafely(call, response);
            }catch (Exception e){
                Logger.errorWithThrowable("HttpHelper", Thread.currentThread().getName(), e);
            }finally {
                if (response.h() != null)
                    response.h().close();
            }
        }

        public abstract void onResponseSafely(e call, z response);
    }

    public static void enqueueWithCallback(x request, SafeCallback callback) {
        // A null callback still sends the request, and its result is discarded through the shared
        // no-op callback.
        if (callback == null) {
            enqueue(request);
        }
        else {
            HttpEngine.getInstance().enqueue(request, callback);
        }
    }

    /**
     * Fire-and-forget. The no-op callback is created on first use and reused. Being a
     * SafeCallback, it still closes each response's h().
     */
    public static void enqueue(x request) {
        if (emptyCallback == null) {
            emptyCallback = new SafeCallback() {
                @Override
                public void onResponseSafely(e call, z response) {
                    // do nothing
                }

                @Override
                public void onFailure(e call, IOException e) {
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
     * Blocking read using the d.b setting. It returns null when response.d() is false or when
     * gunzipping fails; that IOException is printed, not thrown. The elapsed time is always
     * logged.
     */
    public static byte[] fetchCachedBytes(Context context, String url) throws IOException {
        long start = System.currentTimeMillis();

        // url, gzip header, force-cache control, GET, build
        x request = new x.a_2()
                .a(url)
                .a("Accept-Encoding", "gzip,deflate")
                .a(d.b)
                .a()
                .b();

        z response = HttpEngine.getInstance().execute(request);
        byte[] content = null;
        if (response.d()) {

            String contentEncoding = response.a("Content-Encoding");
            // The match is case-insensitive and by substring, so "GZIP" or "x-gzip" also takes the
            // inflating branch.
            if (contentEncoding == null || !contentEncoding.toLowerCase().contains("gzip")) {
                content = response.h().e();
            } else {
                BufferedSource responseBody = null;
                try {
                    responseBody = Okio.buffer(new GzipSource(response.h().c()));
                    content = responseBody.readByteArray();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Called in finally so the source is closed on both the success and the
                    // failure path.
                    c_2.a(responseBody);
                }
            }
        }

        long now = System.currentTimeMillis();
        long cost = now - start;
        Logger.info("HttpHelper",  "Read http cache cost : " + cost);
        // This concatenates the array reference, not its bytes.
        Logger.debug("HttpHelper", "Cache data : " + content);
        return content;
    }

    static String getCacheDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "httpcache";
    }
}
