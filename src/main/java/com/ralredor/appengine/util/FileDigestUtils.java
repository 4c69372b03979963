package com.ralredor.appengine.util;

import com.ralredor.appengine.io.IoUtils;
import com.ralredor.appengine.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 digests as 32 lowercase hex characters.
 */
public class FileDigestUtils {

    /**
     * The MD5 of the string's UTF-8 bytes, or null if it cannot be computed.
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            Logger.errorWithThrowable("FileDigestUtils", "md5", e);
            return null;
        }
    }

    /**
     * The MD5 of the file's content, or null if the file cannot be read.
     */
    public static String getFileMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            Logger.errorWithThrowable("FileDigestUtils", "getFileMd5", e);
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * True when the file's MD5 equals the expected one, ignoring case.
     */
    public static boolean checkMd5(File file, String md5) {
        return md5 != null && md5.equalsIgnoreCase(getFileMd5(file));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Two digits per byte, so 0x0a gives "0a".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
