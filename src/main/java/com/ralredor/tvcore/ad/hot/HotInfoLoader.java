/*
 * Fetches the hot-channel list once per requestHotList call and hands out random entries from it.
 * The request runs through HttpHelper's callback. Until a non-empty response is parsed, hasData is
 * false and pickRandom returns null.
 */
package com.ralredor.tvcore.ad.hot;

import okhttp3.Call;
import okhttp3.Response;

import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.HttpHelper;
import com.ralredor.tvcore.net.JsonUtil;
import com.ralredor.tvcore.service.hot.model.HotInfo;
import com.ralredor.tvcore.service.hot.model.ResponseHotInfo;

import java.io.IOException;
import java.util.List;
import java.util.Random;

public class HotInfoLoader {
    private List<HotInfo> hotList;
    private Random random;

    public void requestHotList() {
        HttpHelper.enqueueWithCallback(ApiConfig.getInstance().buildHotChannelRequest("type=1"), new HttpHelper.SafeCallback() {
            @Override
            public void onResponseSafely(Call call, Response response) {
                try {
                    ResponseHotInfo infoResp = JsonUtil.fromJson(response.body().string(), ResponseHotInfo.class);
                    // Empty or unparsable responses and request failures leave any earlier list in
                    // place.
                    if (infoResp != null && infoResp.getData() != null && infoResp.getData().size() > 0) {
                        hotList = infoResp.getData();
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }

    public boolean hasData() {
        return hotList != null && hotList.size() > 0;
    }

    public HotInfo pickRandom() {
        HotInfo info = null;
        if (hotList != null && hotList.size() > 0) {
            // The Random is created on first use; for a list of four entries, nextInt gives an
            // index from 0 to 3.
            if (random == null) {
                random = new Random();
            }
            int index = random.nextInt(hotList.size());
            info = hotList.get(index);
        }
        return info;
    }
}
