/*
 * Periodically checks a remote upgrade API for a newer SCE native plugin, then downloads it,
 * gunzips it when needed, checks its MD5 and saves it as libsce.so.upgrade in the app's private
 * datas directory. A Timer task does the network work on its own thread and posts each outcome to
 * a Handler as MSG_UPGRADE_SCE. In that message, arg1 is the stage (0 for the version query, 1 for
 * download and save) and arg2 is the result code. The handler reports every outcome over HTTP and
 * switches the timer between one-minute retry polling and three-hour normal polling. init must run
 * before startTimer, because the task reads the URLs, prefs and store directory that init sets.
 */
package com.lansario.scloud.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lansario.scloud.SceService;
import com.lansario.scloud.callback.UpgradeCallback;
import com.lansario.scloud.util.DeviceInfo;
import com.lansario.scloud.util.SceLog;
import com.lansario.scloud.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提供定时 SCE 插件升级调度的管理者
 */
public class UpgradeManager {

    /**
     * volatile is needed so the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile UpgradeManager instance = null;
    /**
     * Messages with this code carry the stage in arg1 and the result code in arg2; both are
     * reported as act and ret.
     */
    private static final int MSG_UPGRADE_SCE = 0x01;
    /**
     * 默认升级间隔，单位：毫秒
     */
    private long intervalMillis = 3 * 60 * 60 * 1000L;
    /**
     * Wait before the first run; 0 makes the first startTimer query at once, while the retry and
     * normal switches set it equal to the interval.
     */
    private long delayMillis = 0;
    private Context context;
    private SharedPreferences prefs;
    /**
     * 定时器任务调度器是否启用
     */
    private boolean enabled = true;
    private Timer timer;
    private TimerTask timerTask;
    private String apiUrl;
    private String reportUrl;
    /**标记处于重试状态*/
    private boolean retryMode = false;
    /**
     * 应用 Id
     */
    private String appId = "test";

    /**
     * Set by setNetType from the Wi-Fi or mobile id, depending on netType.
     */
    private String deviceId = "";
    /**
     * market 渠道
     */
    private String marketChannel = "";
    /**
     * 设备唯一标识
     */
    private String uuid = "";
    /**
     * 用户 ID
     */
    private String uid = "";
    /**
     * 当前连接网络类型
     */
    private int netType;
    /**
     * 上次获取到的升级响应Json对象
     */
    private JSONObject responseJson;
    /**
     * Sent as verCode and reported as lver; it starts from prefs and takes upgradeVersion only
     * after a file has been saved.
     */
    private int localVersion;
    /**
     * verCode from the last errCode 0 response, reported as sver; it stays 0 until such a response
     * arrives.
     */
    private int upgradeVersion;
    /**
     * Absolute path of the private datas directory, set by init; both the temp file and the final
     * file are written here.
     */
    private String storeDir;
    /**
     * onResult and onProgress are called on the Timer thread, not on the handler's thread.
     */
    private UpgradeCallback listener;
    /**
     * 处理 SCE 插件更新任务
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler is bound to the Looper of the thread that first builds the
            // instance, so this runs there.
            switch (msg.what) {
                default:
                    break;
                case MSG_UPGRADE_SCE:
                    // Every outcome is reported, including successes and the intermediate 0,0 "new
                    // version found" message.
                    reportResult(msg.arg1, msg.arg2);
                    // 0,0 is skipped because a download result always follows it. Every other
                    // result, such as 0,1 (already latest) or 1,0 (saved), may reschedule, but
                    // only while enabled is true.
                    if ((msg.arg1 != 0 || msg.arg2 != 0) && enabled) {
                        // retryMode is true only after an empty query response (0,-1) or a failed
                        // download (1,-2). Every other failure leaves the false set at the start
                        // of runUpgrade and goes back to normal polling.
                        if ( retryMode ){
                            startFastPolling();
                        }else{
                            switchToNormalPolling();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 切换为每分钟一次的快速重试调度
     */
    private void startFastPolling() {
        // A scheduled Timer's period cannot be changed, and startTimer does nothing while a timer
        // and task exist, so the old pair must be torn down first.
        stopTimer();
        // The next attempt runs one minute after the failure and then every minute until a result
        // switches back.
        delayMillis = 60*1000L;
        intervalMillis= 60 * 1000L;
        startTimer();
    }

    /**
     * 重新切回默认设置的升级调度
     */
    protected void switchToNormalPolling() {
       // A 60-second interval is the marker for fast polling. In normal mode nothing changes, so
       // the running three-hour timer keeps its phase instead of being restarted on every result.
       if ( intervalMillis == 60*1000L){
           stopTimer();
           // After recovering, the next check comes three hours later, not at once.
           delayMillis = 3 * 60 * 60 * 1000L;
           intervalMillis = 3 * 60 * 60 * 1000L;
           startTimer();
       }
    }

    /**
     * 上报SCE升级结果
     */
    private void reportResult(final int act, final int ret) {
        // reportUrl stays null unless SceService.reportHost was non-empty at init, and then no
        // report is sent.
        if (reportUrl != null) {
            // A new thread for each report keeps the network post off the handler's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DeviceInfo.post(reportUrl, buildReportJson(act, ret));
                }
            }).start();
        }
    }

    /**
     * 返回 <code>UpgradeManager</code> 类唯一实例
     */
    public static UpgradeManager getInstance() {
        // The first check avoids locking once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (UpgradeManager.class) {
                if (instance == null)
                    instance = new UpgradeManager();
            }
        }
        return instance;
    }

    /**
     * 初始化固定参数
     */
    public void init(Context context, SharedPreferences prefs,
            Map<String, String> params) {
        this.context = context;
        this.prefs = prefs;
        // With null params the field defaults stay; a map without a key sets that field to null,
        // because Map.get returns null.
        if (params != null) {
            appId = params.get("app_id");
            uuid = params.get("uuid");
            marketChannel = params.get("app_channel");
            uid = params.get("uid");
        }
        // The plugin query URL uses SceService.apiHost when it is set, otherwise the built-in
        // default host.
        if (!StringUtil.isEmpty(SceService.apiHost)) {
            apiUrl = String
                    .format("http://%s/api/v1/plugin?module=sce", SceService.apiHost);
        } else {
            apiUrl = String
                    .format("http://%s/api/v1/plugin?module=sce", "api.upgrade-server.example");
        }
        if (!StringUtil.isEmpty(SceService.reportHost)) {
            reportUrl = String
                    .format("http://%s/act?tag=plugin&ver=1", SceService.reportHost);
        }
        // loadLocalVersion reads prefs and context, so both must be assigned above this line.
        this.localVersion = loadLocalVersion();
        // getDir creates the directory if it does not exist yet.
        this.storeDir = context.getDir("datas", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /**
     * 加载 SharedPreferences 文件中保存的 SCE 插件版本
     */
    private int loadLocalVersion() {
        // 0 means nothing stored, so the version comes from DeviceInfo.getSoVersion and is cached.
        // If that also gives 0, the next init asks again.
        int version = prefs.getInt("so_version", 0);
        if (version == 0) {
            version = DeviceInfo.getSoVersion(context);
            prefs.edit().putInt("so_version", version).apply();
        }
        return version;
    }

    /**
     * 构建获取 SCE 插件升级信息的定时器任务对象
     */
    private void createTimerTask() {
        // A TimerTask can be scheduled only once, so a new one is built each time stopTimer has
        // cleared the old one.
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                runUpgrade();
            }
        };
    }

    /**
     * 执行 SCE 的升级调度
     */
    private void runUpgrade() {
        // Runs on the Timer's single background thread, so a slow download delays the next
        // scheduled run.
        String url = buildRequestUrl().trim();
        SceLog.info("[UpgradeTask.startUpgradeEngine] start sce upgrade request, url: "
                + url);
        // Cleared first so that only a failure in this run can ask for fast retry polling.
        retryMode = false;
        Map<String, String> params = new HashMap<String, String>();
        params.put("appid", appId);
        params.put("marketChannelName", marketChannel);
        params.put("uuid", uuid);
        String result = DeviceInfo.requestString(url, params);
        // A null or empty body counts as a failed query: 0,-1 with retryMode set, which switches
        // to one-minute polling.
        if (TextUtils.isEmpty(result)) {
            SceLog.info("[UpgradeTask.startUpgradeEngine] end sce upgrade request get json is null");
            if (listener != null)
                listener.onResult(false);
            retryMode = true;
            handler.sendMessage( handler.obtainMessage(MSG_UPGRADE_SCE,0,-1));
        } else {
            SceLog.info("[UpgradeTask.startUpgradeEngine] end sce upgrade request"
                    + " get json data success,json content: " + result);
            handleResponse(result);
        }
    }

    /**
     * 构建获取 SCE 插件升级信息的 HTTP 请求地址
     */
    private String buildRequestUrl() {
        // Seconds, not milliseconds; the same value goes into tm and into the signed text.
        long currTimes = System.currentTimeMillis() / 1000;
        // Example: if currTimes is 1000, sign is the MD5 of "1000sce1.0", which the server can
        // recompute from tm.
        String signText = currTimes + "sce1.0";
        StringBuilder sb = new StringBuilder();
        sb.append(apiUrl);
        // apiUrl already holds "?module=sce", so every further parameter starts with '&'.
        sb.append("&verCode=").append(localVersion);
        // A fixed 16 is sent whatever the device's SDK level.
        sb.append("&sdk=").append(16);
        sb.append("&aver=1.0");
        sb.append("&tm=").append(currTimes);
        sb.append("&sign=").append(DeviceInfo.md5(signText.getBytes()));
        return sb.toString();
    }

    /**
     * 构建上报 SCE 插件升级结果的 JSON 格式字符串数据
     * 
     * @param act
     *            升级阶段标识
     * @param ret
     *            上报状态
     * @return 返回上报的 JSON 格式字符串
     */
    private String buildReportJson(int act, int ret) {
        // Stays null if building the JSON throws, and that null is what reportResult posts.
        String content = null;
        JSONObject body = new JSONObject();
        try {
            body.put("uid", uid);
            body.put("uuid", uuid);
            body.put("appid", appId);
            body.put("appver", "");
            JSONObject item = new JSONObject();
            item.put("id", "upgrade");
            item.put("module", "sce");
            item.put("act", act);
            item.put("ret", ret);
            item.put("net", netType);
            // Device strings are URL-encoded, so a space, for example, becomes '+'.
            item.put("osver", URLEncoder.encode(Build.VERSION.RELEASE));
            item.put("vendor", URLEncoder.encode(Build.MANUFACTURER));
            item.put("model", URLEncoder.encode(Build.MODEL));
            item.put("lver", localVersion);
            item.put("sver", upgradeVersion);
            // The el array always holds exactly one event item.
            JSONArray list = new JSONArray();
            list.put(item);
            body.put("el", list);
            content = body.toString();
        } catch (Exception e) {
        }
        return content;
    }

    /**
     * Parses the query response and runs the upgrade for errCode 0. Each path ends by calling
     * onResult and sending one final message; code 0 first sends 0,0 as well. Any JSON or other
     * exception anywhere, even before a download starts, is reported as 1,-1.
     */
    private void handleResponse(String result) {
        try {
            // For errCode 0 this field is replaced below by the inner data object, so afterwards
            // it holds data, not the whole response.
            this.responseJson = new JSONObject(result);
            int code = responseJson.getInt("errCode");
            SceLog.debug("[UpgradeTask.sceUpgradeHandle] detected "
                    + "sce upgrade response json data,code value: " + code);
            // Any errCode other than 0 or 5 is reported as 0,-1 without setting retryMode, so
            // polling goes back to or stays at three hours.
            if (code == 0 || code == 5) {// 0:有新版本，5:已经是最新版本，不需要升级
                if (code == 5) {// 已经是最新版本
                    if (listener != null)
                        listener.onResult(true);
                    handler.sendMessage(handler.obtainMessage(MSG_UPGRADE_SCE, 0, 1));
                } else {
                    // 执行升级流程
                    this.responseJson = responseJson
                            .getJSONObject("data");
                    // getInt and the getString calls below throw if a key is missing, which leads
                    // to the 1,-1 catch.
                    upgradeVersion = responseJson.getInt("verCode");
                    SceLog.debug("[UpgradeTask.sceUpgradeHandle] detected sce upgrade response json data,"
                            + "upgrade version: "
                            + upgradeVersion
                            + ",local version: " + localVersion);
                    handler.sendMessage(handler.obtainMessage( MSG_UPGRADE_SCE, 0, 0 ));
                    String soFileMd5Value = "",soDownloadMd5Value = "";
                    soFileMd5Value += this.responseJson.getString("fileMd5");
                    String fileType = "";
                    fileType += this.responseJson.getString("fileType");
                    String fileUrl = "";
                    fileUrl += this.responseJson.getString("fileUrl");

                    SceLog.info("[UpgradeTask.sceUpgradeHandle] start download file request"
                            + ",url: " + fileUrl);

                    long start = System.currentTimeMillis();
                    // Blocks the Timer thread for up to two minutes of reading, plus connection
                    // time.
                    byte[] data = downloadFile(fileUrl);
                    if (data == null) {
                        // 下载文件失败
                        SceLog.info("[UpgradeTask.sceUpgradeHandle] end download file failed");
                        if (listener != null)
                            listener.onResult(false);
                        retryMode = true;
                        // The only download-stage failure that sets retryMode, so only a failed
                        // download retries every minute.
                        handler.sendMessage(handler.obtainMessage(MSG_UPGRADE_SCE,1,-2));
                    } else {
                        SceLog.debug("[UpgradeTask.sceUpgradeHandle] end download "
                                + "file success,"
                                + "time consuming: "
                                + (System.currentTimeMillis() - start));
                        // 文件下载完毕, 进行文件 MD5 校验
                        SceLog.debug("[UpgradeTask.sceUpgradeHandle] start file md5 checkout...");
                        // This hash is of the raw download and only shows whether hashing
                        // succeeded; it is computed again below.
                        soDownloadMd5Value = DeviceInfo.md5(data);
                        if (soDownloadMd5Value == null) {
                            SceLog.info("[UpgradeTask.sceUpgradeHandle] download data not find");
                            if (listener != null)
                                listener.onResult(false);
                            handler.sendMessage(handler.obtainMessage(MSG_UPGRADE_SCE,1,-3));
                        } else {
                            // 如果下载的文件被 GZIP 压缩，那么先进行解压缩操作
                            start = System.currentTimeMillis();
                            // Only a fileType of exactly "gz" is decompressed; any other value
                            // keeps the bytes as downloaded.
                            if ("gz".equals(fileType)) {
                                SceLog.debug("[UpgradeTask.sceUpgradeHandle] start decompress gz file...");
                                data = DeviceInfo.gunzip(data);
                                if (data == null) {
                                    SceLog.info("[UpgradeTask.sceUpgradeHandle] "
                                            + "end decompress gz "
                                            + "file failed");
                                    if (listener != null)
                                        listener.onResult(false);
                                    handler.sendMessage(handler.obtainMessage(MSG_UPGRADE_SCE,1,-4));
                                    // This branch returns early, while the other branches just
                                    // fall through to the end of the method.
                                    return;
                                }
                                SceLog.debug("[UpgradeTask.sceUpgradeHandle] end decompress "
                                        + "gz file success,"
                                        + "time consuming: "
                                        + (System.currentTimeMillis() - start));
                            }
                            SceLog.debug("[UpgradeTask.sceUpgradeHandle] "
                                    + "start so file md5 checkout...");
                            // The expected fileMd5 is compared with the hash of the final,
                            // decompressed bytes, not of the .gz download.
                            soDownloadMd5Value = DeviceInfo.md5(data);
                            // An empty fileMd5 from the server skips the check; the comparison
                            // ignores hex letter case.
                            if (!TextUtils.isEmpty(soFileMd5Value)
                                    && !soFileMd5Value
                                            .equalsIgnoreCase(soDownloadMd5Value)) {
                                SceLog.info("[UpgradeTask.sceUpgradeHandle] end so file "
                                        + "md5 error,"
                                        + "soFileMd5Value: "
                                        + soFileMd5Value
                                        + ",soDownloadMd5Value: "
                                        + soDownloadMd5Value);
                                if (listener != null)
                                    listener.onResult(false);
                                handler.sendMessage(handler.obtainMessage(MSG_UPGRADE_SCE,1,-6));
                            } else {
                                // MD5 校验通过
                                SceLog.debug("[UpgradeTask.sceUpgradeHandle] end so file "
                                        + "md5 checkout success");
                                // Writing to a temp name first means libsce.so.upgrade only ever
                                // appears through a rename of a fully written file.
                                String storePath = storeDir + File.separator
                                        + "libsce.so.temp";
                                SceLog.debug("[UpgradeTask.sceUpgradeHandle] start save the so "
                                        + "file to local,storePath: "
                                        + storePath);
                                start = System.currentTimeMillis();
                                if (!DeviceInfo.writeFile(storePath, data)) {
                                    SceLog.info("[UpgradeTask.sceUpgradeHandle] end sava the so "
                                            + "file to local failed");
                                    if (listener != null)
                                        listener.onResult(false);
                                    handler.sendMessage(handler.obtainMessage(MSG_UPGRADE_SCE,1,-7));
                                } else {
                                    SceLog.info("[UpgradeTask.sceUpgradeHandle] end sava "
                                            + "the so file to local success,"
                                            + "time consuming: "
                                            + (System.currentTimeMillis() - start));

                                    String soFileName = storeDir
                                            + File.separator
                                            + "libsce.so.upgrade";
                                    File tmpFile = new File(storePath);
                                    File soFile = new File(soFileName);

                                    // Removes any earlier upgrade file so the rename has a free
                                    // target.
                                    if (soFile.exists()) {
                                        soFile.delete();
                                    }
                                    tmpFile.renameTo(soFile);
                                    SceLog.info("[UpgradeTask.sceUpgradeHandle] file rename: "
                                            + storePath + " => " + soFileName);
                                    if (listener != null)
                                        listener.onResult(true);
                                    handler.sendMessage(handler.obtainMessage(
                                            MSG_UPGRADE_SCE, 1, 0));
                                    // The new version is persisted under so_version, so later
                                    // requests send it as verCode, even after a restart.
                                    this.localVersion = this.upgradeVersion;
                                    prefs.edit()
                                            .putInt("so_version",
                                                    this.localVersion).apply();
                                }
                            }
                        }
                    }
                }
            } else {
                if (listener != null)
                    listener.onResult(false);
                handler.sendMessage(handler.obtainMessage(MSG_UPGRADE_SCE,0,-1));
            }
        } catch (Exception ex) {
            SceLog.error("[UpgradeTask.sceUpgradeHandle] " + ex.toString());
            if (listener != null)
                listener.onResult(false);
            handler.sendMessage(handler.obtainMessage(MSG_UPGRADE_SCE,1,-1));
        }
    }

    /**
     * 1 takes the Wi-Fi device id and 2 the mobile one, which needs the context from init. Other
     * values leave deviceId as it is; netType is still reported as net.
     */
    public void setNetType(int netType) {
        this.netType = netType;
        if (this.netType == 1)
            this.deviceId = DeviceInfo.getWifiDeviceId();
        else if (this.netType == 2)
            this.deviceId = DeviceInfo.getMobileDeviceId(context);
    }

    /**
     * 动态启用/禁用定时器任务调度器
     */
    public void setEnabled(boolean enabled) {
        // Only gates the rescheduling in the handler; it neither stops nor starts the current
        // timer.
        this.enabled = enabled;
    }

    /**
     * 开启定时查询远程 SCE 版本的定时器任务
     */
    public void startTimer() {
        // Does nothing when both timer and task exist, so repeated calls do not schedule twice.
        if (timer == null || timerTask == null) {
            try {
                if (timer == null)
                    timer = new Timer();
                if (timerTask == null)
                    createTimerTask();
                // Timer.schedule with a period runs with fixed delay: each run is timed from when
                // the previous one actually ran.
                timer.schedule(timerTask, delayMillis, intervalMillis);
                SceLog.info("[UpgradeTask.startTimerTask]");
            } catch (Exception ex) {
                SceLog.error("[UpgradeTask.startTimerTask] failed: "
                        + ex.toString());
            }
        }
    }

    /**
     * 停止定时查询远程 SCE 版本的定时器任务
     */
    public void stopTimer() {
        try {
            // Also drops reports that are queued but not yet handled.
            handler.removeMessages(MSG_UPGRADE_SCE);
            if (timerTask != null) {
                // Cancelling does not interrupt a run already in progress on the Timer thread.
                timerTask.cancel();
                timerTask = null;
            }
            if (timer != null) {
                // A cancelled Timer cannot schedule again, hence it is set to null for startTimer
                // to rebuild.
                timer.cancel();
                timer.purge();
                timer = null;
            }
            SceLog.info("[UpgradeTask.stopTimerTask]");
        } catch (Exception ex) {
            SceLog.error("[UpgradeTask.stopTimerTask] failed: " + ex.toString());
        }
    }

    /**
     * 下载升级文件，失败或超过两分钟时返回 null
     */
    private byte[] downloadFile(String url) {
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        BufferedOutputStream bufos = null;
        byte[] data = null;
        float downLoadSize = 0;
        HttpURLConnection conn = null;
        try {
            conn = DeviceInfo.openConnection(url, null);
            if (conn == null){
                return null;
            }
            // This limit applies to each blocking read; the total download time is limited
            // separately inside the loop.
            conn.setReadTimeout(2 * 60 * 1000);
            int responseCode = conn.getResponseCode();
            SceLog.debug("[UpgradeTask.downloadFile] gz file download "
                    + "request responseCode value: " + responseCode);
            // A status other than 200 leaves data null, which the caller treats as a failed
            // download (1,-2).
            if (HttpURLConnection.HTTP_OK == responseCode) {
                // getContentLength gives -1 when the length is unknown.
                float contentLength = conn.getContentLength();
                is = conn.getInputStream();
                bos = new ByteArrayOutputStream();
                bufos = new BufferedOutputStream(bos);
                byte[] buffer = new byte[10 * 1024];
                int readLen = 0;
                long start = System.currentTimeMillis();
                long uiupdate = start;
                while ((readLen = is.read(buffer)) != -1) {
                    bufos.write(buffer, 0, readLen);
                    downLoadSize += readLen;
                    if (listener != null) {
                        // Example: 51200 of 204800 bytes gives 25. The value is delivered only
                        // when the length is known and more than 500 ms have passed since the last
                        // update.
                        int progress = Double
                                .valueOf((downLoadSize * 100F)
                                        / (contentLength)).intValue();
                        if (contentLength > 0 && System.currentTimeMillis() - uiupdate > 500L) {
                            listener.onProgress(progress);
                            uiupdate = System.currentTimeMillis();
                        }
                    }
                    // Checked after each chunk against the loop start. Going over two minutes
                    // returns null, and the finally block still closes everything.
                    if (System.currentTimeMillis() - start > 2 * 60 * 1000) {
                        return null;
                    }
                }
                // BufferedOutputStream may still hold up to its buffer size in bytes, so it must
                // be flushed before toByteArray.
                bufos.flush();
                data = bos.toByteArray();
            }
        } catch (Exception ex) {
            SceLog.error("[UpgradeTask.downloadFile] " + ex.toString());
            data = null;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ex) {
                    SceLog.error("[UpgradeTask.downloadFile] " + ex.toString());
                }
            }
            if (bufos != null) {
                try {
                    bufos.close();
                } catch (IOException ex) {
                    SceLog.error("[UpgradeTask.downloadFile] " + ex.toString());
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    SceLog.error("[UpgradeTask.downloadFile] " + ex.toString());
                }
            }
            // Frees the connection on every path, including the early null returns.
            if (conn != null)
                conn.disconnect();
        }
        return data;
    }

    /**
     * May be null; each callback site checks for null first.
     */
    public void setListener(UpgradeCallback listener) {
        this.listener = listener;
    }
}
