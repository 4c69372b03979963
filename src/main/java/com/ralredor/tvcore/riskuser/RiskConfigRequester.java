package com.ralredor.tvcore.riskuser;

import okhttp3.RequestBody;

import com.ralredor.appengine.net.ResultCallback;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.HttpHelper;
import com.ralredor.tvcore.riskuser.entity.RiskConfigResponse;
import com.ralredor.tvcore.util.ApiConstants;

class RiskConfigRequester {

    public void fetchConfig(final RiskConfigCallback callback) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"document\":\"risk\"");
        sb.append("}");
        RequestBody body = RequestBody.create(ApiConstants.jsonMediaType, sb.toString());
        HttpHelper.enqueueClass(ApiConfig.getInstance().buildRiskConfigRequest(body), RiskConfigResponse.class, new ResultCallback() {
            @Override
            public void onSuccess(Object resultObj) {
                if (resultObj != null && (resultObj instanceof RiskConfigResponse)) {
                    RiskConfigResponse configResponse = (RiskConfigResponse) resultObj;
                    if (callback != null) {
                        callback.onConfigLoaded(configResponse);
                    }
                } else if (null != callback) {
                    callback.onUnavailable();
                }
            }

            @Override
            public void onFailure(Exception exception) {
                if (null != callback) {
                    callback.onUnavailable();
                }
            }
        });

    }

    public interface RiskConfigCallback {
        void onUnavailable();
        void onConfigLoaded(RiskConfigResponse config);
    }

}
