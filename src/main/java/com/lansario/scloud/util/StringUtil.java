package com.lansario.scloud.util;

public class StringUtil
{
    public static boolean isEmpty(String value)
    {
        return value == null || value.length() == 0;
    }
}
