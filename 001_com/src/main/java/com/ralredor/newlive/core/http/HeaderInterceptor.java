package com.ralredor.newlive.core.http;

import a.s;
import a.x;
import a.z;

import android.content.Context;

import com.ralredor.tvcore.util.HttpUtils;

import java.io.IOException;
import java.util.Map;

/**
 * Adds the common headers to every request and removes the "Vary" header from the response.
 */
public class HeaderInterceptor implements s {

    private Context context;

    public HeaderInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public z a(s.a_2 chain) throws IOException {
        x.a_2 request = chain.a().f();
        Map<String, String> headers = HttpUtils.getHeaders(context);
        // A null or empty header map adds nothing and the request goes out unchanged.
        if (headers != null && headers.size() > 0) {
            for (String name : headers.keySet()) {
                // Appending "" turns a null header value into the text "null", so no null is ever
                // passed as a value.
                request.a(name, headers.get(name) + "");
            }
        }
        z httpResponse = chain.a(request.b());
        return httpResponse.i().b("Vary").a();
    }
}
