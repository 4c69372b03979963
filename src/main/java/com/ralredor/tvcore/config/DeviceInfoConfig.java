/*
 * Reports install and usage figures to the server and keeps the identity values it returns in the
 * "DEVICE_INFO" store. fetchDeviceInfo builds a small JSON body from InstallInfo, which must
 * already be initialised, and posts it asynchronously. The callback writes device identity, user
 * identity and login type. getLoginType and isDeviceIdentity read these back, with fixed defaults
 * until a response has been stored.
 */
package com.ralredor.tvcore.config;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.HttpHelper;
import com.ralredor.tvcore.util.PrefsHelper;
import com.ralredor.tvcore.util.ServerTime;

import java.io.IOException;

import org.json.JSONObject;

public class DeviceInfoConfig {
    private static volatile DeviceInfoConfig instance;
    private PrefsHelper mPrefs;

    private DeviceInfoConfig(Context context) {
        this.mPrefs = new PrefsHelper(context, "DEVICE_INFO");
    }

    /**
     * Double-checked locking on a volatile field creates a single instance. The Context from the
     * first call builds the store, and contexts passed later are ignored.
     */
    public static DeviceInfoConfig getInstance(Context context) {

        if (instance == null) {
            synchronized (DeviceInfoConfig.class) {
                if (instance == null) {
                    instance = new DeviceInfoConfig(context);
                }
            }
        }
        return instance;
    }

    public void fetchDeviceInfo() {
        long firstInstallTime;
        long firstInstallTimeEpg = InstallInfo.getInstance().getInstallTime();
        long firstInstallTimeOld = InstallInfo.getInstance().getNewInstallTime();
        long now = ServerTime.getServerTime();
        // Chooses the install time to report. When only one stored time is positive it is used,
        // when both are the earlier one wins, and when neither is, the current server time is
        // used. Example: 0 and 5000 give 5000; 3000 and 5000 give 3000.
        if (firstInstallTimeEpg <= 0 && firstInstallTimeOld > 0) {
            firstInstallTime = firstInstallTimeOld;
        } else if (firstInstallTimeOld <= 0 && firstInstallTimeEpg > 0) {
            firstInstallTime = firstInstallTimeEpg;
        } else if (firstInstallTimeOld <= 0 || firstInstallTimeEpg <= 0) {
            firstInstallTime = now;
        } else {
            if (firstInstallTimeEpg < firstInstallTimeOld) {
                firstInstallTime = firstInstallTimeEpg;
            } else {
                firstInstallTime = firstInstallTimeOld;
            }
        }
        // Use time is kept in milliseconds and sent in whole minutes by integer division, so
        // 150000 ms is sent as 2.
        String jsonString = "{\"watchTime\":" + (InstallInfo.getInstance().getUseTime() / 60000) + ",\"firstInstallTime\":" + firstInstallTime + ",\"launchTimes\":" + InstallInfo.getInstance().getNewLaunchTimes() + "}";
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
        HttpHelper.enqueueWithCallback(ApiConfig.getInstance().buildDeviceInfoRequest(requestBody), new HttpHelper.SafeCallback() {
            @Override
            public void onResponseSafely(okhttp3.Call call, Response response) throws IOException {
                // Missing fields or malformed JSON throw inside the try and are dropped. All three
                // reads come before any write, so a partial response stores nothing and the
                // earlier values stay.
                if (response != null && response.body() != null) {
                    String responseString = response.body().string();
                    if (!TextUtils.isEmpty(responseString)) {
                        try {
                            JSONObject json = new JSONObject(responseString);
                            JSONObject jsonObject = json.getJSONObject("data");
                            if (jsonObject != null) {
                                int deviceIdentity = jsonObject.getInt("deviceIdentity");
                                int userIdentity = jsonObject.getInt("userIdentity");
                                int loginType = jsonObject.getInt("loginType");
                                DeviceInfoConfig.this.mPrefs.putInt("device_identity", deviceIdentity);
                                DeviceInfoConfig.this.mPrefs.putInt("user_identity", userIdentity);
                                DeviceInfoConfig.this.mPrefs.putInt("login_type", loginType);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.e("DeviceConfig", "onFailure");
            }
        });
    }

    public int getLoginType() {
        // Until a response has been stored, this returns the default 10.
        return this.mPrefs != null ? this.mPrefs.getInt("login_type", 10) : 10;
    }

    public boolean isDeviceIdentity() {
        if (this.mPrefs != null) {
            // Only a stored value of exactly 1 counts. The default 6, used before any response,
            // gives false.
            if (1 == this.mPrefs.getInt("device_identity", 6)) {
                return true;
            }
        }
        return false;
    }
}
