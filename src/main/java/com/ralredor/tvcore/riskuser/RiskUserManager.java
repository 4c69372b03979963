package com.ralredor.tvcore.riskuser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.ralredor.appengine.util.FileDigestUtils;
import com.ralredor.tvcore.riskuser.entity.RiskConfigResponse;
import com.ralredor.tvcore.riskuser.entity.RiskUserInfo;
import com.ralredor.tvcore.riskuser.entity.ScanWifiInfo;
import com.ralredor.tvcore.util.FileUtils;
import com.ta.utdid2.device.UTDevice;

import java.io.File;

public class RiskUserManager {
    private static volatile RiskUserManager instance = null;

    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private RiskConfigResponse config;

    private String uuid = "";

    private String riskFlag = "";

    public static RiskUserManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RiskUserManager.class) {
                if (instance == null) {
                    instance = new RiskUserManager(context);
                }
            }
        }
        return instance;
    }

    private RiskUserManager(Context context) {
        if (context == null) {
            return;
        }
        this.context = context;
        prefs = context.getSharedPreferences("risk_user_info", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        if (!prefs.getBoolean("deleted_invalid_data", false)) {
            prefsEditor.remove("risk_user_id");
            FileUtils.deleteRecursively(RiskUtils.getRiskFile("id.data"));
            prefsEditor.putBoolean("deleted_invalid_data", true).commit();
        }
    }

    public void checkRiskUser(final RiskUserCallback callback) {
        RiskConfigRequester configRequester = new RiskConfigRequester();
        configRequester.fetchConfig(new RiskConfigRequester.RiskConfigCallback() {
            @Override
            public void onUnavailable() {
            }

            @Override
            public void onConfigLoaded(RiskConfigResponse config) {
                RiskUserManager.this.config = config;
            }
        });
        RiskUserInfoFetcher infoFetcher = new RiskUserInfoFetcher();
        infoFetcher.fetchRiskInfo(new RiskUserInfoFetcher.RiskUserInfoCallback() {
            @Override
            public void onUnavailable() {
            }

            @Override
            public void onSuccess(RiskUserInfo info) {
                if (null != info) {
                    if ("1".equals(info.getRiskUserFlag()) && null != callback) {
                        callback.onRiskUser();
                    }
                    asyncSave(info.getRiskUserFlag(), "risk_user_flag", RiskUtils.getRiskFile("flag.data"));
                }
            }
        }, context);
    }

    public interface RiskUserCallback {
        void onRiskUser();
    }

    public RiskConfigResponse getConfig() {
        return config;
    }

    public String getUuid() {
        String ret = "";
        if (!TextUtils.isEmpty(uuid)) {
            ret = uuid;
        } else {
            String value = readValue("risk_uuid", "uuid.data");
            if (TextUtils.isEmpty(value)) {
                uuid = generateUuid();
                ret = uuid;
                asyncSave(uuid, "risk_uuid", RiskUtils.getRiskFile("uuid.data"));
            } else {
                uuid = value;
                ret = value;
            }
        }
        return ret;
    }

    public String getBssid() {
        ScanWifiInfo scanWifiInfo = RiskUtils.getWifiInfo(context);
        String bssid = "";
        if (null == scanWifiInfo) {
            bssid = "";
        } else if (!TextUtils.isEmpty(scanWifiInfo.getBssid())) {
            bssid = scanWifiInfo.getBssid();
        } else {
            bssid = "";
        }
        return bssid;
    }

    public boolean isRiskUser() {
        if (TextUtils.isEmpty(riskFlag)) {
            riskFlag = readValue("risk_user_flag", "flag.data");
        }
        return "1".equals(riskFlag);
    }

    // Reads from the preferences first, then falls back to the file on external storage.
    private String readValue(String key, String fileName) {
        String ret = null;
        ret = prefs.getString(key, "");
        if (TextUtils.isEmpty(ret)) {
            ret = RiskUtils.readFile(RiskUtils.getRiskFile(fileName));
            if (!TextUtils.isEmpty(ret)) {
                putValue(key, ret);
            }
        }
        return ret;
    }

    private void asyncSave(final String value, final String key, final File file) {
        final String newValue = TextUtils.isEmpty(value) ? "" : value;
        new Thread(new Runnable() {
            @Override
            public void run() {
                putValue(key, newValue);
                RiskUtils.writeFile(newValue, file);
            }
        }).start();
    }

    private void putValue(String key, String value) {
        prefsEditor.putString(key, value).commit();
    }

    private String generateUuid() {
        String utdId = UTDevice.getUtdid(context);
        return FileDigestUtils.md5(TextUtils.isEmpty(utdId) ? Build.ID : utdId);
    }

}
