package com.cyrevo.android.vsp.util;

import android.content.Context;
import android.text.TextUtils;

import com.cyrevo.android.vsp.http.Callback;
import com.cyrevo.android.vsp.http.ClientConfig;
import com.cyrevo.android.vsp.http.FormBody;
import com.cyrevo.android.vsp.http.HttpConfig;
import com.cyrevo.android.vsp.http.Request;
import com.cyrevo.android.vsp.http.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * ClassName:HostReporter
 * Description:上报 VSP Core 相关事件
 */
public final class HostReporter {


    /**
     * 宿主启动报告
     *
     * @param context
     */
    public static void reportAppStart(final Context context) {
        // Only this event reads the core version from SharedPrefs; 0 means no version has been
        // stored yet.
        Map<String, String> params = new HashMap<>();
        params.put("action", "hostAppStart");
        params.put("vspVersion",
                String.valueOf(SharedPrefs.getInt(context,"vsp_core_version_code",0)));
        // An empty string means no fix or no permission, and the locationGps key is then left out
        // entirely.
        String ll = LocationUtils.getLocationString(context);
        if (!TextUtils.isEmpty(ll)) {
            VspLogger.debug("VspCoreReportUtils", "has location:" + ll);
            params.put("locationGps", ll);
        } else {
            VspLogger.warn("VspCoreReportUtils", "no location permission");
        }
        send(context,params);
    }

    /**
     * 向服务器发起下载报告
     *
     * @param context
     * @param vspSdkVersion
     * @param vspCoreVersion
     * @param sid
     */
    public static void reportDownloadStart(Context context,
                                           int vspSdkVersion,
                                           int vspCoreVersion,
                                           String sid) {
        // The "vspVersion" key carries the caller's SDK version here, apart from the fixed
        // vspSdkVersion that send adds to every report.
        Map<String, String> params = new HashMap<>();
        params.put("action", "vspCoreDownloadStart");
        params.put("vspVersion", String.valueOf(vspSdkVersion));
        params.put("vspCoreId", String.valueOf(vspCoreVersion));
        params.put("sid", sid);
        send(context,params);
    }

    /**
     * 加载本地Core失败事件报告
     *
     * @param context
     * @param vspVersion
     * @param msg
     */
    public static void reportLocalLoadFailed(Context context, int vspVersion,String msg) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "vspCoreLoadedLocalFailed");
        params.put("msg", msg);
        params.put("vspVersion", String.valueOf(vspVersion));
        send(context,params);
    }

    /**
     * 重试事件
     *
     * @param context
     * @param vspVersion
     * @param retryResult
     * @param retryCount
     * @param errorMsg
     */
    public static void reportRetry(Context context,
                            int vspVersion,
                            boolean retryResult,
                            int retryCount,
                            String errorMsg) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "vspCoreRetry");
        params.put("vspVersion", String.valueOf(vspVersion));
        // The result code is inverted: "0" is success and "1" is failure. msg is sent only on
        // failure.
        if(retryResult) {
            params.put("result", "0");
        }else {
            params.put("result","1");
            params.put("msg",errorMsg);
        }
        // The retry count travels under the key "from".
        params.put("from",String.valueOf(retryCount));
        send(context,params);
    }

    /**
     * decrypt
     * @param context
     * @param result
     * @param coreAPIVersion
     * @param coreBuildVersion
     * @param errorMessage
     */
    public static void reportDecrypt(Context context,
                              boolean result,
                              int coreAPIVersion,
                              int coreBuildVersion,
                              String errorMessage
    ) {
        // This uses the same result/msg convention as reportRetry: "0" with no msg on success, "1"
        // with msg on failure.
        Map<String, String> params = new HashMap<>();
        params.put("action", "vspCoreDecrypt");
        if(result) {
            params.put("result", "0");
        }else {
            params.put("result","1");
            params.put("msg",errorMessage);
        }
        params.put("vspVersion", String.valueOf(coreAPIVersion));
        params.put("vspCoreId", String.valueOf(coreBuildVersion));
        send(context,params);

    }

    /**
     * downloadedLoad
     * @param context
     * @param result
     * @param coreAPIVersion
     * @param coreBuildVersion
     * @param sid
     * @param errorMessage
     */
    public static void reportDownloadedLoad(Context context,
                                             boolean result,
                                             int coreAPIVersion,
                                             int coreBuildVersion,
                                             String sid,
                                             String errorMessage
    ) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "vspCoreDownloadedLoad");
        if(result) {
            params.put("result", "0");
        }else {
            params.put("result","1");
            params.put("msg",errorMessage);
        }
        params.put("vspVersion", String.valueOf(coreAPIVersion));
        params.put("vspCoreId", String.valueOf(coreBuildVersion));
        params.put("sid", sid);
        send(context,params);
    }

    /**
     * unzip
     * @param context
     * @param result
     * @param coreAPIVersion
     * @param coreBuildVersion
     * @param errorMessage
     */
    public static void reportUnzip(Context context,
                                            boolean result,
                                            int coreAPIVersion,
                                            int coreBuildVersion,
                                            String errorMessage
                                                     ) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "vspCoreUnzip");
        if(result) {
            params.put("result", "0");
        }else {
            params.put("result","1");
            params.put("msg",errorMessage);
        }
        params.put("vspVersion", String.valueOf(coreAPIVersion));
        params.put("vspCoreId", String.valueOf(coreBuildVersion));
        send(context,params);
    }

    /**
     * download
     * @param context
     * @param result
     * @param coreAPIVersion
     * @param coreBuildVersion
     * @param sid
     * @param errorMessage
     */
    public static void reportDownload(Context context,
                                            boolean result,
                                            int coreAPIVersion,
                                            int coreBuildVersion,
                                            String sid,
                                            String errorMessage
    ) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "vspCoreDownload");
        if(result) {
            params.put("result", "0");
        }else {
            params.put("result","1");
            params.put("msg",errorMessage);
        }
        params.put("vspVersion", String.valueOf(coreAPIVersion));
        params.put("vspCoreId", String.valueOf(coreBuildVersion));
        params.put("sid", sid);
        send(context,params);
    }

    /**
     * loadedLocalFailed
     * @param context
     * @param coreAPIVersion
     * @param coreBuildVersion
     * @param errorMessage
     */
    public static void reportLoadedLocalFailed(Context context,
                                                int coreAPIVersion,
                                                int coreBuildVersion,
                                                String errorMessage
    ) {
        Map<String, String> params = new HashMap<>();
        // The action value matches reportLocalLoadFailed, so the server sees both as one event.
        // This one also carries vspCoreId.
        params.put("action", "vspCoreLoadedLocalFailed");
        params.put("msg",errorMessage);
        params.put("vspVersion", String.valueOf(coreAPIVersion));
        params.put("vspCoreId", String.valueOf(coreBuildVersion));
        send(context,params);
    }

    /**
     * Every report ends here. The event fields are copied, the common device and host fields are
     * added, and the form is posted to the report URL.
     */
    private static void send(Context context,Map<String,String> params) {
        Map<String,String> formBodyParams = new HashMap<>();
        for(Map.Entry<String,String> serviceMap :params.entrySet()) {
            formBodyParams.put(serviceMap.getKey(),serviceMap.getValue());
        }
        // The common keys are put after the event keys, so an event key with the same name would
        // be overwritten.
        formBodyParams.put("deviceId", DeviceUtils.getDeviceIdentifier(context));
        // This constant is sent with every report, whatever version an event passes in its own
        // fields.
        formBodyParams.put("vspSdkVersion", String.valueOf(1006));
        formBodyParams.put("hostPkg", context.getPackageName());
        formBodyParams.put("hostChannel", AppUtils.getChannel(context));
        formBodyParams.put("hostVersion", String.valueOf(AppUtils.getVersionCode(context)));
        // This value can be an empty string when no MAC could be read.
        formBodyParams.put("mac", DeviceUtils.getMacAddress());

        FormBody body = new FormBody.FormBodyBuilder()
                .setParams(formBodyParams)
                .build();
        Request request = new Request.Builder()
                .url(HttpConfig.getReportUrl())
                .post()
                .body(body)
                .build();
        // A new client is built for each report. The ID and location lookups above still run on
        // the caller's thread before the hand-off.
        new ClientConfig.ClientConfigBuilder()
                .build()
                .newCall(request)
                .enqueue(new Callback() {
            // Both callbacks are empty, so a failed or rejected report is silently dropped and
            // never retried.
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) {

            }
        });
    }
}
