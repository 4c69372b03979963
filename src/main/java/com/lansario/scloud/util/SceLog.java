package com.lansario.scloud.util;

import android.util.Log;

/**
 * SCE日志，默认只输出INFO及以上
 */
public class SceLog
{
    private static final String TAG = "SCE";
    private static int level = Log.INFO;

    public static void setLevel(int value)
    {
        level = value;
    }

    public static void debug(String msg)
    {
        if (level <= Log.DEBUG)
        {
            Log.d(TAG, msg);
        }
    }

    public static void info(String msg)
    {
        if (level <= Log.INFO)
        {
            Log.i(TAG, msg);
        }
    }

    public static void error(String msg)
    {
        if (level <= Log.ERROR)
        {
            Log.e(TAG, msg);
        }
    }
}
