/*
 * Describes one downloadable ad file and builds it from a JSON object that uses short keys. parse
 * uses the opt getters, so a missing key gives 0 or an empty string instead of an error. For
 * example, {"type":2,"url":"u","b_url":["a","","b"]} gives type 2, url "u", md5 "", expTime 0 and
 * monitors [a, b].
 */
package com.ralrebex.sdk.ad.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告物料结构体
 */
public class AdMaterial implements Serializable {
    public int type; // 文件类型 1：图片 2：视频
    public String url; // 文件下载地址
    public String md5; // 文件的md5
    public String coverUrl; // 封面下载地址
    public String coverMd5; // 封面文件md5
    /**
     * Read from key "exp", or 0 when absent.
     */
    public long expTime;
    /**
     * Read from key "p", or 0 when absent.
     */
    public int priority;
    /**
     * Read from key "dt", or 0 when absent.
     */
    public int displayTime;

    /**
     * Read from key "vdt", or 0 when absent.
     */
    public int validDisplayTime;

    /**
     * Never null after parse. It is empty when "b_url" is absent or holds only empty entries.
     */
    public List<String> monitors; // 广告监播地址列表

    public static AdMaterial parse(JSONObject materialJson) {
        AdMaterial material = new AdMaterial();
        material.type = materialJson.optInt("type");

        // org.json's optString returns an empty string, not null, for a missing key, so an absent
        // "url" yields "".
        material.url = materialJson.optString("url") != null ?
                materialJson.optString("url") : "";
        material.md5 = materialJson.optString("md5") != null ?
                materialJson.optString("md5") : "";
        material.coverUrl = materialJson.optString("curl") != null ?
                materialJson.optString("curl") : "";
        material.coverMd5 = materialJson.optString("cmd5") != null ?
                materialJson.optString("cmd5") : "";
        material.expTime = materialJson.optLong("exp");
        material.priority = materialJson.optInt("p");
        material.displayTime = materialJson.optInt("dt");
        material.validDisplayTime = materialJson.optInt("vdt");
        material.monitors = new ArrayList<>();
        JSONArray monitorJsonArray = materialJson.optJSONArray("b_url");
        // Empty strings are dropped. An element that getString rejects is logged and skipped, so
        // one bad entry does not stop the rest from being read.
        if (monitorJsonArray != null && monitorJsonArray.length() > 0) {
            for (int index = 0; index < monitorJsonArray.length(); index++) {
                try {
                    String monitor = monitorJsonArray.getString(index);
                    if (!TextUtils.isEmpty(monitor)) {
                        material.monitors.add(monitor);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return material;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AdMaterial{");
        sb.append("type=").append(type);
        sb.append(", url='").append(url).append('\'');
        sb.append(", md5='").append(md5).append('\'');
        sb.append(", coverUrl='").append(coverUrl).append('\'');
        sb.append(", coverMd5='").append(coverMd5).append('\'');
        sb.append(", expTime=").append(expTime);
        sb.append(", priority=").append(priority);
        sb.append(", displayTime=").append(displayTime);
        sb.append(", monitors=").append(monitors);
        sb.append('}');
        return sb.toString();
    }
}
