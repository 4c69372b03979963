/*
 * Fetches two ad-related on/off switches from the server and saves them in the private
 * "CONFIG_AD_SDK" preferences, where isOpenZw reads them back. The request is queued
 * asynchronously, so a stored value exists only after a response arrives. Until then, readers get
 * the default false.
 */
package com.ralredor.tvcore.adsdk;

import okhttp3.Call;
import okhttp3.Response;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.HttpHelper;

import java.io.IOException;

import org.json.JSONObject;

public class AdSwitchFetcher {

    public static void fetchAdSwitches(final Context context) {
        HttpHelper.enqueueWithCallback(ApiConfig.getInstance().buildAdSdkRequest(), new HttpHelper.SafeCallback() {
            @Override
            public void onResponseSafely(Call call, final Response response) throws IOException {
                String body;
                // The body string can be read only once, so it is captured inside this guard. A
                // null response, null body or empty body ends the callback and leaves the stored
                // switches unchanged.
                if (response == null || response.body() == null || TextUtils.isEmpty((body = response.body().string()))) {
                    return;
                }
                try {
                    JSONObject result = new JSONObject(body);
                    JSONObject data = result.getJSONObject("data");
                    if (data == null) {
                        return;
                    }
                    // getBoolean throws when "zq" or "zw" is missing or not a boolean. The catch
                    // below swallows that, so neither key is written and the earlier values stay.
                    boolean openZq = data.getBoolean("zq");
                    boolean openZw = data.getBoolean("zw");
                    SharedPreferences preferences = context.getSharedPreferences("CONFIG_AD_SDK", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putBoolean("open_zq", openZq).commit();
                    edit.putBoolean("open_zw", openZw).commit();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }

    /**
     * Returns false when no fetch has stored "open_zw" yet.
     */
    static boolean isOpenZw(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("CONFIG_AD_SDK", Context.MODE_PRIVATE);
        return preferences.getBoolean("open_zw", false);
    }
}
