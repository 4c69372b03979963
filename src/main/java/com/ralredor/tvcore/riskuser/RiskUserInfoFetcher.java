package com.ralredor.tvcore.riskuser;

import okhttp3.Call;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.HttpHelper;
import com.ralredor.tvcore.net.JsonUtil;
import com.ralredor.tvcore.riskuser.entity.RiskUserInfo;
import com.ralredor.tvcore.riskuser.entity.RiskUserInfoResponse;
import com.ralredor.tvcore.riskuser.entity.ScanWifiInfo;
import com.ralredor.tvcore.util.ApiConstants;

import java.io.IOException;
import java.util.List;

class RiskUserInfoFetcher {
    public void fetchRiskInfo(final RiskUserInfoCallback callback, Context context) {
        List<ScanWifiInfo> scanWifiList = RiskUtils.getWifiList(context);
        StringBuilder sb = new StringBuilder();
        if (null == scanWifiList || scanWifiList.size() <= 0) {
            sb.append("");
        } else {
            sb.append(JSON.toJSONString(scanWifiList));
        }
        RequestBody body = RequestBody.create(ApiConstants.jsonMediaType, sb.toString());
        HttpHelper.enqueueWithCallback(ApiConfig.getInstance().buildRiskUserRequest(body), new HttpHelper.SafeCallback() {
            @Override
            public void onResponseSafely(Call call, Response response) throws IOException {
                String responseString;
                if (!response.isSuccessful()) {
                    if (null != callback) {
                        callback.onUnavailable();
                    }
                } else if (TextUtils.isEmpty(responseString = response.body().string())) {
                    if (null != callback) {
                        callback.onUnavailable();
                    }
                } else {
                    RiskUserInfoResponse riskInfoResponse = JsonUtil.fromJson(responseString, RiskUserInfoResponse.class);
                    if (null != riskInfoResponse && riskInfoResponse.getErrcode() == 0 && null != riskInfoResponse.getData()) {
                        if (null != callback) {
                            callback.onSuccess(riskInfoResponse.getData());
                        }
                    } else if (null != callback) {
                        callback.onUnavailable();
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException exception) {
            }
        });
    }

    public interface RiskUserInfoCallback {
        void onUnavailable();

        void onSuccess(RiskUserInfo info);
    }

}
