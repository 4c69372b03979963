package com.ralredor.plugin.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ralredor.appengine.util.FileDigestUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** A newer plugin from the plugin API is downloaded and kept only when its MD5 matches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PluginUpgradeAgentTest {

    @Test
    public void newerPluginIsDownloadedOnlyWithMatchingMd5() throws Exception {
        final byte[] jar = "plugin jar v2".getBytes("UTF-8");
        final String[] md5 = {"0123456789abcdef0123456789abcdef"};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = exchange.getRequestURI().getPath().equals("/plugin.jar") ? jar
                        : ("{\"errCode\":0,\"data\":{\"fileUrl\":\"" + base + "/plugin.jar\",\"fileMd5\":\"" + md5[0]
                        + "\",\"fileType\":\"jar\",\"version\":\"2.0\",\"verCode\":2}}").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        PluginUpgradeAgent agent = PluginUpgradeAgent.getInstance();
        try {
            agent.configure(base + "/api/v1/plugin?module=%s&verCode=%s", base + "/assets/plugin/%s.json", null);
            File pluginFile = agent.getPluginFile(context, "plugin");

            // The file's digest is not the one the API gives: nothing is installed.
            assertEquals(UpgradeResult.UpgradeStatus.DownloadFailed, agent.checkUpgrade(context, "plugin").getStatus());
            assertEquals(false, pluginFile.exists());

            md5[0] = FileDigestUtils.md5("plugin jar v2").toUpperCase();
            UpgradeResult result = agent.checkUpgrade(context, "plugin");
            assertEquals(UpgradeResult.UpgradeStatus.Success, result.getStatus());
            assertEquals(2, result.getPluginInfo().getVersionCode());
            assertArrayEquals(jar, Files.readAllBytes(pluginFile.toPath()));
        } finally {
            server.stop(0);
        }
    }
}
