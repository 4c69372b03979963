/*
 * Gathers device facts and keeps device-type flags. Static helpers read install time, RAM,
 * identifiers, model and brand, and build a fingerprint and a query-style build string. One shared
 * instance, made through getInstance, stores boolean flags in the "SYSTEM_INFO" preferences.
 * detectDeviceType picks the mobile flag by walking checks in a fixed order and writes it with
 * setMobile, so isMobile reflects detection only after that call. setBuildType sets the debug flag
 * that ServerTime reads.
 */
package com.ralredor.tvcore.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralredor.appengine.util.FileDigestUtils;
import com.ralredor.appengine.log.Logger;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemInfo {

    /**
     * volatile together with the second null check under the lock means a thread sees only a fully
     * built instance.
     */
    private static volatile SystemInfo instance;

    private Context context;
    private final PrefsHelper prefs;

    private SystemInfo(Context context) {
        this.context = context;
        prefs = new PrefsHelper(context, "SYSTEM_INFO");
    }

    public static SystemInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (SystemInfo.class) {
                if (instance == null) {
                    // The context from the first call is kept for the life of the process;
                    // contexts passed to later calls are ignored.
                    instance = new SystemInfo(context);
                }
            }
        }
        return instance;
    }

    public static long getFirstInstallTime(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            // An install time later than corrected now is not trusted. Otherwise it is shifted by
            // the offset: install 1000, offset 200, now 5000 gives 1200. Any other case returns
            // corrected now.
            if (packageInfo != null && packageInfo.firstInstallTime <= ServerTime.getServerTime()) {
                return packageInfo.firstInstallTime + ServerTime.getServerTimeDiff();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ServerTime.getServerTime();
    }

    public int getTouchSupportFlag() {
        // Gives 1 when the touch flag is stored true; an unset flag counts as false and gives 0.
        return prefs.getBoolean("IS_SUPPORT_TOUCH", false)?1:0;
    }

    public void setTouchSupport(boolean isTouchSupport) {
        prefs.putBoolean("IS_SUPPORT_TOUCH", isTouchSupport);
    }

    public boolean isTouchSupport() {
        return prefs.getBoolean("IS_SUPPORT_TOUCH", false);
    }

    public void setMobile(boolean isMobile) {
        prefs.putBoolean("IS_MOBILE", isMobile);
    }

    public boolean isMobile() {
        return prefs.getBoolean("IS_MOBILE", false);
    }

    public void markUserSelectedNotMobileAd() {
        prefs.putBoolean("USER_SELECTED_NOT_MOBILE_AD", true);
    }

    public void setMobileAd(boolean isMobileAd) {
        prefs.putBoolean("IS_MOBILE_AD", isMobileAd);
    }

    public boolean isMobileAdEnabled() {
        // The user opt-out outranks IS_MOBILE_AD: with both true this returns false. Only
        // markUserSelectedNotMobileAd writes the opt-out, and only as true.
        return !prefs.getBoolean("USER_SELECTED_NOT_MOBILE_AD", false) && prefs.getBoolean("IS_MOBILE_AD", false);
    }

    public boolean isMobileAd() {
        return prefs.getBoolean("IS_MOBILE_AD", false);
    }

    /**
     * 是否是工厂模式
     */
    public boolean isFactoryMode() {
        return prefs.getBoolean("IS_FACTORY_MODE", false);
    }

    /**
     * 判断是否存在IS_FACTORY_MODE设置项
     */
    public boolean hasFactoryModeKey() {
        // Tells "never set" apart from "set to false", which isFactoryMode's default cannot;
        // detectDeviceType depends on this.
        return prefs.contains("IS_FACTORY_MODE");
    }

    /**
     * 是否支持键盘
     */
    public boolean isKeyboardSupported() {
        return prefs.getBoolean("IS_SUPPORT_KEYBOARD", false);
    }

    public void setKeyboardSupported(boolean isKeyboardSupported) {
        prefs.putBoolean("IS_SUPPORT_KEYBOARD", isKeyboardSupported);
    }

    /**
     * 获取当前设备的RAM内存大小
     *
     * @param context
     * @return 当前设备RAM内存大小
     */
    public static long getTotalMemory(Context context) {
        // memInfo.totalMem not supported in pre-Jelly Bean APIs.
        long totalMem = -1;
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memInfo);
            // totalMem is in bytes, matching the fallback's result.
            totalMem = memInfo.totalMem;
        } else {
            // 获取/proc/meminfo可用内存
            totalMem = readMemInfoTotal();
        }
        return totalMem;
    }

    private static long readMemInfoTotal() {
        long memory = -1;
        try {
            RandomAccessFile access = new RandomAccessFile("/proc/meminfo", "r");
            Pattern pattern = Pattern.compile("(\\d+)");
            // Only the first line is read. For "MemTotal: 2048000 kB" the number 2048000 is kept
            // and multiplied to 2097152000 bytes.
            Matcher matcher = pattern.matcher(access.readLine());
            String num = "";
            while (matcher.find()) {
                // 取第一行中最后一个匹配的数字
                num = matcher.group(1);
            }
            access.close();
            // 获取到的是KB
            memory = Long.parseLong(num) * 1024;
        } catch (IOException e) {
            Logger.debug("SystemInfoUtils", "Read /proc/meminfofor total memory failed");
        }
        // Stays -1 when reading the file fails.
        return memory;
    }


    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            // A null context or any exception leaves the empty string.
            androidId = context == null ? "" : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return androidId;
    }

    public static String getImei(Context context) {
        String imei = "";
        // Requires a non-null context.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            try {
                //优先通过反射获取LEUI系统的设备ID
                Method method = telephonyManager.getClass().getDeclaredMethod("getLEUIDeviceId");
                imei = (String) method.invoke(telephonyManager);
            } catch (Exception e) {
                Logger.debug("SystemInfoUtils", "getIMEI can't getLEUIDeviceId");
                try {
                    // Fallback to the standard device ID; if both calls fail, imei stays "" and a
                    // null result becomes "" below.
                    imei = telephonyManager.getDeviceId();
                } catch (Exception e1) {
                    Logger.debug("SystemInfoUtils", "getIMEI err getDeviceId");
                }
            }

            Logger.debug("SystemInfoUtils", "imei:" + imei);

        }
        return StringUtils.nullToEmpty(imei);
    }

    public static String getDeviceFingerprint(Context context) {
         // The six parts are joined with no separator before digesting, so the same order is
         // needed to reproduce a fingerprint, and a change in any part changes it.
         String deviceFingerprint = FileDigestUtils.md5(getImei(context) + getModel() + getBrand() + NetworkUtils.getWifiMacInfo(context) + NetworkUtils.getEthMac() + getAndroidId(context));
         return deviceFingerprint;
    }

    public static String getModel() {
        return StringUtils.nullToEmpty(Build.MODEL);
    }

    public static String getBrand() {
        String brand = StringUtils.nullToEmpty(Build.BRAND);
        // Guards the empty case, so the "-" that replaceSpaces gives for empty input never comes
        // back from here. Example: "Some Brand" gives "Some_Brand".
        if (TextUtils.isEmpty(brand)) {
            return "";
        } else {
            return replaceSpaces(brand);
        }
    }

    public static String replaceSpaces(String str) {
        return TextUtils.isEmpty(str) ? "-" : str.replace(" ", "_");
    }

    /**
     * false until setBuildType is called.
     */
    private static boolean debugMode = false;

    public static void setBuildType(String buildType) {
        // The match is exact and case-sensitive; null or any other value, such as "Debug", clears
        // the flag.
        if ("debug".equals(buildType) || "alpha".equals(buildType)) {
            debugMode = true;
        } else {
            debugMode = false;
        }
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * 探测设备类型
     */
    public void detectDeviceType(Context context) {
        // 优先使用工厂模式设置项
        if (hasFactoryModeKey()) {
            // The first check that matches decides. A stored factory-mode value wins over every
            // hardware probe.
            setMobile(isFactoryMode());
        } else if (hasSimCard(context)) {
            Logger.info("SystemInfoUtils", "The device has sim card");
            setMobile(true);
        } else if (!TextUtils.isEmpty(NetworkUtils.getEthMac())) {
            Logger.info("SystemInfoUtils", "The device has eth mac");
            // An Ethernet MAC marks the device non-mobile even if it has touch or sensors, because
            // this check comes first.
            setMobile(false);
        } else if (isTouchSupport()) {
            // Reads the stored touch flag, so setTouchSupport must run before detection for it to
            // count.
            setMobile(true);
        } else if (hasSensors()) {
            Logger.info("SystemInfoUtils", "The device has some sensors");
            setMobile(true);
        } else {
            Logger.info("SystemInfoUtils", "The device may be a TV");
            // Reached only when no SIM, Ethernet MAC, touch flag or full sensor set was found.
            setMobile(false);
        }
    }

    /**
     * 判断设备是否安装一些小屏手机比较常见的传感器
     */
    private boolean hasSensors() {
        // Uses the context kept from the first getInstance call, not the context passed to
        // detectDeviceType.
        SensorManager sm = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor aSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor light = sm.getDefaultSensor(Sensor.TYPE_LIGHT);
        Sensor mSensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor prox = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // All four sensors are needed; a device with only an accelerometer gives false.
        return aSensor != null && light != null && mSensor != null
                && prox != null;
    }

    /**
     * 检查插卡的状态
     */
    private static boolean hasSimCard(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        boolean result;
        if (tm == null) {
            result = false;
        } else {
            // A SIM that is present but locked by PIN, PUK or network still counts as present;
            // unknown, absent and any other state count as none.
            switch (tm.getSimState()) {
                case TelephonyManager.SIM_STATE_UNKNOWN:
                case TelephonyManager.SIM_STATE_ABSENT:
                    result = false;
                    break;
                case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                case TelephonyManager.SIM_STATE_READY:
                    result = true;
                    break;
                default:
                    result = false;
                    break;
            }
        }
        return result;
    }

    public static String buildInfo() {
        StringBuffer buffer = new StringBuffer();
        // String concatenation turns a null Build field into "null" and writes SDK_INT as a
        // decimal number.
        buffer.append("b1=" + Build.BRAND)
                .append("&m1=" + Build.MODEL)
                .append("&r1=" + Build.VERSION.RELEASE)
                .append("&a1=" + Build.VERSION.SDK_INT)
                .append("&b2=" + Build.BOARD);
        return buffer.toString();
    }
}
