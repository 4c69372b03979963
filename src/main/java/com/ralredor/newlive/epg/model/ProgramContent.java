/*
 * A single broadcast item with titles, a play-time label, channel, start and end times and an
 * appointment flag, which can be passed between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must read and write the same fields in the same order, and CREATOR
 * ties that constructor into the Parcelable machinery. Time checks compare
 * TimeUtils.getCurrentTime against the start and end fields. hashCode is the key Program uses to
 * look an item up.
 */
package com.ralredor.newlive.epg.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralredor.tvcore.util.TimeUtils;

import java.util.Locale;

/**
 * 电视节目.
 */

public class ProgramContent implements Parcelable {
    private String title;
    private String enTitle;
    private String playtime;

    private long startTime;
    private long endTime;

    private int vid;
    private String channelId;
    private boolean appointment;

    public ProgramContent() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: title, enTitle, playtime,
     * channelId, appointment, vid, startTime, endTime. Adding a field means changing both places
     * in step.
     */
    public ProgramContent(Parcel in) {
        title = in.readString();
        enTitle = in.readString();
        playtime = in.readString();
        channelId = in.readString();
        // The flag is stored inverted, so 0 maps back to true and any other value to false.
        appointment = in.readInt() == 0;
        vid = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
    }

    /**
     * 获取节目标题, 英文环境下优先返回英文标题.
     */
    public String getTitle(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        // Only the language part of the locale is compared, so any English region selects enTitle,
        // falling back to title when enTitle is null or empty; every other language gets title.
        if (Locale.ENGLISH.getLanguage()
                .equals(context.getResources().getConfiguration().locale.getLanguage())) {
            return TextUtils.isEmpty(enTitle) ? title : enTitle;
        } else {
            return title;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public boolean isAppointment() {
        return appointment;
    }

    public void setAppointment(boolean appointment) {
        this.appointment = appointment;
    }

    public String getEnTitle() {
        return enTitle;
    }

    public void setEnTitle(String enTitle) {
        this.enTitle = enTitle;
    }

    public String getPlaytime() {
        return playtime;
    }

    public void setPlaytime(String playtime) {
        this.playtime = playtime;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long starttime) {
        this.startTime = starttime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * 和其它节目单是否相同.
     *
     * @param programContent 其它节目单.
     * @return true 相等; false 不等;
     */
    public boolean equalsProgramContent(ProgramContent programContent) {
        // Two items match when both playtime and title are equal. An item with an empty playtime
        // or title never matches anything, and the argument must be non-null.
        if (TextUtils.isEmpty(playtime) || TextUtils.isEmpty(title)) {
            return false;
        } else if (playtime.equals(programContent.getPlaytime()) && title.equals(programContent.getTitle())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 节目是否正在播放.
     *
     * @return true 正在播放.
     */
    public boolean isPlaying() {
        long now = TimeUtils.getCurrentTime();
        // Half-open range: an item whose end equals now is already over, so two back-to-back items
        // never both report playing.
        if (now >= startTime && now < endTime) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(enTitle);
        dest.writeString(playtime);
        dest.writeString(channelId);
        // true is written as 0 and false as 1; the Parcel constructor reverses this mapping.
        dest.writeInt(appointment ? 0 : 1);
        dest.writeInt(vid);
        dest.writeLong(startTime);
        dest.writeLong(endTime);

    }

    public static final Parcelable.Creator<ProgramContent> CREATOR = new Parcelable.Creator<ProgramContent>() {
        public ProgramContent[] newArray(int size) {
            return new ProgramContent[size];
        }


        public ProgramContent createFromParcel(Parcel in) {
            return new ProgramContent(in);
        }
    };

    @Override
    public int hashCode() {
        // Sums the string hashes of title, playtime, channelId, vid and startTime, with null
        // fields hashed as the text "null". enTitle, endTime and appointment do not affect the
        // result, and the int sum wraps on overflow.
        return (title + "").hashCode() + (playtime + "").hashCode() + (channelId + "").hashCode()
                + (vid + "").hashCode() + (startTime + "").hashCode();
    }


    @Override
    public String toString() {
        return "ProgramContent[" + "title=" + title + ", enTitle=" + enTitle + ", playtime="
                + playtime + ", channelId=" + channelId + ", startTime=" + startTime + ", "
                + "endTime=" + endTime + ", vid=" + vid + "]";
    }
}
