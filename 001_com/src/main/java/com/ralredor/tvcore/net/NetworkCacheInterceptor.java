package com.ralredor.tvcore.net;

import a.d;
import a.s;
import a.x;
import a.z;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

/**
 * 网络缓存拦截器，按接口状态和网络状态决定是否强制读取缓存
 */
class NetworkCacheInterceptor implements s {
    private Context context;

    public NetworkCacheInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public z a(s.a_2 chain) throws IOException {
        x request = chain.a();
        String tag = "";
        if (request.e() != null && request.e() instanceof String) {
            tag = (String) request.e();
        }

        x newRequest;
        if (ApiConfig.getInstance().isEndpointDisabled(tag)
                && !tag.equals(ApiEndpoint.API_PLUGIN_UPDATE.getKey())
                && !tag.equals(ApiEndpoint.API_APK_UPDATE.getKey())
                && !tag.equals(ApiEndpoint.API_CHANNELS.getKey())) {
            newRequest = request.f()
                    .a(d.b)
                    .b();
        } else if (!isNetworkAvailable(context)) {
            //无网情况下强制读取缓存数据
            newRequest = request.f()
                    .a(d.b)
                    .b();
        } else if (request.a("Cache-control") == null) {
            //不返回缓存，从服务器强制获取数据
            newRequest = request.f()
                    .a("Cache-control", "public, max-age=" + 0)
                    .b();
        } else {
            //从请求上获取缓存时间
            newRequest = request;
        }

        z response = chain.a(newRequest);
        return response;
    }

    /**
     * 判断网络是否可用
     *
     * @param context 上下文
     * @return 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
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
