/*
 * Stand-in for Baidu Frontia (com.baidu.frontia.FrontiaApplication), a discontinued push/social
 * SDK: with no Frontia service its init does nothing.
 */
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication {

    public static void initFrontiaApplication(Context context) {
    }
}
