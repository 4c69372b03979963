/*
 * Sends a signed GET authentication request for a source id and channel key on a background
 * thread, then reports the parsed result to a listener. doAuth checks its inputs and calls
 * setHeaders, which stores the three ssgw headers in the shared headers field. doRequest then
 * reads that field through getHeaders, so the headers must be set before the request is built. The
 * worker thread stores the reply in mResponse and turns a JSON body with code 1000 into an
 * AuthBean passed to querySucceed; every other outcome goes to queryFailed with a numeric code and
 * a message.
 */
package com.ixraren.ottplayer.api.auth;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixraren.ottplayer.epg.UrlConfig;
import com.ixraren.ottplayer.epg.data.remote.RemoteDataReaderListener;
import com.ixraren.protocols.databean.AuthBean;
import com.ixraren.protocols.databean.ConfigBean;
import com.ixraren.protocols.exception.PlayParameterErrorException;
import com.ixraren.protocols.utils.LogUtils;
import com.ixraren.protocols.utils.apache.common.codec.digest.HmacUtils;
import com.ixraren.protocols.utils.cloudytrace.CloudyTraceUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Authenticate {

    public static final String TAG = "Authenticate";

    /**
     * Static, so every Authenticate instance sends through the same client obtained from
     * CloudyTraceUtil.
     */
    public static final OkHttpClient client = CloudyTraceUtil.getOkHttpClient();

    public RemoteDataReaderListener<AuthBean> listener;//接口请求结果监听
    public Gson gson = new Gson();//转换json
    public Headers headers;//请求头
    /**
     * Written by the worker thread started in doRequest, not by the caller's thread.
     */
    public Response mResponse;

    public Authenticate(RemoteDataReaderListener listener) {
        this.listener = listener;
    }

    /**
     * Falls back to an empty header set when setHeaders has not run, so a request can still be
     * built.
     */
    private Headers getHeaders() {
        if (headers == null) {
            return new Headers.Builder().build();
        } else {
            return headers;
        }
    }

    /**
     * The raw signature is fixed labels followed by their values in a fixed order; with channelKey
     * "k1", sourceId "s1", channel "c1" and timestamp "123" it is
     * "channelKeyk1sources1ssgw-channelc1ssgw-timestamp123". It is then keyed with validate as
     * HMAC-SHA1 hex. The same timestamp string goes into both the signature and the header.
     */
    private void setHeaders(String sourceId, String channelKey, String channel, String validate) {
        Headers.Builder builder = new Headers.Builder();
        String timestamp = System.currentTimeMillis() + "";//时间戳
        String signSraw = "channelKey" + channelKey + "source" + sourceId +
                "ssgw-channel" + channel +
                "ssgw-timestamp" + timestamp;//签名
        LogUtils.d(TAG, "Authenticate sign is " + signSraw);
        String sign = signSraw;
        try {
            // If hashing throws, sign keeps the raw concatenated string built above.
            sign = HmacUtils.hmacSha1Hex(validate, signSraw);
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.add("ssgw-channel", channel);
        builder.add("ssgw-timestamp", timestamp);
        builder.add("ssgw-sign", sign);
        LogUtils.d(TAG, "Authenticate sign after encrypt is " + sign);
        // Replaces any earlier headers, so each doAuth call carries a fresh timestamp and
        // signature.
        headers = builder.build();
    }

    /**
     * Only sourceId and channelKey are checked; an empty one throws before any header or request
     * is built, and no listener callback fires.
     */
    public void doAuth(String sourceId, String channelKey, String channel, String validate) {
        if (TextUtils.isEmpty(sourceId) || TextUtils.isEmpty(channelKey)) {
            throw new PlayParameterErrorException("sourceId or channelKey can not be empty");
        }
        setHeaders(sourceId, channelKey, channel, validate);
        // String.format fills the template's placeholders with sourceId first and channelKey
        // second.
        String url = String.format(UrlConfig.getOttSdkAuthUrl(), sourceId, channelKey);
        doRequest(url);
    }

    private void doRequest(String finalUrl) {
        LogUtils.d(TAG, "request url is " + finalUrl);
        final Request request = new Request.Builder().get().tag(this).url(finalUrl).headers(getHeaders()).build();
        LogUtils.d(TAG, "mRequest headers is " + request.headers().toString());
        // Callbacks run on this new thread, not on the thread that called doAuth.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mResponse = CloudyTraceUtil.getResponse(client, request);
                    // A null response is reported as failure code 111 without reading anything
                    // further.
                    if (mResponse == null) {
                        //网络异常、服务器异常
                        if (listener != null) {
                            LogUtils.e(TAG, "callback fail because exception:mResponse=null");
                            listener.queryFailed(111, "网络连接异常", null);
                        }
                        return;
                    }
                    LogUtils.d(TAG, "issuccess:" + mResponse.isSuccessful());
                    if (mResponse.isSuccessful()) {
                        // The body can be read only once, so the same string is both parsed and
                        // handed to querySucceed.
                        String responseData = mResponse.body().string();
                        LogUtils.d(TAG, "response success:" + responseData);
                        try {
                            JSONObject jsonObject = new JSONObject(responseData);
                            // A missing "code" field makes getInt throw JSONException, which is
                            // reported as 602.
                            if (jsonObject.getInt("code") == 1000) {
                                JSONObject jsonData = jsonObject.getJSONObject("data");
                                AuthBean bean = new AuthBean();
                                bean.channel = jsonData.optString("channel");
                                bean.name = jsonData.optString("name");
                                // "config" holds JSON text as a string, so Gson parses it a second
                                // time into ConfigBean; if the key is absent, getString throws and
                                // the result is reported as 602.
                                String JsonConfig = jsonData.getString("config");
                                bean.configBean = gson.fromJson(JsonConfig, ConfigBean.class);
                                if (listener != null) {
                                    listener.querySucceed(bean, responseData);
                                }
                            } else {
                                listener.queryFailed(jsonObject.getInt("code"), jsonObject.getString("msg"), "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.queryFailed(602, "数据解析失败，服务器返回格式有误", "");
                        }
                    } else {
                        // The body is not read on a non-success status, so the response is closed
                        // here before failure 402 is reported.
                        mResponse.close();
                        listener.queryFailed(402, "网络请求失败", "");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.queryFailed(402, "网络请求失败", "");
                }
            }
        }).start();
    }
}
