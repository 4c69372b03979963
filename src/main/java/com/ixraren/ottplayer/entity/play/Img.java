package com.ixraren.ottplayer.entity.play;

import java.io.Serializable;

/**
 * 预览图信息(img节点)
 */
public class Img implements Serializable {

    public static final long serialVersionUID = 1L;

    public int interval;
    public int rowNum;
    public int columnNum;
    public int height;

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setRowNum(int rowNum) {
        this.rowNum = rowNum;
    }

    public void setColumnNum(int columnNum) {
        this.columnNum = columnNum;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
