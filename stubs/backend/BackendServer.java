package backend;

import com.google.protobuf.TextFormat;
import com.ralredor.tvcore.model.ChannelGroupOuterClass;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the app's backend servers (the *.tvapp.example hosts), which can't be had here: a
 * small HTTP server on 127.0.0.1 that answers the endpoints the app calls from the data files of
 * one folder, given at start.
 * <ul>
 * <li>{@code /api/v8/apiConfig}: {@code apiConfig.json}, its endpoint urls that start with "/"
 * made absolute on this server, so every endpoint key points here.</li>
 * <li>{@code /api/v3/channels}: {@code channels.textproto} (a ChannelGroup Response in protobuf
 * text format) sent as the binary protobuf the app parses.</li>
 * <li>{@code /api/pay/documents}: {@code api/pay/documents/<document>.json} for the document the
 * request body names.</li>
 * <li>any other path: the data file of that path with ".json" added, if there is one; else 404.</li>
 * </ul>
 */
public class BackendServer extends NanoHTTPD {
    /** The document a /api/pay/documents request asks for: {"document":"playConfig"}. */
    private static final Pattern DOCUMENT = Pattern.compile("\"document\"\\s*:\\s*\"([A-Za-z0-9_]+)\"");
    private final File dataDir;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private BackendServer(File dataDir) {
        super("127.0.0.1", 0);
        this.dataDir = dataDir;
    }

    public static BackendServer start(File dataDir) throws IOException {
        BackendServer server = new BackendServer(dataDir);
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return server;
    }

    public String getHostPort() {
        return "127.0.0.1:" + getListeningPort();
    }

    /** The requests served so far, as "METHOD /path?query". */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri();
        requests.add(session.getMethod() + " " + path
                + (session.getQueryParameterString() == null ? "" : "?" + session.getQueryParameterString()));
        try {
            Map<String, String> body = new HashMap<>();
            if (Method.POST.equals(session.getMethod()) || Method.PUT.equals(session.getMethod())) {
                session.parseBody(body);
            }
            if ("/api/v3/channels".equals(path)) {
                return channels();
            }
            File file = new File(dataDir, path.substring(1) + ".json");
            Matcher document = DOCUMENT.matcher(String.valueOf(body.get("postData")));
            if ("/api/pay/documents".equals(path) && document.find()) {
                file = new File(dataDir, path.substring(1) + "/" + document.group(1) + ".json");
            }
            if ("/api/v8/apiConfig".equals(path)) {
                file = new File(dataDir, "apiConfig.json");
            }
            if (!file.isFile()) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found: " + path);
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", withOwnUrls(read(file)));
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    private Response channels() throws IOException {
        ChannelGroupOuterClass.Response.Builder builder = ChannelGroupOuterClass.Response.newBuilder();
        TextFormat.merge(read(new File(dataDir, "channels.textproto")), builder);
        byte[] bytes = builder.build().toByteArray();
        return newFixedLengthResponse(Response.Status.OK, "application/x-protobuf",
                new ByteArrayInputStream(bytes), bytes.length);
    }

    /** Urls given as paths ("/api/...") point at this server. */
    private String withOwnUrls(String json) {
        return json.replaceAll("(\"[A-Za-z]*[uU]rl\"\\s*:\\s*\")/", "$1http://" + getHostPort().replace("$", "\\$") + "/");
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
