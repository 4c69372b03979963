/*
 * Stand-in for the PPTV QoS SDK (com.pplive.qos.QosInfo): the report fields of one play, kept as
 * a key-value map, plus its seek data and play state. The watcher values come from the SDK's own
 * reckoning, which is absent here, so there are none (null).
 */
package com.pplive.qos;

import java.util.HashMap;

public class QosInfo extends HashMap<String, String> {
    public static final String KEY_APK_NAME = "apk_name";
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_CHANNEL_ID = "channel_id";
    public static final String KEY_CLIENT_TYPE = "client_type";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_DEVICE_TYPE = "device_type";
    public static final String KEY_FT = "ft";
    public static final String KEY_MAC = "mac";
    public static final String KEY_NETWORK_STANDARD = "network_standard";
    public static final String KEY_NETWORK_TYPE = "network_type";
    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_QOS_TYPE = "qos_type";
    public static final String KEY_QOS_TYPE_NAME = "qos_type_name";
    public static final String KEY_ROM_CHANNEL = "rom_channel";
    public static final String KEY_ROM_VERSION = "rom_version";
    public static final String KEY_SDK_VERSION = "sdk_version";
    public static final String KEY_SECTION_ID = "section_id";
    public static final String KEY_SERIAL = "serial";
    public static final String KEY_TRACE_ID = "trace_id";
    public static final String KEY_USER_TYPE = "user_type";
    public static final String KEY_VID = "vid";
    public static final String KEY_VIDEO_NAME = "video_name";
    public static final String KEY_VIDEO_TYPE = "video_type";
    public static final String KEY_VVID = "vvid";

    private long seekTime;
    private int seekCount;
    private int playState;

    public void setSeekTime(long seekTime) {
        this.seekTime = seekTime;
    }

    public void setSeekCount(int seekCount) {
        this.seekCount = seekCount;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public String getPrimaryValue() {
        return null;
    }

    public String getSecondaryValue() {
        return null;
    }

    @Override
    public String toString() {
        return super.toString() + " seekTime=" + seekTime + " seekCount=" + seekCount + " playState=" + playState;
    }
}
