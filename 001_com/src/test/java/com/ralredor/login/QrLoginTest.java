package com.ralredor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** A WeChat QR login against a local sign-in server: ticket, then a poll that a "scan" completes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QrLoginTest {

    @Test
    public void ticketThenPollLogsIn() throws Exception {
        final AtomicInteger polls = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // pollingTime is the poll's timeout in minutes; the caller's interval (1 s) is the pause.
        reply(server, "/qrcode", "{\"errCode\":0,\"data\":{\"pollingTime\":30,\"ticket\":\"t1\",\"url\":\"http://qr/t1\",\"code\":\"c9\"}}", null);
        reply(server, "/login", null, polls);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            LoginManager.getInstance().init(RuntimeEnvironment.getApplication(), "app1");
            ExclusiveLoginManager.getInstance().init(RuntimeEnvironment.getApplication());
            final List<String> events = new ArrayList<>();
            LoginManager.getInstance().requestQrTicket(base + "/qrcode?", "tv", new LoginCallback() {
                @Override
                public void onSuccess(String type, String url) {
                    events.add("qr " + type + " " + url);
                }

                @Override
                public void onFailure() {
                    events.add("qr failed");
                }
            });
            waitFor(events, 1);
            assertEquals("qr tv http://qr/t1", events.get(0));

            LoginManager.getInstance().startQrPolling(base + "/login?", new PollCallback() {
                @Override
                public void onSuccess() {
                    events.add("login");
                }

                @Override
                public void onFailure() {
                    events.add("expired");
                }

                @Override
                public void onCancel() {
                    events.add("failed");
                }
            }, 1);
            // Stopping the exclusive-equity poll leaves the QR login poll running.
            ExclusiveLoginManager.getInstance().stopPolling();
            waitFor(events, 2);

            assertEquals("login", events.get(1));
            assertEquals(2, polls.get());
            assertTrue(LoginManager.getInstance().isLoggedIn());
            assertEquals("u42", LoginManager.getInstance().getUserId());
            assertEquals("auth-x", LoginManager.getInstance().getAuthorization());
        } finally {
            server.stop(0);
        }
    }

    /** A fixed body, or for the poll: pending on the first request, logged in on the next. */
    private static void reply(HttpServer server, String path, final String body, final AtomicInteger polls) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String text = body;
                if (polls != null) {
                    text = polls.incrementAndGet() == 1 ? "{\"errCode\":1}"
                            : "{\"errCode\":0,\"data\":{\"authorization\":\"auth-x\",\"userid\":\"u42\",\"loginTime\":1700000000}}";
                }
                byte[] bytes = text.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
    }

    private static void waitFor(List<String> events, int count) {
        long end = System.currentTimeMillis() + 15000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
