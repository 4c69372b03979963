/*
 * Holds a result with a code, a message, a success flag and an optional LogoCover that describes
 * one logo cover region: its position ratios, size, location text, image url and a play-provided
 * flag. The result's getLogoCover and setLogoCover read and write the data field. LogoCover's
 * getUrl passes the stored url to DnsUtil.ChangeUrlIpStrategy on each call instead of returning it
 * directly.
 */
package com.ixraren.protocols.databean.epg.bean;

import android.text.TextUtils;

import com.ixraren.protocols.utils.DnsUtil;

/**
 * Logo遮盖
 */
public class LogoCoverResultBean {

    /**
     * data may be null; it is then shown as null.
     */
    @Override
    public String toString() {
        return "LogoCoverResultBean{" +
                "code=" + code +
                ", msg='" + msg +
                ", data=" + data +
                '\'' +
                ", success=" + success +
                '}';
    }

    public int code;
    public String msg;
    public LogoCover data;
    public boolean success;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public LogoCover getLogoCover() {
        return data;
    }

    public void setLogoCover(LogoCover data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Until set, url is the empty string and isPlayProvided is false.
     */
    public static class LogoCover {
        @Override
        public String toString() {
            return "LogoCover{" +
                    "xRatio=" + xRatio +
                    ", yRatio=" + yRatio +
                    ", width=" + width +
                    ", height=" + height +
                    ", localtion=" + localtion +
                    ", url='" + url + '\'' +
                    ", isPlayProvided=" + isPlayProvided +
                    '}';
        }

        public float xRatio;
        public float yRatio;
        public float width;
        public float height;
        public String localtion;
        public String url = "";
        public boolean isPlayProvided = false;

        public float getHeight() {
            return height;
        }

        public void setHeight(float height) {
            this.height = height;
        }

        /**
         * The location accessors read and write the field spelled localtion.
         */
        public String getLocation() {
            return localtion;
        }

        public void setLocation(String localtion) {
            this.localtion = localtion;
        }

        /**
         * The field keeps the raw value given to setUrl; equals compares that raw value, not this
         * method's result.
         */
        public String getUrl() {
            return DnsUtil.ChangeUrlIpStrategy(url);
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public float getWidth() {
            return width;
        }

        public void setWidth(float width) {
            this.width = width;
        }

        public float getXRatio() {
            return xRatio;
        }

        public void setXRatio(float xRatio) {
            this.xRatio = xRatio;
        }

        public float getYRatio() {
            return yRatio;
        }

        public void setYRatio(float yRatio) {
            this.yRatio = yRatio;
        }

        /**
         * Two covers are equal when xRatio, yRatio, width, height and url all match; localtion and
         * isPlayProvided are ignored, and TextUtils.equals lets two null urls match.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (object instanceof LogoCover) {
                LogoCover local = (LogoCover) object;

                // Floats are compared with ==, so 0.5f matches 0.5f exactly, but a NaN field makes
                // two distinct covers unequal.
                return xRatio == local.xRatio && yRatio == local.yRatio && width == local.width
                        && height == local.height && TextUtils.equals(url, local.url);
            } else {
                return false;
            }
        }

        public boolean isPlayProvided() {
            return isPlayProvided;
        }

        public void setPlayProvided(boolean playProvided) {
            isPlayProvided = playProvided;
        }
    }
}
