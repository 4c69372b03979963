package com.ixraren.ottplayer.entity.play;

import java.io.Serializable;

/**
 * 直播时间段(live节点)
 */
public class LiveObj implements Serializable {

    public static final long serialVersionUID = 1L;

    public String start;
    public String end;

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
