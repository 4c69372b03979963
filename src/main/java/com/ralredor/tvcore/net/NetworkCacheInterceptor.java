/*
 * An OkHttp interceptor that rewrites each request's cache policy before passing it on, based on
 * the request's endpoint tag and the device's connectivity. It first asks ApiConfig whether the
 * cloud config disabled the tagged endpoint, then checks the network with isNetworkAvailable.
 * Otherwise it sets max-age=0 unless the caller already supplied a Cache-control header.
 */
package com.ralredor.tvcore.net;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

/**
 * 网络缓存拦截器，按接口状态和网络状态决定是否强制读取缓存
 */
class NetworkCacheInterceptor implements Interceptor {
    /**
     * Used only for the connectivity lookup.
     */
    private Context context;

    public NetworkCacheInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String tag = "";
        // A non-String tag leaves the key empty. No endpoint has a stored status under an empty
        // key, so such requests are never treated as disabled.
        if (request.tag() != null && request.tag() instanceof String) {
            tag = (String) request.tag();
        }

        Request newRequest;
        // Disabled endpoints are answered only from cache, and FORCE_CACHE makes OkHttp reply with
        // a 504 when nothing is cached. Plugin update, APK update and channels are exempt and keep
        // going to the network.
        if (ApiConfig.getInstance().isEndpointDisabled(tag)
                && !tag.equals(ApiEndpoint.API_PLUGIN_UPDATE.getKey())
                && !tag.equals(ApiEndpoint.API_APK_UPDATE.getKey())
                && !tag.equals(ApiEndpoint.API_CHANNELS.getKey())) {
            newRequest = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build();
        } else if (!isNetworkAvailable(context)) {
            //无网情况下强制读取缓存数据
            newRequest = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build();
        } else if (request.header("Cache-control") == null) {
            //不返回缓存，从服务器强制获取数据
            newRequest = request.newBuilder()
                    .header("Cache-control", "public, max-age=" + 0)
                    .build();
        } else {
            //从请求上获取缓存时间
            newRequest = request;
        }

        return chain.proceed(newRequest);
    }

    /**
     * 判断网络是否可用
     *
     * @param context 上下文
     * @return 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // Any failure, a null context included, yields false, which makes intercept force the
        // cache.
        boolean result = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                result = (info != null) && info.isAvailable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
