/*
 * Opens HttpURLConnections with shared timeouts and headers, reads text responses, and builds the
 * header maps the app sends. openConnection sends the request once. For a 301, 302 or 303 with an
 * http or https Location, it swaps in an unsent connection to that address. fetchText drives
 * openConnection and reads the body, unzipping gzip when flagged. The header builders gather
 * values from AppInfoHolder, AppSettings, LoginManager, RiskUserManager and the device, passing
 * most of them through urlEncode.
 */
package com.ralredor.tvcore.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.ralredor.appengine.io.IoUtils;
import com.ralredor.c.plugin.PluginManager;
import com.ralredor.tvcore.config.AppSettings;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.riskuser.RiskUserManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpUtils {

    /**
     * 获取conn
     */
    public static HttpURLConnection openConnection(final String url, final String method,
                                                    final Map<String, String> headerMap) throws IOException {
        // Only http and https URLs go on; anything else returns null without opening a connection.
        if (!URLUtil.isNetworkUrl(url)) return null;

        HttpURLConnection conn = null;
        // A null or empty method means GET, and the same method is reused after a redirect.
        String requestMethod = TextUtils.isEmpty(method) ? "GET" : method;
        conn = (HttpURLConnection) new URL(url).openConnection();
        configureConnection(conn, requestMethod, headerMap);
        // getResponseCode sends the request, so this first connection has already been used.
        int code = conn.getResponseCode();
        Log.i("HttpUtils", "HTTP status code: " + code);
        // The built-in redirect following does not cross protocols, so moves such as http to https
        // arrive here as 3xx codes.
        if (code == HttpURLConnection.HTTP_MOVED_TEMP
                || code == HttpURLConnection.HTTP_MOVED_PERM
                || code == HttpURLConnection.HTTP_SEE_OTHER) {
            String location = conn.getHeaderField("Location");
            if (URLUtil.isNetworkUrl(location)) {
                // The Set-Cookie value from the redirect response is resent as the Cookie header
                // of the new request.
                String cookies = conn.getHeaderField("Set-Cookie");
                conn.disconnect();
                // Only one redirect step is taken. The new connection is configured but unsent, so
                // the caller's next call such as getResponseCode sends it.
                conn = (HttpURLConnection) new URL(location).openConnection();
                configureConnection(conn, requestMethod, headerMap);
                if (!TextUtils.isEmpty(cookies))
                    conn.setRequestProperty("Cookie", cookies);
            }
        }
        // Returned either already answered or, after a redirect, unsent; a 3xx without a usable
        // Location comes back as is. The caller must disconnect it.
        return conn;
    }

    private static void configureConnection(HttpURLConnection conn, String method,
                                            Map<String, String> headerMap)
            throws ProtocolException {

        conn.setRequestMethod(method);
        conn.setConnectTimeout(5000); // 5秒连接超时时间
        conn.setReadTimeout(10000); // 10秒读取超时时间
        conn.setInstanceFollowRedirects(true);
        if (headerMap != null) {
            for (Map.Entry<String, String> h : headerMap.entrySet())
                conn.addRequestProperty(h.getKey(), h.getValue());
        }
    }

    public static String fetchText(String url, Map<String, String> headerMap) {
        // Bad URLs, non-200 codes and any exception all return the empty string, so a failure
        // looks like an empty body.
        String content = "";
        HttpURLConnection connection = null;
        InputStream in = null;
        ByteArrayOutputStream out = null;

        try {
            connection = openConnection(url, "GET", headerMap);
            if (connection == null) return content;
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                out = new ByteArrayOutputStream();
                String encoding = connection.getHeaderField("Content-Encoding");
                // Content-Encoding is matched by substring, ignoring case, so both "gzip" and
                // "x-gzip" are unzipped.
                if (encoding != null && encoding.toLowerCase().contains("gzip")) {
                    in = new GZIPInputStream(connection.getInputStream());
                } else {
                    in = connection.getInputStream();
                }
                byte[] inBuf = new byte[4096];
                int len;
                // 同时在读取输入流并写入到输出流
                while ((len = in.read(inBuf)) != -1) {
                    out.write(inBuf, 0, len);
                }
                // Bytes become text in the platform default charset, not a charset taken from the
                // response headers.
                content = out.toString();
            } else {
                Log.e("HttpUtils", "http fail reaponse code:" + connection.getResponseCode());
            }
        } catch (Exception e) {
            Log.e("HttpUtils", url, e);
        } finally {
            // Cleanup runs on every path, including the early return for a null connection.
            if (connection != null)
                connection.disconnect();
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(in);
        }
        return content;
    }

    public static Map<String, String> buildCommonHeaders(Context context) {
        Map<String, String> headerMap = new HashMap<>();
        // Fixed client and platform values come first; the version fields are turned into strings
        // but not URL-encoded.
        headerMap.put("User-Agent", "Dsj/Client1.2");
        headerMap.put("generation", context.getPackageName());// 应用包名
        headerMap.put("appVerCode", "" + AppInfoHolder.getAppVersionCode()); // 应用版本号
        headerMap.put("appVerName", "" + AppInfoHolder.getAppVersionName()); // 应用版本名
        headerMap.put("platform", "1");
        // Values that may be empty or hold reserved characters go through urlEncode, which turns
        // empty into the text "null".
        headerMap.put("areaCode", urlEncode(AppSettings.getInstance().getAddressCode()));      // 地区编码
        headerMap.put("countryCode", urlEncode(AppSettings.getInstance().getCountryCode()));    // 国家编码
        headerMap.put("cityCode", urlEncode(AppSettings.getInstance().getCityCode())); // 城市编码
        headerMap.put("ethMac", urlEncode("" + NetworkUtils.getEthMac()));                 // 以太网Mac地址
        headerMap.put("hwMac", urlEncode("" + NetworkUtils.getWifiMac(context)));          // 硬件Mac地址
        headerMap.put("hwBrand", urlEncode(Build.BRAND));        // 机型品牌
        headerMap.put("hwModel", urlEncode(Build.MODEL));        // 机型
        // userid and authorization are stored as returned, without encoding, and may be null.
        headerMap.put("userid", LoginManager.getInstance().getUserId());    // 用户Id
        headerMap.put("authorization", LoginManager.getInstance().getAuthorization()); // Auth 授权Token
        headerMap.put("ispId", urlEncode(PluginManager.getISPId()));                  // 运营商code
        headerMap.put("appid", urlEncode("" + AppInfoHolder.getAppId()));  // AppId
        headerMap.put("uuid", urlEncode(RiskUserManager.getInstance(context).getUuid())); // UUID
        headerMap.put("routerMac", urlEncode(RiskUserManager.getInstance(context).getBssid())); // 路由器Mac地址
        headerMap.put("marketChannelName", urlEncode("" + AppInfoHolder.getMarketChannelName()));  // 市场渠道名称
        // The locale's toString form, for example zh_CN, is encoded like the other values.
        headerMap.put("language", urlEncode(context.getResources().getConfiguration().locale.toString()));
        return headerMap;
    }

    public static Map<String, String> buildUserHeaders(Context context) {
        // A smaller set: login identity plus app id, uuid, router MAC and market channel, without
        // device model or region.
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("userid", LoginManager.getInstance().getUserId()); //用户Id
        headerMap.put("authorization", LoginManager.getInstance().getAuthorization()); // 授权Token
        headerMap.put("appid", urlEncode("" + AppInfoHolder.getAppId()));  // AppId
        headerMap.put("uuid", urlEncode(RiskUserManager.getInstance(context).getUuid())); // UUID
        headerMap.put("routerMac", urlEncode(RiskUserManager.getInstance(context).getBssid())); // 路由器Mac地址
        headerMap.put("marketChannelName", urlEncode("" + AppInfoHolder.getMarketChannelName()));  // 市场渠道名称
        return headerMap;
    }

    public static Map<String, String> buildDeviceHeaders(Context context) {
        // Only the app id, market channel and uuid, with no login data.
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("appid", "" + urlEncode(AppInfoHolder.getAppId()));  // AppId
        headerMap.put("marketChannelName", urlEncode("" + AppInfoHolder.getMarketChannelName()));  // 市场渠道名称
        headerMap.put("uuid", urlEncode(RiskUserManager.getInstance(context).getUuid())); // UUID
        return headerMap;
    }

    public static String urlEncode(String s) {
        // Null or empty input yields the four-letter string "null", and so does the UTF-8 failure
        // path.
        if (TextUtils.isEmpty(s)) return "null";

        try {
            // Form-style encoding: "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "null";
    }
}
