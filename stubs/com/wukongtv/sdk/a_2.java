/*
 * Stand-in for the Wukong TV remote SDK (com.wukongtv.sdk): its start-up call, under the name
 * the app calls it by. No Wukong phone app or service is here, so it does nothing.
 */
package com.wukongtv.sdk;

import android.content.Context;

public class a_2 {

    public static void a(Context context, String appName, boolean enable) {
    }
}
