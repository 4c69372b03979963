package com.belviza.sdk;

import android.content.Context;

import com.letv.pp.service.CdeService;

/**
 * Defaults of the outside SDKs the spider drives: the CDE proxy runs under the app's package
 * name unless the start arguments name another.
 */
public class SdkInitializer {

    public static void init(Context context) {
        CdeService.PackageName = context.getPackageName();
    }
}
