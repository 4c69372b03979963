/*
 * Computes MD5 digests of a file, an input stream or a string's bytes and renders them with toHex
 * as 32 uppercase hex characters. Each method catches its own exceptions and returns an empty
 * string on failure.
 */
package com.ralrebex.sdk.files;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Utils {
    private static final char HEX_DIGITS[] =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Prints the MD5 of /init.rc to standard output; args is ignored.
     */
    public static void printInitRcMd5(String[] args) {
        System.out.println(md5ForPath("/init.rc"));
    }

    public static String toHex(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            byte b = data[i];
            // The & 0xF mask undoes sign extension: byte 0xA5 is -91, -91 >> 4 is -6, and -6 & 0xF
            // is 10, giving A; then 0xA5 & 0xF gives 5, so the byte becomes A5.
            hex.append(HEX_DIGITS[(b >> 4) & 0xF]);
            hex.append(HEX_DIGITS[b & 0xF]);
        }
        return hex.toString();
    }

    public static String md5ForPath(String path) {
        return md5OfFile(new File(path));
    }

    public static String md5OfFile(File file) {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            byte buf[] = new byte[1024];
            int rdcnt = 0;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The file is streamed through the digest in 1024-byte chunks, so its size does not
            // bound memory use.
            while ((rdcnt = is.read(buf)) > 0) {
                digest.update(buf, 0, rdcnt);
            }
            is.close();
            String result = toHex(digest.digest());
            return TextUtils.isEmpty(result) ? "" : result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(is);
        }
        return "";
    }

    public static String md5OfStream(InputStream is) {
        try {
            byte buf[] = new byte[1024];
            int rdcnt = 0;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The stream is read to its end and closed on success; on an exception it is left open
            // and an empty string is returned.
            while ((rdcnt = is.read(buf)) > 0) {
                digest.update(buf, 0, rdcnt);
            }
            is.close();
            String result = toHex(digest.digest());
            return TextUtils.isEmpty(result) ? "" : result;
        } catch (Exception e) {
            System.out.println("error");
        }
        return "";
    }

    public static String md5Text(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the same text can hash differently
            // where that default differs.
            String result = toHex(digest.digest((text.getBytes())));
            return TextUtils.isEmpty(result) ? "" : result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
