/*
 * Describes one scheduled program: its titles, play time, channel, vid and start/end times. It can
 * be passed between Android components as a Parcelable. It picks its title by the configured
 * locale, and its hashCode is the key Program uses for lookups by hash.
 */
package com.ralredor.tvcore.epg;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralredor.tvcore.util.ServerTime;

import java.util.Locale;

public class ProgramContent implements Parcelable {
    private String title;
    private boolean appointment;
    private String enTitle;
    private String playtime;
    private String channelId;
    private int vid;
    private long startTime;
    private long endTime;

    public ProgramContent() {

    }

    /**
     * Returns enTitle only when the configuration locale's language is English and enTitle is
     * non-empty; every other case returns title.
     */
    public String getTitle(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        Locale script = context.getResources().getConfiguration().locale;
        String language = script.getLanguage();
        if (Locale.ENGLISH.getLanguage().equals(language)) {
            if (TextUtils.isEmpty(enTitle)) {
                return title;
            }else{
                return enTitle;
            }
        }
        return title;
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
     * Gives false whenever this object's playtime or title is empty, even if the other object's
     * are empty too; past that check, programContent must be non-null.
     */
    public boolean equalsProgramContent(ProgramContent programContent) {

        if (TextUtils.isEmpty(this.playtime) || TextUtils.isEmpty(this.title)) {
            return false;
        }

        return playtime.equals(programContent.getPlaytime()) && title.equals(programContent.getTitle());
    }

    /**
     * The end is excluded, so for start=100 and end=200 the value is true at 100 and false at 200,
     * and back-to-back entries never both play.
     */
    public boolean isPlaying() {
        long now = ServerTime.getServerTime();
        return now >= startTime && now < endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the Parcel constructor.
        out.writeString(title);
        out.writeString(enTitle);
        out.writeString(playtime);
        out.writeString(channelId);
        // Stored inverted, with 0 for true; the Parcel constructor decodes 0 as true, so both must
        // change together.
        out.writeInt(appointment == true ? 0 : 1);
        out.writeInt(vid);
        out.writeLong(startTime);
        out.writeLong(endTime);
    }

    public static final Parcelable.Creator<ProgramContent> CREATOR = new Parcelable.Creator<ProgramContent>() {
        @Override
        public ProgramContent[] newArray(int size) {
            return new ProgramContent[size];
        }

        @Override
        public ProgramContent createFromParcel(Parcel source) {
            return new ProgramContent(source);
        }
    };

    /**
     * Reads four strings, two ints and two longs in the same order writeToParcel writes them.
     */
    public ProgramContent(Parcel in) {
        this.title = in.readString();
        this.enTitle = in.readString();
        this.playtime = in.readString();
        this.channelId = in.readString();
        this.appointment = in.readInt() == 0 ? true : false;
        this.vid = in.readInt();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
    }

    @Override
    public int hashCode() {
        // Each field is turned into a string (null becomes "null") and the string hashes are
        // summed; enTitle, endTime and appointment do not count. Since equals is not overridden,
        // equal hashes do not make two objects equal.
        return ("" + title).hashCode() +
                ("" + playtime).hashCode() +
                ("" + channelId).hashCode()+
                    ("" + vid).hashCode()+
                    ("" + startTime).hashCode();
    }

    @Override
    public String toString() {
        // appointment is left out.
        return "ProgramContent[title=" + title +
                ", enTitle=" + enTitle +
                ", playtime=" + playtime +
                ", channelId=" + channelId +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", vid=" + vid +
                "]";
    }
}
