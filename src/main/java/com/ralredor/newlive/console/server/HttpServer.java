package com.ralredor.newlive.console.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import fi.iki.elonen.NanoHTTPD;

/**
 * Console HTTP server on NanoHTTPD: each request is handed to respond() as a Request with its path.
 */
public abstract class HttpServer extends NanoHTTPD {

    public HttpServer(int port) {
        super(port);
    }

    /**
     * Binds on all interfaces and serves on NanoHTTPD's own thread; a running server is left as it is.
     */
    public void startServer() throws IOException {
        if (!isAlive()) {
            start();
        }
    }

    public abstract Response respond(Request request);

    @Override
    public Response serve(IHTTPSession session) {
        return respond(new Request(session));
    }

    public static Response newResponse(Response.Status status, String mimeType, String body) {
        byte[] bytes = body.getBytes(Charset.forName("UTF-8"));
        return new Response(status, mimeType + "; charset=UTF-8", new ByteArrayInputStream(bytes), bytes.length);
    }

    public static Response textResponse(String body) {
        return newResponse(Response.Status.OK, MIME_PLAINTEXT, body);
    }

    public static class Request {
        private final IHTTPSession session;

        Request(IHTTPSession session) {
            this.session = session;
        }

        /**
         * The URI path without the query string.
         */
        public String getPath() {
            return session.getUri();
        }
    }

    public static class Response extends NanoHTTPD.Response {
        protected Response(IStatus status, String mimeType, InputStream data, long totalBytes) {
            super(status, mimeType, data, totalBytes);
        }
    }
}
