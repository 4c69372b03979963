package com.ralredor.tvcore.riskuser;

import a.e;
import a.y;
import a.z;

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
        y body = y.a(ApiConstants.jsonMediaType, sb.toString());
        HttpHelper.enqueueWithCallback(ApiConfig.getInstance().buildRiskUserRequest(body), new HttpHelper.SafeCallback() {
            @Override
            public void onResponseSafely(e call, z response) {
                String responseString;
                if (!response.d()) {
                    if (null != callback) {
                        callback.onUnavailable();
                    }
                } else if (TextUtils.isEmpty(responseString = response.h().f())) {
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
            public void onFailure(e call, IOException exception) {
            }
        });
    }

    public interface RiskUserInfoCallback {
        void onUnavailable();

        void onSuccess(RiskUserInfo info);
    }

}
