/*
 * Fallback handler that answers every request with a plain "404" text body. StaticFileHandler also
 * reuses it for missing assets.
 */
package com.ralredor.newlive.console.server.handler;

import com.ralredor.newlive.console.server.HttpServer;
import com.ralredor.newlive.console.server.HttpServer.Request;
import com.ralredor.newlive.console.server.HttpServer.Response;

public class NotFoundHandler extends BaseHandler {
    @Override
    protected Response respond(Request request) {
        return HttpServer.textResponse("404");
    }
}
