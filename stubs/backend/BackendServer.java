package backend;

import com.google.protobuf.TextFormat;
import com.ralredor.newlive.entity.proto.ChannelShare;
import com.ralredor.tvcore.model.ChannelGroupOuterClass;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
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
 * <li>{@code /api/v2/channelShared?code=<code>}: the share-code lookup as a ChannelShare
 * protobuf, pointing at {@code share/<code>.txt} with its size and md5 (err_code 1 when there is
 * no such file).</li>
 * <li>{@code /api/v1/shin}: the inject list {@code inject.txt}, its url, size and md5 as the data
 * of the first action (errcode 1 when there is no such file).</li>
 * <li>a path naming a file of the folder, e.g. {@code /share/123456.txt}: that file as it is.</li>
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
            if ("/api/v2/channelShared".equals(path)) {
                return channelShared(session.getParms().get("code"));
            }
            if ("/api/v1/shin".equals(path)) {
                return shin();
            }
            File raw = new File(dataDir, path.substring(1));
            if (raw.isFile()) {
                return newFixedLengthResponse(Response.Status.OK, "text/plain; charset=UTF-8", read(raw));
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

    private Response channelShared(String code) throws IOException {
        ChannelShare.ChannelShareCodeResponse.Builder builder = ChannelShare.ChannelShareCodeResponse.newBuilder();
        File file = new File(dataDir, "share/" + code + ".txt");
        if (code != null && code.matches("[0-9]+") && file.isFile()) {
            byte[] content = Files.readAllBytes(file.toPath());
            builder.setData(ChannelShare.ChannelShareCodeDto.newBuilder()
                    .setFileUrl("http://" + getHostPort() + "/share/" + code + ".txt")
                    .setFileSize(content.length)
                    .setFileMd5(md5(content)));
        } else {
            builder.setErrCode(1);
        }
        byte[] bytes = builder.build().toByteArray();
        return newFixedLengthResponse(Response.Status.OK, "application/x-protobuf",
                new ByteArrayInputStream(bytes), bytes.length);
    }

    private Response shin() throws IOException {
        File file = new File(dataDir, "inject.txt");
        String json = "{\"errcode\":1}";
        if (file.isFile()) {
            byte[] content = Files.readAllBytes(file.toPath());
            json = "{\"errcode\":0,\"actions\":[{\"version\":\"" + file.lastModified()
                    + "\",\"data\":{\"fileUrl\":\"/inject.txt\",\"fileSize\":" + content.length
                    + ",\"fileMd5\":\"" + md5(content) + "\"}}]}";
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", withOwnUrls(json));
    }

    private static String md5(byte[] content) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Urls given as paths ("/api/...") point at this server. */
    private String withOwnUrls(String json) {
        return json.replaceAll("(\"[A-Za-z]*[uU]rl\"\\s*:\\s*\")/", "$1http://" + getHostPort().replace("$", "\\$") + "/");
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
