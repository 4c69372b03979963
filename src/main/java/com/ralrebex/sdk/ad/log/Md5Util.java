/*
 * Produces MD5 digests of strings and files as hex text, returning an empty string instead of
 * throwing when hashing fails. String digests pass through toHex and come out uppercase, while
 * file digests go through BigInteger formatting and come out lowercase.
 */
package com.ralrebex.sdk.ad.log;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E',
            'F' };

    /**
     * Writes two uppercase digits per byte, high nibble first; masking before the unsigned shift
     * keeps negative bytes in range, so byte -1 (0xFF) gives "FF". A null array throws.
     */
    public static String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder(buffer.length * 2);
        for (int i = 0; i < buffer.length; i++) {
            sb.append(HEX_DIGITS[(buffer[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[buffer[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * A null input throws inside the try and is caught, so it yields an empty string like any
     * other failure; success gives 32 hex characters.
     */
    public static String md5(String s) {
        String result = "";

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] byteArray = md.digest(s.getBytes());

            result = toHex(byteArray);
            if (TextUtils.isEmpty(result)) {
                result = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /** 计算文件的 MD5 值 */
    public static String fileMd5(String path) {
        // Reading in 8192-byte chunks hashes large files without loading them whole; the last read
        // may fill only part of the buffer, which is why read is passed as the length.
        int bufferSize = 256 * 32;
        BigInteger bi;
        try {
            byte[] buffer = new byte[bufferSize];
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            File file = new File(path);
            FileInputStream fis = new FileInputStream(file);
            while (true) {
                int read = fis.read(buffer);
                if (read == -1) {
                    break;
                }
                md5.update(buffer, 0, read);
            }
            fis.close();
            // Signum 1 keeps the digest non-negative, so a first byte with its top bit set is not
            // taken as a sign.
            bi = new BigInteger(1, md5.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        // Unlike md5(), this result is lowercase. It is padded to 32 characters, so a digest
        // starting 0x0A gives "0a...".
        return String.format("%032x", bi);
    }
}
