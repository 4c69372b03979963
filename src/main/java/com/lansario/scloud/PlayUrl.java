package com.lansario.scloud;

import android.text.TextUtils;
import android.util.Base64;

import com.lansario.scloud.util.SceLog;

import java.net.URLEncoder;

public class PlayUrl
{
    private final String hostPrefix = "http://127.0.0.1:";
    private final String urlTemplate;

    private String query;
    private final String encodedSource;
    private String stopUrl;

    public PlayUrl(long port, String source, String taskId, String headers)
    {
        // The three %s slots are, in order, the action path, the Base64 source and the extra
        // query.
        urlTemplate = hostPrefix + port + "/%s?enc=base64&url=%s&%s";

        if (TextUtils.isEmpty(source))
        {
            query = headers;
        }
        else
        {
            // The check is "> 0", so "m3u8" at position 0 adds nothing, while "a.m3u8" adds
            // "&mediatype=m3u8".
            query = headers + (source.indexOf("m3u8") > 0 ? "&mediatype=m3u8" : "");
        }

        if (!TextUtils.isEmpty(taskId))
        {
            query = query + "&taskid=" + URLEncoder.encode(taskId);
        }

        // Concatenating with "" turns a null source into the text "null" before encoding.
        encodedSource = Base64.encodeToString(("" + source).getBytes(), Base64.NO_WRAP);
    }

    /**
     * 生成停止URL.
     */
    public String getStopUrl()
    {
        stopUrl = String.format(urlTemplate, "play/stop", encodedSource, query);
        SceLog.debug("[PlayUrl.getStop] stop url:" + stopUrl);
        return stopUrl;
    }
}
