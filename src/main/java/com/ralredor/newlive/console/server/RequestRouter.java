/*
 * Maps a request path to a new handler by testing prefixes and suffixes in a fixed order. The
 * first match wins, and any path that matches nothing goes to the 404 handler.
 */
package com.ralredor.newlive.console.server;

import com.ralredor.newlive.console.server.handler.AppInfoHandler;
import com.ralredor.newlive.console.server.handler.BaseHandler;
import com.ralredor.newlive.console.server.handler.ControlHandler;
import com.ralredor.newlive.console.server.handler.DeviceInfoHandler;
import com.ralredor.newlive.console.server.handler.LogHandler;
import com.ralredor.newlive.console.server.handler.NetworkInfoHandler;
import com.ralredor.newlive.console.server.handler.NotFoundHandler;
import com.ralredor.newlive.console.server.handler.StaticFileHandler;

public class RequestRouter {
    /**
     * Expects a non-null path. Order matters: the static-file test runs first, so a path such as
     * /api/info/app.js is served as a file, not as app info.
     */
    public BaseHandler route(String path) {
        BaseHandler handler;
        if (path.startsWith("/console") || path.startsWith("/console/")
                || path.endsWith(".js") || path.endsWith(".css") || path.endsWith(".html")) {
            handler = new StaticFileHandler();
        } else if (path.startsWith("/api/info/app")) {
            handler = new AppInfoHandler();
        } else if (path.startsWith("/api/info/network")) {
            handler = new NetworkInfoHandler();
        } else if (path.startsWith("/api/info/device")) {
            handler = new DeviceInfoHandler();
        } else if (path.startsWith("/api/control/checkNet")) {
            handler = new ControlHandler();
        } else if (path.startsWith("/api/control/updateChannel")) {
            handler = new ControlHandler();
        } else if (path.startsWith("/api/control/updateSpider")) {
            handler = new ControlHandler();
        } else if ("/api/log/crash.log".equals(path)) {
            handler = new LogHandler();
        } else {
            handler = new NotFoundHandler();
        }
        return handler;
    }
}
