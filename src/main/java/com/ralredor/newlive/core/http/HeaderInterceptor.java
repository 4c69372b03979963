/*
 * Rewrites each outgoing request so it carries the common header map built from the stored
 * context, then strips the Vary header from the response before handing it back up the chain.
 */
package com.ralredor.newlive.core.http;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import android.content.Context;

import com.ralredor.tvcore.util.HttpUtils;

import java.io.IOException;
import java.util.Map;

/**
 * Adds the common headers to every request and removes the "Vary" header from the response.
 */
public class HeaderInterceptor implements Interceptor {

    private Context context;

    public HeaderInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder request = chain.request().newBuilder();
        Map<String, String> headers = HttpUtils.buildCommonHeaders(context);
        if (headers != null && headers.size() > 0) {
            for (String name : headers.keySet()) {
                // header() replaces any existing header of the same name, and the + "" turns a
                // null value into the text "null".
                request.header(name, headers.get(name) + "");
            }
        }
        Response httpResponse = chain.proceed(request.build());
        return httpResponse.newBuilder().removeHeader("Vary").build();
    }
}
