/*
 * Posts a logout request with the given params and an empty body, then reports success or failure
 * through ResultCallback. The setters are chained before start. request produces 0 or -1, and
 * onPostExecute hands that value to deliverResult.
 */
package com.ralredor.login;

import java.util.Map;

import org.json.JSONObject;

import ralredor.com.tvqrpolling.task.SafeTask;
import ralredor.com.tvqrpolling.net.HttpUtils;

/**
 * 退出登录异步任务
 */
class LogoutTask extends SafeTask {
    private ResultCallback callback;
    private String url;
    private Map<String, String> params;

    public LogoutTask setCallback(ResultCallback callback) {
        this.callback = callback;
        return this;
    }

    public LogoutTask setUrl(String url) {
        this.url = url;
        return this;
    }
    
    public LogoutTask setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    protected Object doInBackground() {
        return request();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Integer) result);
    }

    /**
     * 请求退出登录API
     * @return 请求结果
     */
    protected Integer request() {
        // Only a JSON reply with errCode 0 yields 0. Any exception, such as a network error, a
        // non-JSON body or a missing errCode, falls through to -1.
        try {
            String response = HttpUtils.post(url, params, "");
            JSONObject json = new JSONObject(response);
            if (json != null && json.getInt("errCode") == 0) {
                return 0;
            }
        } catch (Exception e) {

        }
        return -1;
    }

    /**
     * 处理退出登录结果
     * @param result 请求结果
     */
    protected void deliverResult(Integer result) {
        // result is never null, because request returns only 0 or -1, so unboxing it here cannot
        // throw.
        if (result == 0) {
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            if (callback != null) {
                callback.onFailure();
            }
        }
    }
}
