package com.ralredor.appengine.net;

import static com.ralredor.tvcore.channel.AppStart.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/** enqueueWithParser hands the parsed body, or the parser's failure, to the callback on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpEngineTest {

    @Test
    public void parsedResultOrParseFailureReachesCallback() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] bytes = exchange.getRequestURI().getPath().substring(1).getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        ResponseParser<Integer> parser = new ResponseParser<Integer>() {
            @Override
            public Integer parse(Response resp) throws IOException, ParseException2 {
                try {
                    return Integer.parseInt(resp.body().string());
                } catch (NumberFormatException e) {
                    throw new ParseException2(e);
                }
            }
        };
        final List<String> results = new ArrayList<>();
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                results.add(Looper.myLooper() == Looper.getMainLooper() ? "main " + result : "other thread");
            }

            @Override
            public void onFailure(Exception e) {
                results.add("failure " + e.getClass().getSimpleName());
            }
        };
        try {
            HttpEngine.getInstance().setClient(null);
            HttpEngine.getInstance().enqueueWithParser(new Request.Builder().url(base + "42").build(), parser, callback);
            waitFor(() -> results.size() >= 1);
            HttpEngine.getInstance().enqueueWithParser(new Request.Builder().url(base + "x").build(), parser, callback);
            waitFor(() -> results.size() >= 2);
            assertEquals("main 42", results.get(0));
            assertEquals("failure ParseException2", results.get(1));
        } finally {
            server.stop(0);
        }
    }
}
