/*
 * Holds one pushed message as a string code, a string payload and an expiry time. Each is* check
 * compares code to one of the five constants with TextUtils.equals, so a null code matches none of
 * them and at most one check is true; isInvalidTime compares expire with ServerTime.
 */
package com.ralredor.tvcore.voice.entity;

import android.text.TextUtils;

import com.ralredor.tvcore.util.ServerTime;

public class UnicastInfo {
    /**
     * Matching is exact and case-sensitive; a code outside these five fails every is* check.
     */
    public static final String CODE_DEVICE = "bindDevice";
    public static final String CODE_REMOVE = "removeBind";
    public static final String CODE_LAUNCH = "launch";
    public static final String CODE_TIP = "tip";
    public static final String CODE_DIRECTIVE = "directive";

    public String code;
    public String data;
    /**
     * Defaults to 0, so an object whose expire was never set is reported invalid as soon as the
     * server time is above 0.
     */
    public long expire;

    public String getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public long getExpire() {
        return expire;
    }

    public boolean isDevice() {
        return TextUtils.equals(CODE_DEVICE, code);
    }

    public boolean isDirective() {
        return TextUtils.equals(CODE_DIRECTIVE, code);
    }

    /**
     * True only when the current time is strictly past expire; at exactly expire the message still
     * counts as valid, and expire must use the unit of ServerTime.getServerTime.
     */
    public boolean isInvalidTime() {
        return ServerTime.getServerTime() > expire;
    }

    public boolean isLaunch() {
        return TextUtils.equals(CODE_LAUNCH, code);
    }

    public boolean isRemoveDevice() {
        return TextUtils.equals(CODE_REMOVE, code);
    }

    public boolean isTip() {
        return TextUtils.equals(CODE_TIP, code);
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }
}
