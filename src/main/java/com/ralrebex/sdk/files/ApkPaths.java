package com.ralrebex.sdk.files;

import com.ralrebex.sdk.SdkApi;

import java.io.File;

public class ApkPaths
{
    public static final String APK_NAME = "ralrebex.apk";
    private static final String DIR_NAME = "ralrebex";

    public static String getSdkDir()
    {
        // Built on each call as <filesDir>/ralrebex. The directory is not created here.
        return SdkApi.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + DIR_NAME;
    }

    public static File getApkFile()
    {
        return new File(getSdkDir(), APK_NAME);
    }
}
