/*
 * Serves console web files from classpath resources under /assets. It maps the bare console path
 * to its index page and picks a MIME type from the file name.
 */
package com.ralredor.newlive.console.server.handler;

import android.util.Log;

import com.ralredor.newlive.console.server.ConsoleServer;
import com.ralredor.newlive.console.server.HttpServer;
import com.ralredor.newlive.console.server.HttpServer.Request;
import com.ralredor.newlive.console.server.HttpServer.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StaticFileHandler extends BaseHandler {
    @Override
    protected Response respond(Request request) {
        String path = request.getPath();
        if ("/console".equals(path) || "/console/".equals(path)) {
            path = "/console/index.html";
        }
        // Resources are read as lines of text, so only text files such as pages, scripts and
        // stylesheets come through intact.
        String html = readAsset(path);
        if (html == null) {
            // A missing resource yields the same plain 404 body, and the outer handle still adds
            // the CORS header.
            return new NotFoundHandler().respond(request);
        }
        String mimeType = "text/html";
        // The tests use contains in this order, so /a.html.js is sent as text/html. Any other path
        // keeps the text/html default.
        if (path.contains(".html")) {
            mimeType = "text/html";
        } else if (path.contains(".css")) {
            mimeType = "text/css";
        } else if (path.contains(".js")) {
            mimeType = "application/javascript";
        }
        return HttpServer.newResponse(Response.Status.OK, mimeType, html);
    }

    private String readAsset(String filename) {
        InputStream inputStream = ConsoleServer.class.getResourceAsStream("/assets" + filename);
        if (inputStream == null) {
            return null;
        }
        // Decoded with the platform default charset. Every line is rejoined with '\n', so the last
        // line gains one even if the file lacked it.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append('\n');
            }
        } catch (IOException e) {
            Log.e("WebHandler", "", e);
            return null;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                Log.e("WebHandler", "", e);
            }
        }
        return stringBuilder.toString();
    }
}
