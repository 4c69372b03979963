/*
 * Turns an HTTP response into a typed result. It reads the whole body as a string, unwraps the
 * ResponseJson envelope and hands the first action's data and version to the subclass's parseData.
 * Empty text and thrown errors become ParseException2, while a failed errcode or an absent action
 * yields null.
 */
package com.ralredor.tvcore.net;

import okhttp3.Response;

import android.text.TextUtils;

import com.ralredor.appengine.net.ParseException2;
import com.ralredor.appengine.net.ResponseParser;
import com.ralredor.tvcore.net.json.ActionJson;
import com.ralredor.tvcore.net.json.ResponseJson;

import java.io.IOException;
import java.util.List;

/**
 * JSON返回值解析
 */

public abstract class JsonResponseParser<T> implements ResponseParser<T> {
    @Override
    public T parse(Response response) throws IOException, ParseException2 {
        // string() reads the full body into memory and consumes it, so the body cannot be read
        // again afterwards.
        String json = response.body().string();
        return parseJson(json);
    }

    /**
     * 解析json
     *
     * @param json json字符串
     * @return data实体
     * @throws ParseException2 异常
     */
    public T parseJson(String json) throws ParseException2 {
        // Null or empty text is an error, unlike a non-zero errcode or missing actions, which
        // return null.
        if (TextUtils.isEmpty(json)) {
            throw new ParseException2("The json content is empty");
        }
        try {
            ResponseJson responseJson = JsonUtil.fromJson(json, ResponseJson.class);
            if (responseJson.getErrcode() != 0) {
                return null;
            }
            List<ActionJson> actionJsonList = responseJson.getActions();
            if (actionJsonList == null || actionJsonList.size() == 0) {
                return null;
            }
            // Only the first action is used; any later actions are ignored.
            ActionJson actionJson = actionJsonList.get(0);
            if (actionJson == null) {
                return null;
            }
            String version = actionJson.getVersion();
            String dataJson = actionJson.getData();
            return parseData(dataJson, version);
        } catch (Exception e) {
            throw new ParseException2(e);
        }
    }

    /**
     * 子类实现json转对象
     *
     * @param version 版本号
     * @param json    json字符串
     * @return 对象
     */
    public abstract T parseData(String json, String version);
}
