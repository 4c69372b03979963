/*
 * Acts as the static entry point of the spider service: it starts its parts, answers queries about
 * network identity and server time, resolves playable stream URLs and signs request URLs.
 * startService stores the context, initialises config and SDKs, and then starts several threads.
 * One thread runs an IP lookup that fills IspInfo with the clock offset, IP, region, ISP id and
 * ISP code. Other threads run Bootstrapper and the Cde service, and PanDaManSdk starts on the main
 * looper. The IspInfo values later feed the getters, getServerTime and the query parameters that
 * signUrl adds. crawl routes a URL through UrlRouter to a handler and returns a usable URL, JSON
 * text, or an empty string.
 */
package com.belviza.spider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.alibaba.wireless.security.UUIDFactory;
import com.alibaba.wireless.security.jaq.SecuritySign;
import com.belviza.report.ReporterManager;
import com.belviza.sdk.SdkInitializer;
import com.belviza.spider.crawler.JsonCrawlHandler;
import com.belviza.spider.crawler.LetvUrlPrefixes;
import com.belviza.utils.StringUtils;
import com.letv.pp.service.CdeService;
import com.letv.pp.service.LeService;
import com.pandaman.PanDaManSdk;
import com.tvbus.engine.TVBusService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class SpiderAgent {
    private static final String logTag = SpiderAgent.class.getSimpleName();
    /**
     * getContext returns this field and the Cde start thread passes it to LeService. Each
     * startService and crawl call overwrites it, so it holds the context from the most recent of
     * those calls.
     */
    private static Context appContext;

    /**
     * startService runs this Runnable on its own thread. It makes one blocking HTTP GET, derives
     * the clock offset from the response Date header, and passes the body to applyIpInfo. Any
     * Throwable is printed and swallowed, and IspInfo keeps its earlier values.
     */
    private static class IpInfoFetcher implements Runnable {

        @Override
        public void run() {
            HttpURLConnection httpURLConnection = null;
            BufferedReader bufferedReader = null;
            try {
                URL url = new URL("http://ip.taobao.com/service/getIpInfo.php?ip=myip");
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)");
                httpURLConnection.setRequestProperty("Connection", "close");
                // Connecting and reading each give up after 3000 ms, and the resulting exception
                // lands in the catch below.
                httpURLConnection.setConnectTimeout(3000);
                httpURLConnection.setReadTimeout(3000);
                int responseCode = httpURLConnection.getResponseCode();
                // Only 200 and 206 count as success; any other code skips both the time offset and
                // the body.
                if (HttpURLConnection.HTTP_OK == responseCode
                        || HttpURLConnection.HTTP_PARTIAL == responseCode) {
                    long date = httpURLConnection.getDate();
                    // The offset is server time minus local time. If the Date header gives
                    // 1,000,500 ms and the local clock reads 1,000,000 ms, fixTime is 500, and
                    // getServerTime later adds it back to the local clock.
                    long fixTime = date - System.currentTimeMillis();
                    // The same offset goes to both NetUtils and IspInfo, so code that reads either
                    // one sees the value from this lookup.
                    NetUtils.timeOffset = fixTime;
                    IspInfo.setTimeOffset(fixTime);
                    bufferedReader = new BufferedReader(new InputStreamReader(
                            httpURLConnection.getInputStream(), "UTF-8"));
                    String line;
                    StringBuffer sb = new StringBuffer();
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }
                    String info = sb.toString();
                    if (!StringUtils.isEmpty(info)) {
                        // The body is trimmed so that surrounding whitespace never reaches the
                        // JSON parser in applyIpInfo.
                        info = info.trim();
                        applyIpInfo(info);
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            } finally {
                // This block runs on success and on exceptions, and it releases the reader and the
                // connection opened above.
                NetUtils.closeQuietly(bufferedReader);
                if (null != httpURLConnection) {
                    httpURLConnection.disconnect();
                }
            }
        }
    }

    //清除缓存
    private static void clearHttpCache(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("spider_prefs", Context.MODE_PRIVATE);
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 1).versionCode;
        } catch (Exception e) {
        }
        if (versionCode <= 200 && !sharedPreferences.getBoolean("http_cache_clear", false)) {
            File httpCacheDir = context.getFileStreamPath("httpcache");
            if (httpCacheDir.exists()) {
                for (File cacheFile : httpCacheDir.listFiles()) {
                    Log.i(logTag, "Delete cache file : " + cacheFile.getName());
                    if (cacheFile.exists() && cacheFile.isFile()) {
                        cacheFile.delete();
                    }
                }
            }
            sharedPreferences.edit().putBoolean("http_cache_clear", true).apply();
        }
    }

    /**
     * Starts the Cde service on a new thread so that startService does not wait for it. Nothing
     * happens when startArguments is null or when its cdeSwitch is off. An empty packageName or
     * appChannel leaves the current static value in place.
     */
    private static void startCde(final Bundle startArguments) {
        new Thread() {
            @Override
            public void run() {
                if (startArguments != null) {
                    String cdeSwitch = startArguments.getString("cdeSwitch");
                    if ("off".equals(cdeSwitch)) {
                        Log.i(logTag, "Cde is off");
                        return;
                    }
                    String packageName = startArguments.getString("packageName");
                    if (!StringUtils.isEmpty(packageName)) {
                        CdeService.PackageName = packageName;
                    }
                    String appChannel = startArguments.getString("appChannel");
                    if (!StringUtils.isEmpty(appChannel)) {
                        LeService.AppChannel = appChannel;
                    }
                    // appContext is assigned at the top of startService before this thread is
                    // created, so it is already set when this line runs.
                    LeService.setContext(appContext);
                    LeService.getInstance().start();
                }
            }
        }.start();
    }

    /**
     * Clears every key in cdn_download_prefs when the stored clean_tm differs from cleanStamp,
     * including on first run when clean_tm is absent. It then writes the stamp, so later calls
     * change nothing until cleanStamp changes.
     */
    private static void resetCdnPrefs(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("cdn_download_prefs", Context.MODE_PRIVATE);
        String cleanStamp = "20180512";
        if (!cleanStamp.equals(sharedPreferences.getString("clean_tm", ""))) {
            sharedPreferences.edit().clear().putString("clean_tm", cleanStamp).apply();
        }
    }

    //通过后台获取ip的相关信息
    private static void applyIpInfo(String ipInfo) {
        if (!StringUtils.isEmpty(ipInfo)) {
            try {
                // Expects a JSON object with a nested data object. Each of ip, region_id and
                // isp_id goes to IspInfo only when it is present and non-empty, so a partial
                // response updates only the fields it carries. Malformed JSON is printed and
                // ignored.
                JSONObject jsonObject = new JSONObject(ipInfo);
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    if (data.has("ip")) {
                        String ip = data.optString("ip");
                        if (!StringUtils.isEmpty(ip)) {
                            IspInfo.setIp(ip);
                        }
                    }
                    if (data.has("region_id")) {
                        String region_id = data.optString("region_id");
                        if (!StringUtils.isEmpty(region_id)) {
                            IspInfo.setRegionId(region_id);
                        }
                    }
                    if (data.has("isp_id")) {
                        String isp_id = data.optString("isp_id");
                        if (!StringUtils.isEmpty(isp_id)) {
                            IspInfo.setIspId(isp_id);
                        }
                    }
                    // The isp text is checked for fixed substrings in a set order, and the first
                    // match picks the short code. Text that matches none, including an empty
                    // value, becomes unknown, so setIsp is called whenever the isp key exists.
                    if (data.has("isp")) {
                        String isp = data.optString("isp");
                        String ispZh = "";
                        if (isp != null) {
                            if (isp.contains("电信")) {
                                ispZh = "telecom";
                            } else if (isp.contains("联通")) {
                                ispZh = "unicom";
                            } else if (isp.contains("移动")) {
                                ispZh = "mobile";
                            } else if (isp.contains("广电")) {
                                ispZh = "gdbd";
                            } else if (isp.contains("长城") || isp.contains("鹏博士")) {
                                ispZh = "gwbd";
                            } else if (isp.contains("铁通")) {
                                ispZh = "ttbd";
                            } else {
                                ispZh = "unknown";
                            }
                        }
                        if (!StringUtils.isEmpty(ispZh)) {
                            IspInfo.setIsp(ispZh);
                        }
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Bootstrapper.init runs on its own thread, so startService returns without waiting for it.
     */
    private static void startBackgroundInit() {
        new Thread() {
            @Override
            public void run() {
                Bootstrapper.init();
            }
        }.start();
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * appContext is set first because the Cde thread reads it, and ConfigManager is initialised
     * before the other steps. The IP lookup, Bootstrapper and Cde work run on their own threads,
     * so IspInfo fields and the time offset may still be unset when this method returns.
     */
    public static void startService(Context context, Bundle startArguments) {
        appContext = context;
        ConfigManager.init(context);
        resetCdnPrefs(context);

        SdkInitializer.init(context);

        new Thread(new IpInfoFetcher()).start();

        SecuritySign.initParam(context);

        ReporterManager.start(context);

        startBackgroundInit();

        startCde(startArguments);

        // PanDaManSdk is initialised and started on the main thread through its Looper. Any
        // Exception it throws is swallowed, so it never propagates out of startService.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    PanDaManSdk.getInstance().init(context, "YOUR_PANDAMAN_APP_ID");
                    PanDaManSdk.getInstance().start();
                    Log.i(logTag, "Panda man start");
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * LeService and reporting stop on the caller's thread, and PanDaManSdk stops later on the main
     * thread.
     */
    public static void stopService() {
        LeService.getInstance().stop();
        ReporterManager.stop();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    PanDaManSdk.getInstance().stop();
                    Log.i(logTag, "Panda man stop");
                } catch (Exception e) {
                }
            }
        });
    }

    public static void stopPlay(String url) {
        // Both playback engines are stopped, and TVBusService stops whatever url is passed.
        LeService.getInstance().stopPlay(url);
        TVBusService.getInstance().stopPlay();
    }

    public static String getCDEVersion() {
        return LeService.CDEVersion;
    }

    public static long getCDEPort() {
        return LeService.UtpPort;
    }

    public static String getCDEHelpNumber(String countryCode) {
        return LeService.getInstance().getHelpNumber(countryCode);
    }

    public static String getCDEHelpNumberUrl(String number) {
        return LeService.getInstance().getHelpNumberUrl(number);
    }

    public static String getIP() {
        return IspInfo.getIp();
    }

    public static String getISP() {
        return IspInfo.getIsp();
    }

    public static String getRegionID() {
        return IspInfo.getRegionId();
    }

    public static String getISPId() {
        return IspInfo.getIspId();
    }

    public static long getServerTime() {
        // Returns local time corrected by the offset stored in IspInfo, or -1 while IspInfo has
        // none. With an offset of 500 and a local clock of 1,000,000, the result is 1,000,500.
        return IspInfo.hasTimeOffset() ? IspInfo.getTimeOffset() + System.currentTimeMillis() : -1;
    }

    public static String getDefaultStream(String json) {
        return "{\n" +
                "      \"adImg\": \"http://assets.cdn.example/img/ott/app/banner-5.1.png\",\n" +
                "      \"adImgWidth\": -1,\n" +
                "      \"adImgHeight\": 330,\n" +
                "      \"streams\": [\n" +
                "        {\n" +
                "          \"url\": \"http://live.example/ghs.m3u8\",\n" +
                "          \"optimizeUrl\": \"\",\n" +
                "          \"definition\": \"高清\"\n" +
                "        }\n" +
                "      ]\n" +
                "    }";
    }

    /**
     * The handler runs only when UrlRouter finds one and ConfigManager.isEnabled is true;
     * otherwise the input itself is checked. A valid URL is returned as is. An invalid result is
     * kept only when the handler is a JsonCrawlHandler and the text parses as JSON whose url field
     * is valid; then the whole JSON text is returned, and every other case returns an empty
     * string.
     */
    public static String crawl(Context context, String url) {
        // This also replaces the shared appContext, so getContext reflects the last caller of
        // crawl.
        appContext = context;
        CrawlHandler crawlHandler = UrlRouter.findHandler(url);
        if (null != crawlHandler
                && ConfigManager.isEnabled()) {
            url = crawlHandler.crawl(context, url);
        }
        if (!NetUtils.isValidUrl(url)) {
            if (crawlHandler instanceof JsonCrawlHandler) {
                try {
                    JSONObject jsonObject = new JSONObject(url);
                    String playUrl = jsonObject.optString("url");
                    if (NetUtils.isValidUrl(playUrl)) {
                        return url;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "";
        }
        return url;
    }

    public static String crawl(Context context, String url, long timeout) {
        return "";
    }

    public static String crawl(Context context, String url, long timeout, long timeInterval) {
        return "";
    }

    public static String signUrl(Context context, String url, Map params) {
        // Only non-empty network URLs are signed; any other input comes back unchanged. The
        // signature covers channel_id from params (empty if absent), the ISP code, the region, the
        // device uuid and the time in seconds.
        if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
            String signedUrl = url;
            String id = "";
            // For network URLs params must be non-null, because keySet is called without a check.
            Set<String> keys = params.keySet();
            for (String key : keys) {
                if (!TextUtils.isEmpty(key)) {
                    if (key.equals("channel_id")) {
                        id = (String) params.get(key);
                        break;
                    }
                }
            }

            String region = IspInfo.getRegionId();
            String isp = IspInfo.getIsp();
            // NetUtils supplies the milliseconds and this line divides them down to whole seconds;
            // for example, 123,456 ms becomes 123.
            long tm = NetUtils.currentTimeMillis() / 1000;
            String uuid = UUIDFactory.getUuid(context).toString();
            String sign = SecuritySign.getSign(id, isp, region, uuid, tm);

            // The separator depends on whether the URL already has a query: a URL without one gets
            // ?region=..., and a URL with one gets &region=....
            if (url.contains("?")) {
                signedUrl = signedUrl + "&region=" + region + "&isp=" + isp + "&tm=" + tm + "&uuid=" + uuid
                        + "&sign=" + sign;
            } else {
                signedUrl = signedUrl + "?region=" + region + "&isp=" + isp + "&tm=" + tm + "&uuid=" + uuid
                        + "&sign=" + sign;
            }

            // Every params entry is appended as key=value with no encoding, so channel_id appears
            // a second time after sign. Each value is cast to String, and a non-String value
            // throws ClassCastException.
            for (String key : keys) {
                signedUrl = signedUrl + "&" + key + "=" + (String) params.get(key);
            }

            return signedUrl;
        } else {
            return url;
        }
    }

    public static String streamFrom(String url) {
        // Returns the fixed tag when the URL uses the matching scheme or contains any of the three
        // LetvUrlPrefixes hosts. Otherwise it returns an empty string, including for empty input.
        String streamFrom = "";
        if (!StringUtils.isEmpty(url)) {
            if (url.startsWith("letv://") || url.contains(LetvUrlPrefixes.LETV_HOST)
                    || url.contains(LetvUrlPrefixes.LETV_LIVE_HOST) || url.contains(LetvUrlPrefixes.LETV_CDN_HOST)) {
                streamFrom = "letv";
            }
        }
        return streamFrom;
    }

}
