package com.ralredor.tvcore.epg;

import android.content.Context;

import com.ralredor.tvcore.tracking.UmengEventTracker;

/**
 * Reports how a load of the official channel list ended: "success" or the reason it failed.
 */
public class OfficialDataReport {

    public static void loadChannelResult(String result, Context context) {
        UmengEventTracker.reportValueIfNotEmpty(context, "load_channel_result", result);
    }
}
