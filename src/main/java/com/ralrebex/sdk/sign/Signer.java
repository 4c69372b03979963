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
    /**
     * Plain case-sensitive String ordering, so "B" sorts before "a". Changing it changes every
     * signature.
     */
    private static final Comparator<String> keyComparator = new Comparator<String>()
    {
        public int compare(String paramAnonymousString1, String paramAnonymousString2)
        {
            return compareKeys(paramAnonymousString1, paramAnonymousString2);
        }

        public int compareKeys(String paramAnonymousString1, String paramAnonymousString2)
        {
            return paramAnonymousString1.compareTo(paramAnonymousString2);
        }
    };

    // MD5 of: prefix + (key + value for each entry, sorted by key) + prefix
    public static String sign(String paramString, HashMap<String, String> paramHashMap)
    {
        // A TreeMap fixes the key order, which a HashMap's iteration does not. A null key would
        // throw in compareTo.
        TreeMap<String, String> localTreeMap = new TreeMap<String, String>(keyComparator);
        Iterator<Map.Entry<String, String>> localIteratorEntry = paramHashMap.entrySet().iterator();
        while ((localIteratorEntry.hasNext()))
        {
            Map.Entry<String, String> localEntry = localIteratorEntry.next();
            localTreeMap.put(localEntry.getKey(), localEntry.getValue());
        }
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append(paramString);
        Iterator<Map.Entry<String, String>> localIterator = localTreeMap.entrySet().iterator();
        while ((localIterator.hasNext()))
        {
            Map.Entry<String, String> entry = localIterator.next();
            // Entries are joined with no separator. A null value is appended as the text "null".
            localStringBuilder.append(entry.getKey()).append(entry.getValue());
        }
        localStringBuilder.append(paramString);
        return Md5Utils.md5Text(localStringBuilder.toString());
    }
}
