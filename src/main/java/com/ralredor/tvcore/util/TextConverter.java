/*
 * Maps text character by character through a table loaded once from the ts.tab asset. The
 * singleton's constructor reads the asset as UTF-8 and takes its characters in pairs as source and
 * target to fill charMap. Any failure leaves charMap null. convertText then replaces each mapped
 * char and keeps the rest.
 */
package com.ralredor.tvcore.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextConverter {

    private static TextConverter instance;

    private Map<Character, Character> charMap;

    public static TextConverter getInstance(Context context) {
        // The first caller's context loads the table. Later contexts are ignored, and a failed
        // load is not retried.
        if (instance == null) instance = new TextConverter(context);
        return instance;
    }

    public String convertText(String text) {
        // Empty input, or an empty or unloaded table, gives the empty string rather than the
        // original text.
        if (TextUtils.isEmpty(text) || charMap == null || charMap.isEmpty()) return "";

        char[] convertedChars = new char[text.length()];
        for (int i = 0; i < text.length(); i++) {
            convertedChars[i] = convertChar(text.charAt(i));
        }
        return new String(convertedChars);
    }

    public Character convertChar(char c) {
        // Unmapped chars come back unchanged. Mapping works per UTF-16 unit, so each half of a
        // surrogate pair is looked up on its own.
        return charMap.get(Character.valueOf(c)) == null ? c : charMap.get(Character.valueOf(c));
    }

    /**
     * Load the conversion table from a table file.
     * @throws IOException
     */
    private List<Character> loadTable(Context context) throws IOException {
        List<Character> list = readCharsFromAsset("ts.tab", "UTF-8", context);
        // Every char counts, including line breaks, so an odd total means a pair is incomplete;
        // the constructor catches this exception.
        if (list.size() % 2 != 0) {
            throw new RuntimeException("The conversion table may be damaged or not exists");
        }
        return list;
    }

    private TextConverter(Context context) {
        try {
            // The table is a sequence of (source, target) character pairs
            List<Character> list = loadTable(context);
            charMap = new HashMap<>();
            // Index i holds a source and i + 1 its target; a repeated source keeps the last
            // target.
            for (int i = 0; i < list.size(); i += 2) {
                charMap.put(list.get(i), list.get(i + 1));
            }
        } catch (Exception ignored) {
        }

    }

    private List<Character> readCharsFromAsset(String fileName, final String encoding, Context context) throws IOException {
        final ArrayList<Character> arrayList = new ArrayList<>();
        final BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(fileName), encoding));
        int c;
        // Reads one char at a time until end of stream, turning the whole asset into the list.
        while ((c = bufferedReader.read()) != -1) {
            arrayList.add((char) c);
        }
        bufferedReader.close();
        return arrayList;
    }

}
