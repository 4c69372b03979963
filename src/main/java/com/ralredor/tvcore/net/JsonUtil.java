package com.ralredor.tvcore.net;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * JSON helpers on fastjson. Properties map to the classes' getters and setters; bad JSON throws
 * com.alibaba.fastjson.JSONException.
 */
public class JsonUtil {

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static <T> List<T> fromJsonList(byte[] json, Class<T> clazz) {
        return JSON.parseArray(new String(json, StandardCharsets.UTF_8), clazz);
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
