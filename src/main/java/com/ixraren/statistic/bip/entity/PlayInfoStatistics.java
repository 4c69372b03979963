/*
 * Holds one playback's statistics as plain public fields that callers fill in directly, and
 * renders a short comma-separated log line from some of them. No field is validated or given a
 * default beyond Java's zeros and nulls, so unset values show as 0 or null.
 */
package com.ixraren.statistic.bip.entity;

import textutil.LogTextBuilder;

/**
 * 播放数据统计
 */
public class PlayInfoStatistics {
    /**
     * No method in this class changes any field; callers assign them directly.
     */
    public long preparedTime;
    public int sdkstart;
    public String bbt;
    public String rdch;
    public String rdchname;
    public String vid;
    public int duration;
    public int watchTime;
    public int ft;
    public int playType;
    public String errorCode;
    public String sdkversion;
    public int bitrate;
    public String collecionid;
    public String sectionId;
    public int startUpTimes;
    public int bufferingCounts;
    public int bufferingTimesInMillsec;
    public int dragBufferingCounts;
    public int dragBufferingTimesInMillsec;
    public int seekTimes;
    public String cdnip;
    public String ua;
    public int playSuccess;
    public String type;
    public int bwtype;
    public String sectionTitle;
    public String source;
    public String userType;
    public String vvid;
    public String typeName;
    public int click_btn_backward;
    public int click_btn_pause;
    public int click_btn_resume;
    public int click_btn_forward;
    public int click_btn_menu;
    public int click_btn_down;

    @Override
    public String toString() {
        // Only a subset of fields goes into this one-line log summary. Both buffering durations
        // are stored in milliseconds but printed in whole seconds.
        StringBuilder sbResult = LogTextBuilder.builder("id:").append(this.vid);
        // A null vid or collecionid is appended as the text "null".
        sbResult.append(",cid:").append(this.collecionid);
        sbResult.append(",playtype:").append(this.playType);
        // The label is spelled stattuptime, so anything parsing this line must match that exact
        // text.
        sbResult.append(",stattuptime:").append(this.startUpTimes);
        sbResult.append(",bufferingCounts:").append(this.bufferingCounts);
        // Integer division truncates, so 2500 ms prints as 2 and 999 ms prints as 0.
        sbResult.append(",bufferingTimes:").append(this.bufferingTimesInMillsec / 1000);
        sbResult.append(",dragCounts:").append(this.dragBufferingCounts);
        sbResult.append(",dragBuffTimes:").append(this.dragBufferingTimesInMillsec / 1000);
        sbResult.append(",seektimes:").append(this.seekTimes);
        // watchTime and ft are printed as stored, without the seconds conversion applied to the
        // buffering times.
        sbResult.append(",watchtimes:").append(this.watchTime);
        sbResult.append(",ft:").append(this.ft);
        return sbResult.toString();
    }

}
