/*
 * One playable stream variant with its URL, definition index ft, bitrate, bandwidth type, CDN
 * host, DRM flag, rid and dimensions. compareTo orders variants by ft in ascending order.
 */
package com.ixraren.protocols.databean;

public class PlayURL implements Comparable {

    /**
     * 是否收费 *
     */
    public int vip;
    /**
     * 观看人数 *
     */
    public int watch;

    /** 当前播放内码索引 **/
    public int ft;

    /**
     * 播放地址 *
     */
    public String url;
    /**
     * cdn ip
     */
    public String sh;

    /**
     * 码率
     */
    public String bitrate;
    public String bh;
    /**
     * 带宽类型
     */
    public String bwt;
    /**
     * 文件格式 *
     */
    public String format;

    public String fps;

    public long handle;

    public String rid;

    public String drm;

    public String st;

    public String token;

    public int width;

    public int height;

    /**
     * Compares with relational operators rather than subtraction, so extreme ft values cannot
     * overflow; for example ft 2 against 5 gives -1. An argument that is not a PlayURL throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        int a = this.ft;
        int b = ((PlayURL) another).ft;
        return a > b ? 1 : a < b ? -1 : 0;
    }

    @Override
    public String toString() {
        return "[ft = " + ft + "][url = " + (url == null ? " null" : url) + "][watch = " + watch + "][format = " + format+"][bitrate="+bitrate+"][bwt="+bwt+"]][fps="+fps+"]";
    }
}
