package com.ixraren.protocols.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceInfo {

    /**
     * 取不到(无电话模块或无权限)时为空串
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
