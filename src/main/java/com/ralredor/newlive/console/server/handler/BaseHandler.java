/*
 * Common wrapper for handlers: subclasses build the response, and handle adds an open CORS header
 * or substitutes a fallback.
 */
package com.ralredor.newlive.console.server.handler;

import com.ralredor.newlive.console.server.HttpServer;
import com.ralredor.newlive.console.server.HttpServer.Request;
import com.ralredor.newlive.console.server.HttpServer.Response;

public abstract class BaseHandler {
    protected abstract Response respond(Request session);

    public Response handle(Request request) {
        Response response = respond(request);
        if (response != null) {
            response.addHeader("Access-Control-Allow-Origin", "*");
        } else {
            response = HttpServer.textResponse("500");
        }
        return response;
    }
}
