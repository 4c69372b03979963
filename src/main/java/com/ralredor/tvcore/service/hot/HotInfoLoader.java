/*
 * Fetches hot-channel tips from the server on a background thread and sorts them into boot tips
 * and prompt tips. load requests the hot channel URL with the "type=2-3" query and parses the
 * reply into a ResponseHotInfo. It refills both lists only when the reply holds at least one
 * entry. randomBootTip and getPromptTips read those lists afterwards, so a read made before
 * onLoaded sees the previous lists or null.
 */
package com.ralredor.tvcore.service.hot;

import android.content.Context;
import android.util.Log;

import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.JsonUtil;
import com.ralredor.tvcore.service.hot.model.HotInfo;
import com.ralredor.tvcore.service.hot.model.ResponseHotInfo;
import com.ralredor.tvcore.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HotInfoLoader {
    public interface Callback {
        void onLoaded();
    }

    private Context context;
    private List<HotInfo> bootTips, promptTips;

    public HotInfoLoader(Context context) {
        this.context = context;
    }

    public void load(final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // infos stays null after any network or parse failure, so a failed fetch leaves
                // the lists from an earlier load untouched.
                List<HotInfo> infos = null;
                try {
                    String text = HttpUtils.fetchText(ApiConfig.getInstance().getHotChannelUrl() + "type=2-3", HttpUtils.buildCommonHeaders(context));
                    ResponseHotInfo response  = JsonUtil.fromJson(text, ResponseHotInfo.class);
                    infos = response != null && response.getData() != null && response.getData().size() > 0 ? response.getData() : null;
                } catch (Exception e) {
                    Log.w("Hot", "", e);
                }

                if (infos != null && infos.size() > 0) {
                    if (bootTips == null) {
                        bootTips = new ArrayList<>();
                    } else {
                        bootTips.clear();
                    }
                    if (promptTips == null) {
                        promptTips = new ArrayList<>();
                    } else {
                        promptTips.clear();
                    }
                    for (HotInfo info : infos) {
                        if (info != null)  {
                            // Type 2 marks a boot tip; every other type, 3 included, goes to the
                            // prompt list.
                            if (info.getType() == 2) bootTips.add(info);
                            else promptTips.add(info);
                        }
                    }
                }
                // Runs on this worker thread, not the caller's, and fires even when the fetch
                // failed.
                if (callback != null) callback.onLoaded();
            }
        }).start();
    }

    public HotInfo randomBootTip() {
        HotInfo finalInfo = null;
        if (bootTips != null && bootTips.size() > 0) {
            // Uniform pick, e.g. with 3 boot tips nextInt(3) yields index 0, 1 or 2; with none
            // loaded the method returns null.
            int index = new Random().nextInt(bootTips.size());
            finalInfo = bootTips.get(index);
        }
        return finalInfo;
    }

    /**
     * Hands out the live list, which stays null until a load succeeds and is cleared and refilled
     * in place by each later successful load.
     */
    public List<HotInfo> getPromptTips() {
        return promptTips;
    }
}
