package com.ixraren.ottplayer.entity.play;

import java.io.Serializable;
import java.util.List;

/**
 * 角标(logo节点)
 */
public class Logo implements Serializable {

    public static final long serialVersionUID = 1L;

    public String align;
    public double ax;
    public double ay;
    public List<LogoItem> logos;

    public void setAlign(String align) {
        this.align = align;
    }

    public void setAx(double ax) {
        this.ax = ax;
    }

    public void setAy(double ay) {
        this.ay = ay;
    }

    public void setLogos(List<LogoItem> logos) {
        this.logos = logos;
    }

    @Override
    public String toString() {
        return "Logo [align=" + align + ", ax=" + ax + ", ay=" + ay + ", logos=" + logos + "]";
    }

    public static class LogoItem implements Serializable {

        public static final long serialVersionUID = 1L;

        public String ext;
        public String url;

        public void setExt(String ext) {
            this.ext = ext;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "LogoItem [ext=" + ext + ", url=" + url + "]";
        }
    }
}
