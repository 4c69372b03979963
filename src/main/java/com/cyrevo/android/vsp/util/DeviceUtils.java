package com.cyrevo.android.vsp.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cyrevo.android.vsp.support.v4.content.ContextCompat;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Random;

/**
 * ClassName:DeviceUtils
 * Description:设备信息
 */
public final class DeviceUtils {

    /**
     * There are 36 symbols: the digits followed by the lowercase letters.
     */
    private static final char[] CHARS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k',
            'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x',
            'y', 'z'};

    private static TelephonyManager telephonyManager;

    /**
     * The three fields below are cached once they hold a non-empty value. Null or empty results
     * are looked up again on the next call.
     */
    private static String deviceId = "";

    private static String androidId = "";

    private static String macAddress="";



    /**
     * This returns the hardware address of the first non-loopback IPv4 interface as upper-case,
     * colon-separated hex, e.g. "0A:1B:2C:3D:4E:5F".
     */
    public static String getMacAddress(){
        if(TextUtils.isEmpty(macAddress)) {
            // Any failure, such as no IPv4 address or a null hardware address, is swallowed and
            // leaves the cache empty, so the next call tries again.
            try {
                byte[] mac = NetworkInterface.getByInetAddress(getLocalIpAddress()).getHardwareAddress();

                StringBuffer sb = new StringBuffer();

                for (int i = 0; i < mac.length; i++) {
                    if (i != 0) {
                        sb.append(':');
                    }

                    // 字节转换为整数
                    int temp = mac[i] & 0xff;
                    String hex = Integer.toHexString(temp);

                    // Bytes below 0x10 give a single hex digit, so a zero is padded to keep two
                    // digits, e.g. 0x0a becomes "0a".
                    if (hex.length() == 1) {
                        sb.append("0" + hex);
                    } else {
                        sb.append(hex);
                    }
                }
                macAddress = sb.toString().toUpperCase();
            } catch (Exception e) {
            }
        }
        return  macAddress;
    }

    /**
     * Symbols are drawn uniformly from CHARS. The result is not cryptographically random.
     */
    private static String randomString(int length) {
        final Random random = new Random();
        final int size = CHARS.length;

        final StringBuffer chars = new StringBuffer();

        for (int i = 0; i < length; i++) {
            int index = random.nextInt(size);
            chars.append(CHARS[index]);
        }

        return chars.toString();
    }

    /**
     * 获取设备的标识号
     *
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        if (TextUtils.isEmpty(deviceId)) {
            TelephonyManager telephonyManager = getTelephonyManager(context);
            if (telephonyManager != null) {
                deviceId = telephonyManager.getDeviceId();
            }
        }
        return deviceId;
    }

    /**
     * 判定某权限是否有效
     *
     * @param context
     * @param permission
     * @return
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean result = true;
        PackageManager manager = AppUtils.getPackageManager(context);
        // Below API 23, permissions are granted at install time, so a package manager check is
        // enough. From API 23 on, the runtime grant is checked.
        if (Build.VERSION.SDK_INT < 23) {
            if (manager != null) {
                result = manager.checkPermission(permission,
                        context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
            } else {
                // A missing PackageManager counts as not granted.
                result = false;
            }
        } else {
            result = ContextCompat.checkSelfPermission(context, permission)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return result;
    }

    /**
     * 获取设备标识
     *
     * @param context
     * @return
     */
    public static String getDeviceIdentifier(Context context) {
        // The identifier is tried in order: Android ID, then the telephony device ID, then a
        // generated ID kept in SharedPrefs. The last step never returns empty.
        String deviceId = getAndroidId(context);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getDeviceId(context);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getOrCreateAndroidId(context);
            }
        }
        return deviceId;
    }

    /**
     * This returns the first non-loopback address whose text has no colon, which means IPv4 only.
     * It returns null when there is none or when enumeration fails.
     */
    private static InetAddress getLocalIpAddress() {
        InetAddress inetAddress = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                     enumIpAddr.hasMoreElements(); ) {
                    InetAddress netAddress = enumIpAddr.nextElement();
                    if (!netAddress.isLoopbackAddress()
                             && netAddress.getHostAddress().indexOf(":") ==
                            -1 /**只采用ipv4数据**/) {
                        inetAddress = netAddress;
                        break;
                    }
                }
                if (inetAddress != null) {
                    break;
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return inetAddress;
    }

    public static String getAndroidId(Context context) {
        try {
            if (TextUtils.isEmpty(androidId)) {
                ContentResolver contentResolver = context.getContentResolver();
                if (contentResolver != null) {
                    androidId = Settings.System.getString(contentResolver,
                            Settings.Secure.ANDROID_ID);
                }
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        return androidId;
    }

    private static String getOrCreateAndroidId(Context context) {
        String aid = SharedPrefs.getString(context, "android_id", "");
        if (TextUtils.isEmpty(aid)) {
            // 13 random characters plus the "vsp" suffix give a 16-character ID, stored so it
            // stays the same across launches.
            aid = randomString(13) + "vsp";
            SharedPrefs.putString(context, "android_id", aid);
        }
        return aid;
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        if (telephonyManager == null) {
            // Without READ_PHONE_STATE this returns null and caches nothing, so a later grant is
            // picked up on the next call.
            if (!hasPermission(context, android.Manifest.permission.READ_PHONE_STATE)) {
                return telephonyManager;
            }
            try {
                telephonyManager = (TelephonyManager) context.getSystemService(
                        Context.TELEPHONY_SERVICE);
            } catch (Throwable e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }
        }
        return telephonyManager;
    }
}
