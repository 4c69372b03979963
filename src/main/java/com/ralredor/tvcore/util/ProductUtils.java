/*
 * Resolves a device product name once and caches it in a static field; the is* checks compare that
 * name with fixed strings. Two system properties are read through a reflective call to
 * SystemProperties.get. When both are empty, the name falls back to "MP-" plus Build.MODEL.
 */
package com.ralredor.tvcore.util;

import android.os.Build;
import android.text.TextUtils;

import com.ralredor.appengine.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ProductUtils {
    private static String productName;
    private static Method sGetMethod;

    public static String getProductName() {
        // The cached name is never empty after the first call because the fallback always adds
        // "MP-", so later calls return at once.
        if (!TextUtils.isEmpty(productName)) {
            return productName;
        } else {
            productName = getSystemProperty("ro.letv.product.name", "").toUpperCase();
            if (TextUtils.isEmpty(productName)) {
                productName = getSystemProperty("persist.product.letv.name", "").toUpperCase();
            }

            if (TextUtils.isEmpty(productName)) {
                productName = "MP-"+ Build.MODEL;
            }

            // Spaces are removed after the fallback, e.g. model "Box One" gives "MP-BoxOne"; the
            // model part is not uppercased.
            productName = productName.replace(" ", "");
            Logger.info("ProductUtils","Device product name : " + productName);
            return productName;
        }
    }

    public static boolean isX60() {
        return "X60".equals(getProductName());
    }

    public static boolean isS50() {
        return "S50".equals(getProductName());
    }

    public static boolean isS40() {
        return "S40".equals(getProductName());
    }

    public static boolean isU4() {
        return "U4".equals(getProductName());
    }

    private static String getSystemProperty(String key, String defValue) {
        String value = defValue;

        // The Method lookup is cached; if it fails, sGetMethod stays null and the lookup is
        // retried on the next call.
        if (sGetMethod == null) {
            try {
                sGetMethod = Class.forName("android.os.SystemProperties")
                        .getMethod("get", String.class, String.class);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        if (sGetMethod != null) {
            try {
                // A null receiver is passed because get is static; a non-String result or any
                // invocation error returns defValue.
                Object result = sGetMethod.invoke(null, key, defValue);
                if (result instanceof String) {
                    return (String) result;
                }
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

}
