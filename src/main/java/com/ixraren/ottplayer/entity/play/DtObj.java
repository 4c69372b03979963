package com.ixraren.ottplayer.entity.play;

import java.io.Serializable;

/**
 * 码流对应的CDN信息(dt节点)
 */
public class DtObj implements Serializable {

    public static final long serialVersionUID = 1L;

    public int ft;
    /** CDN地址 */
    public String sh;
    /** 服务器时间 */
    public String st;
    /** 带宽类型 */
    public String bwt;
    public String bh;
    public String port;
    /** 防盗链key */
    public String k;

    public int getFt() {
        return ft;
    }

    public void setFt(int ft) {
        this.ft = ft;
    }

    public String getSh() {
        return sh;
    }

    public void setSh(String sh) {
        this.sh = sh;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getBwt() {
        return bwt;
    }

    public void setBwt(String bwt) {
        this.bwt = bwt;
    }

    public String getBh() {
        return bh;
    }

    public void setBh(String bh) {
        this.bh = bh;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getK() {
        return k;
    }

    public void setK(String k) {
        this.k = k;
    }

    @Override
    public String toString() {
        return "DtObj [ft=" + ft + ", sh=" + sh + ", st=" + st + ", bwt=" + bwt + ", bh=" + bh
                + ", port=" + port + "]";
    }
}
