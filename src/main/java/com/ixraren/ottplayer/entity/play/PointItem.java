package com.ixraren.ottplayer.entity.play;

import java.io.Serializable;

/**
 * 片头(type 1)片尾(type 2)时间点，单位秒
 */
public class PointItem implements Serializable {

    public static final long serialVersionUID = 1L;

    public String type;
    public int time;
    public String title;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "PointItem [type=" + type + ", time=" + time + ", title=" + title + "]";
    }
}
