/*
 * Builds URLs for a local proxy on the given port. The constructor prepares the query parameters
 * and the base64 form of the video URL once, and buildStopUrl fills them into the stored format
 * under the play/stop path.
 */
package com.letv.pp.url;

import android.text.TextUtils;
import android.util.Base64;

import com.letv.pp.func.LogTool;

import java.net.URLEncoder;

/**
 * 播放URL生成工具
 */
public class PlayUrl {

    private String params;

    private String stopUrl;

    private final String proxyPrefix = "http://127.0.0.1:";

    private final String encodedUrl;

    private final String urlFormat;

    /**
     * 构造播放URL生成工具
     *
     * @param port     本地服务端口
     * @param videoUrl 原始视频URL
     * @param taskId   任务ID
     * @param playInfo 播放参数
     */
    public PlayUrl(long port, String videoUrl, String taskId, String playInfo) {
        urlFormat = proxyPrefix + port + "/%s?enc=base64&url=%s&%s";
        if (TextUtils.isEmpty(videoUrl)) {
            params = playInfo;
        } else {
            // The m3u8 flag is added only when that text appears after the URL's first character.
            params = playInfo + (videoUrl.indexOf("m3u8") > 0 ? "&mediatype=m3u8" : "");
        }
        if (!TextUtils.isEmpty(taskId)) {
            params += "&taskid=" + URLEncoder.encode(taskId);
        }
        // Concatenating with an empty string turns a null URL into the text null, and NO_WRAP
        // keeps the base64 on one line.
        encodedUrl = Base64.encodeToString(("" + videoUrl).getBytes(), Base64.NO_WRAP);
    }

    /**
     * 构造停止播放的URL
     *
     * @return URL
     */
    public String buildStopUrl() {
        stopUrl = String.format(urlFormat, "play/stop", encodedUrl, params);
        LogTool.log("PlayUrl", "getStop. stop url(%s)", stopUrl);
        return stopUrl;
    }

}
