package com.ralredor.tvcore.cache.filecache.util;

/**
 * Names the file an APK is kept under in the file cache.
 */
public class ApkLabelUtil {

    /**
     * E.g. md5 "a1b2", name "com.x.tv", size 1024 give "com.x.tv_1024_a1b2".
     */
    public static String buildLabel(String md5, String name, long size) {
        return name + "_" + size + "_" + md5;
    }
}
