/*
 * Null-tolerant checks on strings and lists, plus resolve, which runs text through the shared
 * TextConverter for the given context.
 */
package com.ralredor.tvcore.util;

import android.content.Context;

import java.util.List;

public class StringUtils {

    public static boolean isBlank(String str) {
        // trim drops leading and trailing characters up to space, so null, "" and " \t" are all
        // blank.
        if (str == null || str.trim().length() == 0) {
            return true;
        }
        return false;
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public static boolean isEmptyList(List list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(String str) {
        // Returns the same result as isBlank for every input.
        return str == null || str.length() == 0 || str.trim().length() == 0;
    }

    public static String resolve(String str, Context context) {
        String result = str;
        try {
            // If conversion throws, the input string is returned unchanged.
            result = TextConverter.getInstance(context).convertText(result);
        } catch (Exception e) {
            // The result still holds the input, so the caller gets the text back unchanged.
            e.printStackTrace();
        }

        return result;
    }

}
