/*
 * Stand-in for Alibaba's JAQ security SDK (com.alibaba.wireless.security.jaq.SecuritySign): the
 * security component that holds the signing key is absent, so no signature can be made and
 * getSign returns null.
 */
package com.alibaba.wireless.security.jaq;

import android.content.Context;

public class SecuritySign {

    public static void initParam(Context context) {
    }

    public static String getSign(String id, String isp, String region, String uuid, long timeSec) {
        return null;
    }
}
