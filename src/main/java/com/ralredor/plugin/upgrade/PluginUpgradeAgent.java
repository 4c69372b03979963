/*
 * Checks a remote plugin service for newer versions of named plugin modules and installs the
 * chosen binary into app-private storage. checkUpgrade compares the version bundled in assets with
 * the installed one, queries the service with the higher of the two, and then keeps the current
 * file, extracts the bundled copy, or downloads and MD5-checks a new one. Network calls go through
 * requestPluginInfo, which retries with a substitute host or a backup URL, and each outcome is
 * reported through one UpgradeResult. Jar plugins carry their version in their manifest, while .so
 * plugins have it recorded in SharedPreferences after each successful install.
 */
package com.ralredor.plugin.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.ralredor.appengine.io.IoUtils;
import com.ralredor.appengine.util.FileDigestUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Des 插件升级代理
 */
public class PluginUpgradeAgent {

    private static final String TAG = "PluginUpgradeAgent";
    /**
     * Formatted with the module name and then the requested version code; checkUpgrade appends the
     * app version, time and signature parameters after it.
     */
    private static String apiUrl = "http://api.plugins.example/api/v1/plugin?module=%s&verCode=%s";
    /**
     * Takes only the module name; requestPluginInfo switches to it after a failed request.
     */
    private static String backupUrl = "http://cdn.plugins.example//assets/plugin/%s.json";
    /**
     * Created eagerly at class load, so getInstance never returns null and all callers share the
     * URLs and headers set by configure.
     */
    private static PluginUpgradeAgent instance = new PluginUpgradeAgent();

    /**
     * Applied to every request set up by setupConnection; null means no extra headers are added.
     */
    private Map<String, String> extraHeaders;

    private PluginUpgradeAgent() {
    }

    public static PluginUpgradeAgent getInstance() {
        return instance;
    }

    /**
     * A URL that is not http or https leaves the current one in place, but the header map is
     * replaced unconditionally, so passing null drops earlier headers.
     */
    public void configure(String apiUrl, String backupUrl, Map<String, String> headers) {
        if (URLUtil.isNetworkUrl(apiUrl)) {
            this.apiUrl = apiUrl;
        }
        if (URLUtil.isNetworkUrl(backupUrl)) {
            this.backupUrl = backupUrl;
        }
        this.extraHeaders = headers;
    }

    public UpgradeResult checkUpgrade(Context context, String module) {
        // Starts as UnKnownError; each branch below sets its own status, unless requestPluginInfo
        // has already set CheckFailed.
        UpgradeResult result = new UpgradeResult(UpgradeResult.UpgradeStatus.UnKnownError);
        result.setModule(module);
        int builtInVersion = getBuiltInVersion(context, module);
        int currentVersion = getCurrentVersion(context, module);
        // The request carries the higher of the two; for example built-in 3 and installed 2
        // request version 3.
        int requestVersion = Math.max(builtInVersion, currentVersion);
        Log.i(TAG, "module: " + module + ", built in version: " + builtInVersion +
                ", now using version: " + currentVersion + ", request version: " + requestVersion);

        long ms = System.currentTimeMillis();
        long time = ms / 1000;
        String appVersion = "1.0";
        // The signature is the MD5 of the seconds value, module name and app version joined as one
        // string; time 100, module "epg" and "1.0" hash the text "100epg1.0".
        String signature = FileDigestUtils.md5(time + module + appVersion);
        String url = String.format(apiUrl, module, requestVersion)
                + "&aver=" + appVersion + "&tm=" + time + "&sign=" + signature;
        PluginInfo info = requestPluginInfo(context, module, url, result);
        // CheckFailed means no answer could be obtained, so the installed file is left as it is
        // and that status is returned.
        if (result.getStatus() != UpgradeResult.UpgradeStatus.CheckFailed) {
            if (info != null) {
                int version = info.getVersionCode();
                // With built-in 3 and installed 2, a reply of 2 keeps the current file, 3 extracts
                // the bundled copy, and any other number such as 5 triggers a download.
                if (version == currentVersion) {
                    result.setStatus(UpgradeResult.UpgradeStatus.None);
                } else if (version == builtInVersion) {
                    if (copyFromAssets(context, getPluginFile(context, module), module)) {
                        applyUpgrade(context, module, result, info, version);
                    } else {
                        result.setStatus(UpgradeResult.UpgradeStatus.ExtractFailed);
                    }
                } else {
                    if (downloadPlugin(context, module, info)) {
                        applyUpgrade(context, module, result, info, version);
                    } else {
                        result.setStatus(UpgradeResult.UpgradeStatus.DownloadFailed);
                    }
                }
            } else {
                // A null info here means the service replied with a non-zero errCode; the bundled
                // copy is still installed if it is newer than the installed one.
                if (builtInVersion > currentVersion) {
                    if (copyFromAssets(context, getPluginFile(context, module), module)) {
                        // info is null here, so the result carries no PluginInfo even though the
                        // status becomes Success.
                        applyUpgrade(context, module, result, info, builtInVersion);
                    } else {
                        result.setStatus(UpgradeResult.UpgradeStatus.ExtractFailed);
                    }
                } else {
                    result.setStatus(UpgradeResult.UpgradeStatus.None);
                }
            }
        }
        Log.i(TAG, "module: " + module + ", status: " + result.getStatus() + ", reason: " + result.getReason());
        return result;
    }

    /**
     * Records Success with the service's info; the version is stored only for type 1 (.so)
     * plugins, because getCurrentVersion reads jar versions from the jar's manifest instead.
     */
    private void applyUpgrade(Context context, String module, UpgradeResult result, PluginInfo info, int version) {
        result.setStatus(UpgradeResult.UpgradeStatus.Success);
        result.setPluginInfo(info);
        Log.i(TAG, "module: " + module +", new version: " + version);
        if (getPluginType(module) == 1) {
            saveVersion(context, module, version);
        }
    }

    /**
     * Returns 0 for a null context or empty module, the built-in version when no file is
     * installed, the manifest or saved version by plugin type, and 0 for an installed module of
     * any other type.
     */
    public int getCurrentVersion(Context context, String module) {
        int version = 0;
        if (context != null && !TextUtils.isEmpty(module)) {
            File file = getPluginFile(context, module);
            if (file == null || !file.exists()) {
                version = getBuiltInVersion(context, module);
            } else {
                int pluginType = getPluginType(module);
                if (pluginType == 0) {
                    version = readJarVersion(file);
                } else if (pluginType == 1) {
                    version = getSavedVersion(context, module);
                }
            }
        }
        return version;
    }

    /**
     * Reads the Jar-VersionCode attribute from the manifest's main section; a missing manifest, a
     * missing attribute or a non-numeric value all yield 0.
     */
    private int readJarVersion(File file) {
        int version = 0;
        JarFile jar = null;
        try {
            jar = new JarFile(file);
            Manifest manifest = jar.getManifest();
            Attributes attrs = manifest.getMainAttributes();
            String versionCode = attrs.getValue("Jar-VersionCode");
            version = Integer.parseInt(versionCode);
        } catch (Exception e) {
            // ignore
        } finally {
            if (jar != null) {
                try {
                    jar.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return version;
    }

    /**
     * Keyed by module name in the "plugin_config" preferences; 0 when nothing has been saved.
     */
    private int getSavedVersion(Context context, String module) {
        SharedPreferences sp = context.getSharedPreferences("plugin_config", Context.MODE_PRIVATE);
        return sp.getInt(module, 0);
    }

    private void saveVersion(Context context, String module, int version) {
        SharedPreferences sp = context.getSharedPreferences("plugin_config", Context.MODE_PRIVATE);
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new value for a following getSavedVersion.
        sp.edit().putInt(module, version).apply();
    }

    /**
     * Reads versionCode from assets/<module>/version.json; a missing asset or bad JSON leaves the
     * default of 1.
     */
    public int getBuiltInVersion(Context context, String module) {
        int version = 1;
        try {
            String file = module + "/version.json";
            InputStream is = context.getAssets().open(file);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            JSONObject json = new JSONObject(new String(buffer));
            version = json.getInt("versionCode");
            is.close();
        } catch (Exception e) {
            // ignore
        }
        return version;
    }

    private PluginInfo requestPluginInfo(Context context, String module, String url, UpgradeResult result) {
        // n counts attempts; the loop ends after the third at the latest.
        int n = 0;
        // once set, the retry flag stays set for the following attempts
        boolean shouldRetry = false;
        while (true) {
            n++;
            HttpURLConnection conn = null;
            try {
                conn = openFollowingRedirects(url, extraHeaders);
                int statusCode = conn.getResponseCode();
                if (statusCode == 200) {
                    String contentEncoding = conn.getHeaderField("Content-Encoding");
                    // The body is unzipped only when Content-Encoding mentions gzip, in any letter
                    // case.
                    boolean isGzip = !TextUtils.isEmpty(contentEncoding) && contentEncoding.toLowerCase().contains("gzip");
                    String content = readResponse(conn.getInputStream(), isGzip);
                    // A reply with an errCode other than 0 returns null without retrying;
                    // malformed JSON is handled by the JSONException branch below.
                    return parsePluginInfo(content);
                } else {
                    // Any non-200 status, including a redirect that openFollowingRedirects did not
                    // resolve, falls to the generic branch and moves to the backup URL.
                    throw new Exception("status code: " + statusCode);
                }
            } catch (UnknownHostException e) {
                // The api_domain that CloudConfig keeps (an http URL, or host[:port]) comes before
                // the fixed address.
                String host = context.getSharedPreferences("LIVE_CONFIG", Context.MODE_PRIVATE).getString("api_domain", "");
                if (URLUtil.isNetworkUrl(host)) {
                    host = Uri.parse(host).getAuthority();
                } else if (TextUtils.isEmpty(host)) {
                    host = "203.0.113.10";
                }
                // Plain string replacement swaps every occurrence of the current authority,
                // keeping the rest of the URL.
                url = url.replace(Uri.parse(url).getAuthority(), host);
                shouldRetry = true;
            } catch (JSONException e) {
                Log.e(TAG, "JSONException", e);
                result.setReason(e.getMessage());
            } catch (Exception e) {
                Log.e(TAG, "Exception, will retry backup url", e);
                // With no backup template this branch leaves the retry flag as it was.
                if (!TextUtils.isEmpty(backupUrl)) {
                    url = String.format(backupUrl, module);
                    shouldRetry = true;
                }
                result.setReason(e.getMessage());
            } finally {
                if (conn != null) {
                    try {
                        conn.disconnect();
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }
            // Example: an unknown host on attempt 1 swaps the host, a 500 on attempt 2 moves to
            // the backup URL, and a failure on attempt 3 ends the loop with CheckFailed and null.
            if (!shouldRetry || n >= 3) {
                result.setStatus(UpgradeResult.UpgradeStatus.CheckFailed);
                return null;
            }
        }
    }

    /**
     * getResponseCode sends the request here, so the caller's own call returns the same response.
     * At most one 301, 302 or 303 is followed, and only to an http or https Location; the new
     * request gets the same headers plus the Set-Cookie value sent back as Cookie.
     */
    private HttpURLConnection openFollowingRedirects(String url, Map<String, String> extraHeaders) throws IOException {
        URL requestUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
        setupConnection(conn, extraHeaders);

        // follow redirect
        int statusCode = conn.getResponseCode();
        if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP
                || statusCode == HttpURLConnection.HTTP_MOVED_PERM
                || statusCode == HttpURLConnection.HTTP_SEE_OTHER) {
            String location = conn.getHeaderField("Location");
            if (URLUtil.isNetworkUrl(location)) {
                String cookie = conn.getHeaderField("Set-Cookie");
                conn.disconnect();
                requestUrl = new URL(location);
                conn = (HttpURLConnection) requestUrl.openConnection();
                setupConnection(conn, extraHeaders);
                if (!TextUtils.isEmpty(cookie)) {
                    conn.setRequestProperty("Cookie", cookie);
                }
            }
        }
        return conn;
    }

    /**
     * Extra headers are set after the defaults, so an entry for Accept-Charset replaces the
     * default. Connecting may take 3 s and each read 5 s before timing out.
     */
    private static void setupConnection(HttpURLConnection conn, Map<String, String> extraHeaders) throws ProtocolException {
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Accept-Charset", "UTF-8");
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(5000);
        if (extraHeaders != null && !extraHeaders.isEmpty()) {
            for (Map.Entry<String, String> header : extraHeaders.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
    }

    /**
     * On an IOException returns an empty string, which parsePluginInfo then rejects with a
     * JSONException. toString decodes the bytes with the platform default charset.
     */
    private String readResponse(InputStream is, boolean gzip) {
        InputStream gis = null;
        ByteArrayOutputStream baos = null;
        try {
            if (gzip) {
                gis = new GZIPInputStream(is);
            } else {
                gis = is;
            }
            baos = new ByteArrayOutputStream();
            copyStream(gis, baos);
            return baos.toString();
        } catch (IOException e) {
            Log.e(TAG, "", e);
        } finally {
            IoUtils.closeQuietly(gis);
            IoUtils.closeQuietly(baos);
        }
        return "";
    }

    /**
     * Only errCode 0 builds a PluginInfo, and every data field is required, so one missing key
     * throws JSONException; any other code returns null.
     */
    private PluginInfo parsePluginInfo(String content) throws JSONException {
        PluginInfo info = null;
        JSONObject json = new JSONObject(content);
        int code = json.getInt("errCode");
        if (code == 0) {
            info = new PluginInfo();
            JSONObject data = json.getJSONObject("data");
            String fileUrl = data.getString("fileUrl");
            String fileMd5 = data.getString("fileMd5");
            String fileType = data.getString("fileType");
            String version = data.getString("version");
            int versionCode = data.getInt("verCode");
            info.setFileUrl(fileUrl);
            info.setFileMd5(fileMd5);
            info.setFileType(fileType);
            info.setVersion(version);
            info.setVersionCode(versionCode);
        }
        return info;
    }

    /**
     * When fileType is "gz" the stream is unzipped while saving, so the MD5 is checked against the
     * unpacked bytes. The temporary file in the cache dir is renamed onto the target only after
     * the check passes, and whatever is left of it is deleted afterwards.
     */
    private boolean downloadPlugin(Context context, String module, PluginInfo info) {
        boolean isGzip = "gz".equals(info.getFileType());
        File targetFile = getPluginFile(context, module);
        File file = new File(context.getCacheDir(), module + ".tmp");

        boolean success = downloadFile(info.getFileUrl(), isGzip, file);
        if (success && FileDigestUtils.checkMd5(file, info.getFileMd5())) {
            file.renameTo(targetFile);
        } else {
            success = false;
        }
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        return success;
    }

    /**
     * Type 0 maps to <module>.jar in the private "dex" dir, type 1 to <module>.so in "libs",
     * anything else to a file named after the module in the files dir; "tvcore" gives
     * libs/tvcore.so.
     */
    public File getPluginFile(Context context, String module) {
        File file;
        int type = getPluginType(module);
        if (type == 0) {
            File dir = context.getDir("dex", Context.MODE_PRIVATE);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            file = new File(dir, module + ".jar");
        } else if (type == 1) {
            File dir = context.getDir("libs", Context.MODE_PRIVATE);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            file = new File(dir, module + ".so");
        } else {
            File dir = context.getFilesDir();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            file = new File(dir, module);
        }
        return file;
    }

    // 0=jar, 1=so
    private int getPluginType(String module) {
        // -1 covers empty and unlisted names; such modules have no version record, so
        // getCurrentVersion reports 0 once their file exists.
        if (TextUtils.isEmpty(module)) {
            return -1;
        }
        switch (module) {
            case "plugin":
            case "epg":
            case "pp":
                return 0;
            case "tvcore":
                return 1;
            default:
                return -1;
        }
    }

    /**
     * Returns true only after the whole body has been copied; the parent folder is created first
     * if missing.
     */
    private boolean downloadFile(String url, boolean gzip, File file) {
        boolean success = false;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL requestUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(5000);
            if (gzip) {
                is = new GZIPInputStream(conn.getInputStream());
            } else {
                is = conn.getInputStream();
            }
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(file);
            copyStream(is, fos);
            success = true;
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(fos);
        }
        return success;
    }

    /**
     * Copies assets/<module>/<module> plus .jar or .so by plugin type, so "epg" reads epg/epg.jar.
     * It writes to the same cache temp name that downloadPlugin uses, deleting any leftover first,
     * and then renames it onto dest.
     */
    public boolean copyFromAssets(Context context, File dest, String module) {
        boolean success = false;
        InputStream is = null;
        FileOutputStream fos = null;
        File file = new File(context.getCacheDir(), module + ".tmp");
        if (file.exists()) {
            file.delete();
        }
        try {
            String fileOfAssets = module + "/" + module;
            int type = getPluginType(module);
            if (type == 0) {
                fileOfAssets += ".jar";
            } else if (type == 1) {
                fileOfAssets += ".so";
            }
            is = context.getAssets().open(fileOfAssets);
            fos = new FileOutputStream(file);
            copyStream(is, fos);
            file.renameTo(dest);
            success = true;
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(fos);
        }
        return success;
    }

    /**
     * Copies in 4 KB chunks until end of stream; closing both streams is left to the caller.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

}
