package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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
 * <li>{@code /api/update/new_version}: the app version of {@code update/new_version.json} as the
 * data of the first action, with the size and md5 of the file its "url" names, when it is newer
 * than the version name the request's appVerName header gives (else errcode 1).</li>
 * <li>{@code /api/v1/plugin?module=<module>}: {@code plugin/<module>.json} as data, with the md5 of
 * the file its "fileUrl" names (errCode 1 when there is no such file).</li>
 * <li>a path naming a file of the folder, e.g. {@code /share/123456.txt}: that file as it is.</li>
 * <li>{@code /api/v1/user/favorite/{add,sync,del,get}}: the favourites of the user the "userid"
 * header names, kept while the server runs (add ?channelId=&channelName=, sync a JSON array of
 * {channelId, channelName}, del ?channelIds=a,b, ; get answers {errcode:0, data:[...]}).</li>
 * <li>any other path: the data file of that path with ".json" added, if there is one; else 404.</li>
 * </ul>
 */
public class BackendServer extends NanoHTTPD {
    /** The document a /api/pay/documents request asks for: {"document":"playConfig"}. */
    private static final Pattern DOCUMENT = Pattern.compile("\"document\"\\s*:\\s*\"([A-Za-z0-9_]+)\"");
    private final File dataDir;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** userid → channel id → channel name, in the order added. */
    private final Map<String, Map<String, String>> favorites = new HashMap<>();
    private final AccountRoutes accounts;
    private final ProgramRoutes programs;

    private BackendServer(File dataDir) {
        super("127.0.0.1", 0);
        this.dataDir = dataDir;
        this.accounts = new AccountRoutes(dataDir);
        this.programs = new ProgramRoutes(dataDir);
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
            if ("/api/v1/program".equals(path)) {
                return programs.program(session.getParms().get("channelId"), session.getParms().get("date"));
            }
            Response account = accounts.serve(path, session, getHostPort());
            if (account != null) {
                return account;
            }
            if (path.startsWith("/api/v1/user/favorite/")) {
                return favorite(path.substring("/api/v1/user/favorite/".length()), session, body.get("postData"));
            }
            if ("/api/v2/channelShared".equals(path)) {
                return channelShared(session.getParms().get("code"));
            }
            if ("/api/v1/shin".equals(path)) {
                return shin();
            }
            if ("/api/update/new_version".equals(path)) {
                return newVersion(session.getHeaders().get("appvername"));
            }
            if ("/api/v1/plugin".equals(path)) {
                return plugin(session.getParms().get("module"));
            }
            File raw = new File(dataDir, path.substring(1));
            if (raw.isFile()) {
                // As bytes, so a downloaded apk or jar keeps its md5.
                byte[] bytes = Files.readAllBytes(raw.toPath());
                return newFixedLengthResponse(Response.Status.OK, "text/plain; charset=UTF-8",
                        new ByteArrayInputStream(bytes), bytes.length);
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

    private Response newVersion(String appVersionName) throws IOException {
        File file = new File(dataDir, "update/new_version.json");
        String json = "{\"errcode\":1}";
        if (file.isFile()) {
            JsonObject data = JsonParser.parseString(read(file)).getAsJsonObject();
            String version = data.has("version") ? data.get("version").getAsString() : "";
            if (compareVersions(version, appVersionName == null ? "" : appVersionName) > 0) {
                File apk = fileOfUrl(data.get("url"));
                if (apk != null) {
                    byte[] content = Files.readAllBytes(apk.toPath());
                    data.addProperty("fileSize", content.length);
                    data.addProperty("fileMd5", md5(content));
                }
                JsonObject action = new JsonObject();
                action.addProperty("version", String.valueOf(file.lastModified()));
                action.add("data", data);
                JsonArray actions = new JsonArray();
                actions.add(action);
                JsonObject response = new JsonObject();
                response.addProperty("errcode", 0);
                response.add("actions", actions);
                json = response.toString();
            }
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", withOwnUrls(json));
    }

    private Response plugin(String module) throws IOException {
        File file = new File(dataDir, "plugin/" + module + ".json");
        String json = "{\"errCode\":1}";
        if (module != null && module.matches("[A-Za-z0-9_]+") && file.isFile()) {
            JsonObject data = JsonParser.parseString(read(file)).getAsJsonObject();
            File plugin = fileOfUrl(data.get("fileUrl"));
            if (plugin != null) {
                data.addProperty("fileMd5", md5(Files.readAllBytes(plugin.toPath())));
            }
            JsonObject response = new JsonObject();
            response.addProperty("errCode", 0);
            response.add("data", data);
            json = response.toString();
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", withOwnUrls(json));
    }

    /** The data file a url given as a path ("/update/app.apk") names, or null. */
    private File fileOfUrl(JsonElement url) {
        if (url == null || !url.getAsString().startsWith("/")) {
            return null;
        }
        File file = new File(dataDir, url.getAsString().substring(1));
        return file.isFile() ? file : null;
    }

    /** Compares dotted version names part by part as numbers: "1.8.10" is newer than "1.8.7". */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? number(pa[i]) : 0;
            int y = i < pb.length ? number(pb[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static int number(String part) {
        return part.matches("[0-9]+") ? Integer.parseInt(part) : 0;
    }

    private static String md5(byte[] content) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized Response favorite(String action, IHTTPSession session, String postData) {
        Map<String, String> mine = favorites.get(session.getHeaders().get("userid"));
        if (mine == null) {
            mine = new LinkedHashMap<>();
            favorites.put(session.getHeaders().get("userid"), mine);
        }
        Map<String, List<String>> query = session.getParameters();
        if ("add".equals(action)) {
            mine.put(query.get("channelId").get(0), query.get("channelName").get(0));
        } else if ("sync".equals(action)) {
            List<Map<String, String>> infos = new Gson().fromJson(postData, new TypeToken<List<Map<String, String>>>() {
            }.getType());
            for (Map<String, String> info : infos) {
                mine.put(info.get("channelId"), info.get("channelName"));
            }
        } else if ("del".equals(action)) {
            for (String id : query.get("channelIds").get(0).split(",")) {
                mine.remove(id);
            }
        } else if ("get".equals(action)) {
            List<Map<String, String>> data = new ArrayList<>();
            for (Map.Entry<String, String> entry : mine.entrySet()) {
                Map<String, String> info = new LinkedHashMap<>();
                info.put("channelId", entry.getKey());
                info.put("channelName", entry.getValue());
                data.add(info);
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8",
                    "{\"errcode\":0,\"data\":" + new Gson().toJson(data) + "}");
        } else {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found: " + action);
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", "{\"errcode\":0}");
    }

    /** Urls given as paths ("/api/...") point at this server. */
    private String withOwnUrls(String json) {
        return json.replaceAll("(\"[A-Za-z]*[uU]rl\"\\s*:\\s*\")/", "$1http://" + getHostPort().replace("$", "\\$") + "/");
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
