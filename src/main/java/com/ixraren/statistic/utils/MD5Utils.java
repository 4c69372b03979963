package com.ixraren.statistic.utils;

import java.security.MessageDigest;

public class MD5Utils {

    /**
     * 32位小写十六进制MD5(UTF-8)
     */
    public static String MD5_32(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
