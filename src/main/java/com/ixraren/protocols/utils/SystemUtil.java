package com.ixraren.protocols.utils;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * 设备型号、序列号和系统属性
 */
public class SystemUtil {

    public static String getDevice() {
        return Build.MODEL;
    }

    public static String getSerialNumber() {
        return getSystemPropty("ro.serialno");
    }

    public static String getRomChannel() {
        return getSystemPropty("ro.product.channel");
    }

    /**
     * 读取系统属性，取不到时为空串
     */
    public static String getSystemPropty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
