package com.ralredor.tvcore.net;

import a.s;
import a.x;
import a.z;

import com.ralredor.appengine.log.Logger;

import java.io.IOException;

/**
 * Logs before and after passing the request on, and returns the response unchanged. Elapsed time
 * comes from nanoTime, e.g. 12,345,678 ns / 1e6 = "12.3ms".
 */
class LoggingInterceptor implements s {
    @Override
    public z a(s.a_2 chain) throws IOException {
        x request = chain.a();

        long t1 = System.nanoTime();
        Logger.debug("NetLog", String.format("Sending request %s on %s%n%s",
                request.a(), chain.b(), request.c()));


        z response = chain.a(request);

        long t2 = System.nanoTime();
        Logger.debug("NetLog", String.format("Received response for %s in %.1fms%n%s",
                response.a().a(), (t2 - t1) / 1e6d, response.g()));
        return response;
    }
}
