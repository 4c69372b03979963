package com.ralredor.http;

import static com.ralredor.tvcore.channel.AppStart.waitFor;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The app-update request: headers sent, body parsed by the request's HttpCallback, errors reported. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpClientTest {

    static class VersionResult extends HttpResult {
        final String version;

        VersionResult(String version) {
            this.version = version;
        }
    }

    @Test
    public void bodyIsParsedAndFailureReported() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean found = exchange.getRequestURI().getPath().equals("/api/update/new_version");
                byte[] body = ("v" + exchange.getRequestHeaders().getFirst("appid")).getBytes("UTF-8");
                exchange.sendResponseHeaders(found ? 200 : 500, found ? body.length : -1);
                OutputStream out = exchange.getResponseBody();
                if (found) {
                    out.write(body);
                }
                out.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        final List<String> results = new ArrayList<>();
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(HttpResult result) {
                results.add(((VersionResult) result).version);
            }

            @Override
            public void onError(Throwable e) {
                results.add("error " + e.getMessage());
            }
        };
        HttpCallback parser = new HttpCallback() {
            @Override
            public HttpResult parse(String response) {
                return new VersionResult(response);
            }
        };
        try {
            HttpClient client = new HttpClient(RuntimeEnvironment.getApplication());
            client.execute(new HttpRequest.Builder(RuntimeEnvironment.getApplication()).setUrl(base + "/api/update/new_version")
                    .setHeaders(Collections.singletonMap("appid", "7")).setCallback(parser).build(), callback);
            waitFor(() -> results.size() >= 1);
            client.execute(new HttpRequest.Builder(RuntimeEnvironment.getApplication()).setUrl(base + "/gone")
                    .setCallback(parser).build(), callback);
            waitFor(() -> results.size() >= 2);
            assertEquals("v7", results.get(0));
            assertEquals("error http status 500", results.get(1));
        } finally {
            server.stop(0);
        }
    }
}
