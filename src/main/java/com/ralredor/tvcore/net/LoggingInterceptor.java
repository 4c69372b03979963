/*
 * Application interceptor that logs each request's URL and headers, passes it down the chain, then
 * logs the response URL, the elapsed time and the headers.
 */
package com.ralredor.tvcore.net;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import com.ralredor.appengine.log.Logger;

import java.io.IOException;

class LoggingInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        long t1 = System.nanoTime();
        Logger.debug("NetLog", String.format("Sending request %s on %s%n%s",
                request.url(), chain.connection(), request.headers()));


        Response response = chain.proceed(request);

        long t2 = System.nanoTime();
        // The nanosecond difference divided by 1e6 gives milliseconds with one decimal, e.g.
        // 12,345,678 ns prints as 12.3ms. The response URL can differ from the request URL after
        // redirects.
        Logger.debug("NetLog", String.format("Received response for %s in %.1fms%n%s",
                response.request().url(), (t2 - t1) / 1e6d, response.headers()));
        return response;
    }
}
