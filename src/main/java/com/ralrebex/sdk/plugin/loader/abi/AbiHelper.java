package com.ralrebex.sdk.plugin.loader.abi;

import android.content.Context;
import android.os.Build;

public class AbiHelper {

    /**
     * The device's preferred ABI, e.g. "armeabi-v7a"; native libraries of the api are taken for
     * this one only.
     */
    public static String getSupportedAbi(Context context) {
        return Build.SUPPORTED_ABIS[0];
    }
}
