package com.ralredor.tvcore.ad.right;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import backend.BackendServer;
import host.AppHost;

/** On the main screen the right ad shows its materials in turn: each one's picture is loaded when it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RightAdRotationTest {
    private BackendServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void materialsShowInTurn() throws Exception {
        // Two login materials (type 1, the kind shown to users who are not logged in), 3 s each.
        File data = Files.createTempDirectory("backend").toFile();
        for (String name : new String[]{"apiConfig.json", "channels.textproto"}) {
            Files.copy(new File("stubs/backend/data", name).toPath(), new File(data, name).toPath());
        }
        new File(data, "api/v4/ad").mkdirs();
        Files.write(new File(data, "api/v4/ad/config.json").toPath(), ("{\"errcode\":0,\"data\":{\"right\":{\"delayTime\":0,"
                + "\"interval\":1000,\"totalCount\":5,\"materials\":["
                + "{\"type\":1,\"bgPicUrl\":\"/ad/right1.png\",\"duration\":3000,\"endTime\":4102444800000},"
                + "{\"type\":1,\"bgPicUrl\":\"/ad/right2.png\",\"duration\":3000,\"endTime\":4102444800000}]}}}")
                .getBytes(StandardCharsets.UTF_8));
        new File(data, "ad").mkdirs();
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP438AAAAQBAYDFKhhdAAAAAElFTkSuQmCC");
        Files.write(new File(data, "ad/right1.png").toPath(), png);
        Files.write(new File(data, "ad/right2.png").toPath(), png);
        server = BackendServer.start(data);

        AppHost host = new AppHost();
        host.start(server.getHostPort());
        for (int i = 0; i < 800 && !(requested("/ad/right1.png") && requested("/ad/right2.png")); i++) {
            host.waitFor(50);
        }

        assertTrue(server.getRequests().toString(), requested("/ad/right1.png"));
        assertTrue(server.getRequests().toString(), requested("/ad/right2.png"));
    }

    private boolean requested(String path) {
        for (String request : server.getRequests()) {
            if (request.startsWith("GET " + path)) {
                return true;
            }
        }
        return false;
    }
}
