/*
 * Stand-in for the VSP ("zw") SDK entry (com.cyrevo.android.vsp.VspSDK): its core is not on
 * this build, so both start-up calls do nothing.
 */
package com.cyrevo.android.vsp;

import android.app.Application;
import android.content.Context;

public class VspSDK {

    public static void init(Context context) {
    }

    public static void initialize(Application application) {
    }
}
