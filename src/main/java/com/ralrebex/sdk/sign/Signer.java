/*
 * Builds a request signature as the MD5 hex of the prefix, then every parameter key and value in
 * ascending key order, then the prefix again.
 */
package com.ralrebex.sdk.sign;

import com.ralrebex.sdk.files.Md5Utils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class Signer
{
    private static final String VERSION = "1.0.0";
    public static final String charsetName = "UTF-8";
    private static final Comparator<String> keyComparator = new Comparator<String>()
    {
        public int compare(String key1, String key2)
        {
            return compareKeys(key1, key2);
        }

        public int compareKeys(String key1, String key2)
        {
            return key1.compareTo(key2);
        }
    };

    // MD5 of: prefix + (key + value for each entry, sorted by key) + prefix
    public static String sign(String prefix, HashMap<String, String> params)
    {
        // Keys are ordered by String.compareTo, which compares UTF-16 code units, so uppercase
        // keys sort before lowercase ones; a null key makes it throw NullPointerException.
        TreeMap<String, String> sortedParams = new TreeMap<String, String>(keyComparator);
        Iterator<Map.Entry<String, String>> paramsIterator = params.entrySet().iterator();
        while ((paramsIterator.hasNext()))
        {
            Map.Entry<String, String> entry = paramsIterator.next();
            sortedParams.put(entry.getKey(), entry.getValue());
        }
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        Iterator<Map.Entry<String, String>> sortedIterator = sortedParams.entrySet().iterator();
        while ((sortedIterator.hasNext()))
        {
            Map.Entry<String, String> entry = sortedIterator.next();
            // Keys and values are joined with no separator: prefix k with params {b=2, a=1} gives
            // ka1b2k, and a null value is appended as the text null.
            builder.append(entry.getKey()).append(entry.getValue());
        }
        builder.append(prefix);
        return Md5Utils.md5Text(builder.toString());
    }
}
