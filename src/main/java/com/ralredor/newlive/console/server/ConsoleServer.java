/*
 * Runs one local HTTP console per process. start picks a free port, builds the single instance
 * under a class lock, and starts it. Each request is then routed by its path to a fresh handler.
 * The context and port stay reachable for handlers through the static getters.
 */
package com.ralredor.newlive.console.server;

import android.content.Context;

import com.ralredor.newlive.console.server.handler.BaseHandler;

import java.io.IOException;
import java.net.Socket;

public class ConsoleServer extends HttpServer {
    /**
     * Volatile so that the unlocked null check in start sees a fully built instance.
     */
    private static volatile ConsoleServer instance;

    private int port;
    private Context context;
    private RequestRouter router;

    private ConsoleServer(Context context, int port) {
        super(port);
        this.port = port;
        this.context = context;
        router = new RequestRouter();
    }

    public static void start(Context context) throws IOException {
        start(context, -1);
    }

    public static void start(Context context, int port) throws IOException {
        if (instance == null) {
            synchronized (ConsoleServer.class) {
                if (instance == null) {
                    // Zero or a negative value means no preference, so 8200 is used. If 8200
                    // already answers locally, the loop tries 8201, and so on.
                    if (port <= 0)
                        port = 8200;
                    // Take the first free port from the requested one upwards
                    while (!isPortFree(port)) {
                        port++;
                    }
                    instance = new ConsoleServer(context, port);
                }
            }
        }

        // Runs on every call, including later ones, which keep the first call's port and context.
        instance.startServer();
    }

    public static Context getContext() {
        return instance != null ? instance.context : null;
    }

    public static int getPort() {
        // Falls back to the default port before start has run.
        return instance != null ? instance.port : 8200;
    }

    @Override
    public Response respond(Request session) {
        BaseHandler handler = router.route(session.getPath());
        return handler.handle(session);
    }

    // A successful local connection means something already listens on the port
    public static boolean isPortFree(int port) {
        try {
            new Socket("127.0.0.1", port).close();
            return false;
        } catch (Throwable t) {
            return true;
        }
    }
}
