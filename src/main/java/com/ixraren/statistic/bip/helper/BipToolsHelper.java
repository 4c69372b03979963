/*
 * Gathers device identity and build facts for a statistics SDK, and configures that SDK's shared
 * reporter. Most lookups go through getSystemPropty, which reads Android system properties by
 * reflection, or through getMacOfInterface and getMacAddStr, which format an interface's hardware
 * address. The higher-level getters chain these lookups with fallbacks and return "" (sometimes
 * null) instead of throwing. initSaStatistics and initExtSaData push the gathered values into
 * StatisticsClient.reporter, re-reading that static field before every step and only logging an
 * error when it is null, so StatisticsClient must be set up first. doGet is a separate HTTP GET
 * that returns the body or null.
 */
package com.ixraren.statistic.bip.helper;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.ixraren.protocols.utils.LogUtils;
import com.ixraren.protocols.utils.cloudytrace.CloudyTraceUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stats.StatisticsInitCallback;
import stats.StatisticsClient;
import stats.StatisticsLog;
import stats.StatisticsReporter;

/**
 * BIP 统计工具类
 */
public class BipToolsHelper {
    public static final String TAG = "BipToolsHelper"; // 模块名
    public static final String KEY_DEVICE_ID = "deviceId"; // 设备ID
    /**
     * SharedPreferences file that getDeviceId reads in private mode; nothing in this class writes
     * to it.
     */
    public static final String PREFERENCE_NAME = "CIBN_PREF";
    /**
     * System property searched for model-ID substrings by the isXxx checks, and used as the first
     * part of getOsVersionName.
     */
    public static final String PERSIST_SYS_MODEL_ID = "persist.sys.ModelID";

    /**
     * Returns the secure ANDROID_ID setting, or "" if reading it throws.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return androidId;
    }

    /**
     * Returns the id stored under KEY_DEVICE_ID, or "" when it was never stored or the lookup
     * throws.
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            deviceId = sharedPreferences.getString(KEY_DEVICE_ID, "");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Prefers persist.sys.Model and falls back to ro.product.model when that is null or empty; any
     * failure yields "".
     */
    public static String getDeviceName() {
        String devicename = "";
        try {
            devicename = getSystemPropty("persist.sys.Model");
            if (TextUtils.isEmpty(devicename)) {
                devicename = getSystemPropty("ro.product.model");
            }
        } catch (Throwable throwable) {
            devicename = "";
        }
        return devicename;
    }

    /**
     * 获取本机以太网mac
     */
    public static String getMac() {
        // Interface eth0 is formatted as upper-case colon hex and then lower-cased; an empty or
        // absent interface gives "".
        String macAddress = getMacOfInterface("eth0");
        return !TextUtils.isEmpty(macAddress) ? macAddress.toLowerCase() : "";
    }

    /**
     * 获取本机wifi模块mac
     */
    public static String getFxWifiMacAddr() {
        String wifiMac;
        // Same formatting path as getMac, but for wlan0.
        wifiMac = getMacOfInterface("wlan0");
        if (TextUtils.isEmpty(wifiMac)) {
            return "";
        }
        return wifiMac.toLowerCase();
    }

    /**
     * 获取蓝牙的mac地址
     */
    public static String getBTMac() {
        String btmac = "";
        // From API 23 the address is read by reflection through the adapter's hidden service.
        // Older releases use the public getter, except on a DB1016 model, which returns "" without
        // touching Bluetooth.
        if (Build.VERSION.SDK_INT >= 23) {
            btmac = getBtMacAddressForM();
        } else {
            if (isDB1016()) {
                return "";
            }
            btmac = getBtMacAddress();
        }
        LogUtils.i("StatisticsManager", "[BipToolsHelper][getBTMac] BTMac:" + btmac);
        // Either branch may produce null or "", and both become "" here; any other value is
        // lower-cased.
        return !TextUtils.isEmpty(btmac) ? btmac.toLowerCase() : "";
    }

    public static boolean isUseMacForDeviceID() {
        // True when the model-ID property contains any one of five substrings; each check reads
        // the property again.
        return isP1() || is4K() || is55P() || is50P() || is1S();
    }

    public static boolean isP1() {
        // A null property, from a reflection failure, counts as no match.
        String modeId = getSystemPropty(PERSIST_SYS_MODEL_ID);
        if (modeId != null) {
            return modeId.contains("PPBOX_P1");
        }
        return false;
    }

    public static boolean is4K() {
        String modeId = getSystemPropty(PERSIST_SYS_MODEL_ID);
        if (modeId != null) {
            return modeId.contains("PPBOX_4K");
        }
        return false;
    }

    public static boolean is55P() {
        String modeId = getSystemPropty(PERSIST_SYS_MODEL_ID);
        if (modeId != null) {
            return modeId.contains("PPTV_55P");
        }
        return false;
    }

    public static boolean is50P() {
        String modeId = getSystemPropty(PERSIST_SYS_MODEL_ID);
        if (modeId != null) {
            return modeId.contains("PPTV_50P");
        }
        return false;
    }

    public static boolean is1S() {
        String modeId = getSystemPropty(PERSIST_SYS_MODEL_ID);
        if (modeId != null) {
            return modeId.contains("PPBOX_1S");
        }
        return false;
    }

    /**
     * 获取设备ID
     */
    public static String getDeviceSerialForY5() {
        String ret;
        try {
            // Chosen models take the eth0 MAC directly. Others use the serial number and fall back
            // to the MAC only when it is empty. Any throwable also falls back to the MAC, so the
            // result is null when eth0 is missing.
            if (isUseMacForDeviceID()) {
                ret = getMacAddStr();
            } else {
                ret = getSerialNumber();
                if (TextUtils.isEmpty(ret)) {
                    ret = getMacAddStr();
                }
            }
        } catch (Throwable t) {
            ret = getMacAddStr();
        }
        return ret;
    }

    public static boolean isDB1016() {
        // Unlike the other model checks, this one looks at ro.product.model rather than the
        // model-ID property.
        String model = getSystemPropty("ro.product.model");
        if (model != null) {
            return model.contains("DB1016");
        }
        return false;
    }

    public static boolean isQ1() {
        String modeId = getSystemPropty(PERSIST_SYS_MODEL_ID);
        if (modeId != null) {
            return modeId.contains("PPBOX_Q1");
        }
        return false;
    }

    public static String getUID() {
        // Ethernet MAC first, then Wi-Fi MAC; "" when neither interface has an address.
        String uid = getMac();
        if (!TextUtils.isEmpty(uid)) {
            return uid;
        }
        uid = getFxWifiMacAddr();
        if (!TextUtils.isEmpty(uid)) {
            return uid;
        }
        return "";
    }

    /**
     * Returns 1 for connected Ethernet, 2 for connected Wi-Fi and -1 otherwise. Ethernet is tested
     * first, so with both connected the result is 1.
     */
    public static int getNetStatus(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return -1;
            }
            NetworkInfo ethernet = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (ethernet != null && ethernet.isConnected()) {
                return 1;
            } else if (wifi != null && wifi.isConnected()) {
                return 2;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static String getOsVersionName(Context context) {
        StringBuilder sbBuild = new StringBuilder();
        // Builds MODEL_V<version>_P<launcher or app version>_<ROM channel>_<market>_B<build
        // date>_<build type> and upper-cases it. For example, model "abc", version "1.0", launcher
        // "2.3", channel "r1", an empty market, an empty build date and type "user" give
        // ABC_V1.0_P2.3_R1_CN_B_USER. A property read as null is appended as the text null.
        String model = getSystemPropty(PERSIST_SYS_MODEL_ID);
        sbBuild.append((TextUtils.isEmpty(model) ? getSystemPropty("ro.build.id")
                : model) + "_V");

        sbBuild.append(getSystemPropty("ro.product.version") + "_P");
        String ppos_version = getPPOSVserion(context);
        sbBuild.append((TextUtils.isEmpty(ppos_version) ? getAppVersionName(context)
                : ppos_version) + "_");
        sbBuild.append(getRoomVersion() + "_");

        String market = getSystemPropty("ro.product.market");
        // An empty or null market defaults to CN.
        sbBuild.append((TextUtils.isEmpty(market) ? "CN" : market) + "_B");
        sbBuild.append(getBuildTime()+"_");
        sbBuild.append(getSystemPropty("ro.build.type"));
        return sbBuild.toString().toUpperCase();
    }

    /**
     * 获取桌面版本
     */
    public static String getPPOSVserion(Context context) {
        // Reads the version name of the launcher package through a package context. If that
        // package is not installed, the NameNotFoundException is caught and "" is returned.
        String versionName = "";
        try {
            Context tempContext = context.createPackageContext(
                    "com.ixraren.launcher", Context.CONTEXT_IGNORE_SECURITY);
            PackageInfo pi = tempContext.getPackageManager().getPackageInfo(
                    "com.ixraren.launcher", PackageManager.GET_CONFIGURATIONS);

            versionName = pi.versionName;
            // Concatenating with "" turns a null versionName into the text "null".
            versionName = versionName + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取app版本
     */
    public static String getAppVersionName(Context context) {
        // Version of the calling app's own package; "" when the name is empty or the lookup
        // throws.
        String versionName = "";
        int versionCode = -1;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
            if (TextUtils.isEmpty(versionName)) {
                return "";
            }
            LogUtils.i(TAG, "[BipToolsHelper][getAppVersionName] os version name:" + versionName);
            return versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * 获取机型版本
     */
    public static String getRoomVersion() {
        // persist.sys.ChannelROM first, then ro.product.channel; null if reading throws.
        String roomVersion = null;
        try {
            roomVersion = getSystemPropty("persist.sys.ChannelROM");
            if (TextUtils.isEmpty(roomVersion))
                roomVersion = getSystemPropty("ro.product.channel");
        } catch (Throwable th) {
            roomVersion = null;
        }
        return roomVersion;
    }

    /**
     * SerialNumber
     */
    public static String getSerialNumber() {
        // persist.sys.sn wins whenever it is non-empty, with no further check.
        String sn = "";
        try {
            sn = getSystemPropty("persist.sys.sn");
            if (!TextUtils.isEmpty(sn)) {
                return sn;
            }
            sn = getSystemPropty("ro.serialno");
            // ro.serialno is accepted only when it is non-empty and does not start with "123456";
            // otherwise the result is "". The final return is reached only after an exception, and
            // hands back whatever sn held at that point.
            if (!TextUtils.isEmpty(sn) && !sn.startsWith("123456")) {
                return sn;
            } else {
                return "";
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return sn;
    }

    /**
     * 发送bipextdata初始化数据
     */
    public static void initExtSaData(String platformKey) {
        // Each value is gathered at call time; IDFA is always empty and sdk_version is fixed at
        // 1.2.0.
        Map<String, String> map = new HashMap<>();
        map.put("pptvuid", getUID());
        map.put("IDFA", "");
        map.put("sn", getSerialNumber());
        map.put("mac", getMac());
        map.put("WiFimac", getFxWifiMacAddr());
        map.put("sdk_version", "1.2.0");
        map.put("pf", platformKey);
        StatisticsReporter reporter = StatisticsClient.reporter;
        // With no reporter, the same error is logged and the map is dropped.
        if (reporter == null) {
            StatisticsLog.error("\u521d\u59cb\u5316\u6709\u8bef\uff0c\u68c0\u67e5\u540e\u91cd\u8bd5\uff01");
        } else {
            reporter.sendExtData(map);
        }
    }

    /**
     * 初始化统计SDK
     */
    public static void initSaStatistics() {
        // Each step below re-reads StatisticsClient.reporter and checks it for null on its own. A
        // missing reporter therefore logs one error per step rather than stopping the method.
        StatisticsReporter reporter = StatisticsClient.reporter;
        if (reporter == null) {
            StatisticsLog.error("\u521d\u59cb\u5316\u6709\u8bef\uff0c\u68c0\u67e5\u540e\u91cd\u8bd5\uff01");
        } else {
            reporter.setAppInfo("2", "");
        }
        reporter = StatisticsClient.reporter;
        if (reporter == null) {
            StatisticsLog.error("\u521d\u59cb\u5316\u6709\u8bef\uff0c\u68c0\u67e5\u540e\u91cd\u8bd5\uff01");
        } else {
            reporter.setMode("0");
        }
        // The terminal type is written straight into the reporter's field, with configChanged set
        // beside it.
        String terminalType = "androidtv";
        reporter = StatisticsClient.reporter;
        if (reporter == null) {
            StatisticsLog.error("\u521d\u59cb\u5316\u6709\u8bef\uff0c\u68c0\u67e5\u540e\u91cd\u8bd5\uff01");
        } else {
            reporter.configChanged = true;
            if (TextUtils.isEmpty("androidtv")) {
                terminalType = "";
            }
            reporter.terminalType = terminalType;
            StatisticsLog.debug("setTerminalType terminalType = " + terminalType);
        }
        String cpuAbi = Build.CPU_ABI;
        reporter = StatisticsClient.reporter;
        if (reporter == null) {
            StatisticsLog.error("\u521d\u59cb\u5316\u6709\u8bef\uff0c\u68c0\u67e5\u540e\u91cd\u8bd5\uff01");
        } else {
            reporter.setCpuAbi(cpuAbi);
        }
        reporter = StatisticsClient.reporter;
        if (reporter == null) {
            StatisticsLog.error("\u521d\u59cb\u5316\u6709\u8bef\uff0c\u68c0\u67e5\u540e\u91cd\u8bd5\uff01");
        } else {
            // The send interval is set to 30 before runTask starts the reporter with a callback
            // that holds this same reporter.
            reporter.sendInterval = 30L;
            reporter.runTask(new StatisticsInitCallback(reporter));
        }
        // User fields are cleared after the task is started and before the MAC is set.
        initUserInfo();
        // 优先以太网mac，其次wifi mac，最后蓝牙mac
        String mac = getMac();
        String wifiMac = getFxWifiMacAddr();
        String btMac = getBTMac();
        if (TextUtils.isEmpty(mac)) {
            if (!TextUtils.isEmpty(wifiMac)) {
                mac = wifiMac;
            } else {
                mac = btMac;
            }
        }
        reporter = StatisticsClient.reporter;
        if (reporter == null) {
            StatisticsLog.error("\u521d\u59cb\u5316\u6709\u8bef\uff0c\u68c0\u67e5\u540e\u91cd\u8bd5\uff01");
        } else {
            reporter.setMac(mac);
        }
    }

    /**
     * 初始化用户信息
     */
    public static void initUserInfo() {
        // Resets every user-related field to "", pairing each group of direct field writes with
        // configChanged = true.
        StatisticsClient.setUserName("");
        StatisticsReporter reporter = StatisticsClient.reporter;
        if (reporter == null) {
            StatisticsLog.error("\u521d\u59cb\u5316\u6709\u8bef\uff0c\u68c0\u67e5\u540e\u91cd\u8bd5\uff01");
        } else {
            reporter.setUserId("");
        }
        reporter = StatisticsClient.reporter;
        if (reporter == null) {
            StatisticsLog.error("\u521d\u59cb\u5316\u6709\u8bef\uff0c\u68c0\u67e5\u540e\u91cd\u8bd5\uff01");
        } else {
            reporter.configChanged = true;
            reporter.ebuyId = "";
            reporter.ppId = "";
            reporter.loginId = "";
            StatisticsLog.debug("set sn id > ebuyId= " + "" + ",ppId=" + "" + ",loginId" + "");
        }
        reporter = StatisticsClient.reporter;
        if (reporter == null) {
            StatisticsLog.error("\u521d\u59cb\u5316\u6709\u8bef\uff0c\u68c0\u67e5\u540e\u91cd\u8bd5\uff01");
        } else {
            reporter.configChanged = true;
            reporter.userTag = "";
        }
    }

    /**
     * 获取系统编译日期
     */
    public static String getBuildTime() {
        String buildTime = "";
        // The property holds the build time in seconds since the epoch. It is multiplied by 1000
        // to get milliseconds and formatted as yyyyMMdd in the default time zone. An empty
        // property gives "".
        String time = getSystemPropty("ro.build.date.utc");
        if (TextUtils.isEmpty(time)) {
            return "";
        }

        SimpleDateFormat simpleDateFormate = new SimpleDateFormat("yyyyMMdd");
        Calendar ca = Calendar.getInstance();
        Date date = ca.getTime();
        long timeExactly = Long.parseLong(time);
        date.setTime(timeExactly * 1000);
        buildTime = simpleDateFormate.format(date);

        return buildTime;
    }

    /**
     * 通过反射读取系统属性对应的值，例如ro.product.model
     */
    public static String getSystemPropty(String propName) {
        String line = null;
        try {
            // Calls the hidden static SystemProperties.get(String); the receiver passed to invoke
            // is ignored for a static method. Returns null only when the reflection or the call
            // fails.
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType.getDeclaredMethod("get", String.class);
            Object params[] = {propName};
            line = (String) getMethod.invoke(classType, params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return line;
    }

    /**
     * 获取MAC地址
     */
    public static String getMacAddStr() {
        String macSerial = null;
        try {
            // Matches the display name exactly against eth0 and stops at the first match. Returns
            // null when no such interface exists or listing throws, unlike getMac, which returns
            // "".
            Enumeration<NetworkInterface> enumeration = NetworkInterface
                    .getNetworkInterfaces();
            while (enumeration.hasMoreElements()) {
                NetworkInterface nif = enumeration.nextElement();
                if (nif.getDisplayName() != null && nif.getDisplayName().equals("eth0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    macSerial = convertToMac(macBytes);
                    if (macSerial != null && macSerial.startsWith("0:")) {
                        macSerial = "0" + macSerial; // 获取到的 MAC 地址"0:1a:2b:3c:4d:5e" 补为"00:1a:2b:3c:4d:5e"
                    }
                    break;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return macSerial;
    }

    /**
     * Formats each byte as two lower-case hex digits joined by colons: 0x0a gives "0a" and 0x1f
     * gives "1f". A negative byte such as -1 is shifted by 256 to 255, giving "ff". A null array
     * returns null, and an empty array returns "".
     */
    public static String convertToMac(byte[] macBytes) {
        if (macBytes == null) {
            return null;
        }
        int len = macBytes.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            int mm;
            if (macBytes[i] >= 0 && macBytes[i] < 0x10) {
                sb.append("0".concat(Integer.toHexString(macBytes[i])));
            } else if (macBytes[i] >= 0x10) {
                sb.append(Integer.toHexString(macBytes[i]));
            } else if (macBytes[i] < 0) {
                mm = macBytes[i];
                sb.append(Integer.toHexString(mm + 256));
            }
            if (i != macBytes.length - 1) {
                sb.append(":");
            }
        }
        return sb.toString();
    }

    public static String getMacOfInterface(String ifName) {
        try {
            // Interface names compare case-insensitively, and only the first matching interface is
            // examined.
            List<NetworkInterface> all = Collections
                    .list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase(ifName))
                    continue;
                byte[] macBytes = nif.getHardwareAddress();
                // A matching interface without a hardware address returns "" immediately.
                if (macBytes == null) return "";
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X formats a byte as unsigned, so -1 becomes FF. Bytes {0x00, 0x1A} build
                    // "00:1A:" before the trailing colon is removed.
                    res1.append(String.format("%02X:", b));
                }
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Concatenates the current milliseconds, the eth0 MAC and ANDROID_ID with no separators; a
     * null part appears as the text null.
     */
    @SuppressLint("HardwareIds")
    public static String getBipLogRandomSN(Context context) {
        return Calendar.getInstance().getTimeInMillis() + getMacAddStr()
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Pre-API 23 path. Returns the adapter's address even when Bluetooth is off, only logging that
     * it is off, and returns "" when no adapter exists or the call throws.
     */
    @SuppressLint("MissingPermission")
    @SuppressWarnings("deprecation")
    public static String getBtMacAddress() {
        BluetoothAdapter adapter;
        String bluetoothMacAddress;
        try {
            adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                if (!adapter.isEnabled()) {
                    LogUtils.d(TAG, "[BipToolsHelper][getBtMacAddress] Bluetooth is closed!");
                }
                bluetoothMacAddress = adapter.getAddress();
            } else {
                LogUtils.d(TAG, "[BipToolsHelper][getBtMacAddress] No Bluetooth Device!");
                bluetoothMacAddress = "";
            }
        } catch (Exception ex) {
            LogUtils.d(TAG, "[BipToolsHelper][getBtMacAddress] getBtMacAddress  Exception!" + ex.toString());
            bluetoothMacAddress = "";
        }
        return bluetoothMacAddress;
    }

    /**
     * Reaches the adapter's private mService field and invokes its getAddress method by
     * reflection. With no adapter, or if the field or method is absent, the exception is caught
     * and "" is returned; the invoked method may still yield null.
     */
    @SuppressWarnings("JavaReflectionInvocation")
    @SuppressLint({"MissingPermission", "PrivateApi"})
    public static String getBtMacAddressForM() {
        String mac = "";
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Field mServiceField = bluetoothAdapter.getClass().getDeclaredField("mService");
            mServiceField.setAccessible(true);
            Class<?> btManagerServiceClass = mServiceField.getType();
            Method getAddressMethod = btManagerServiceClass.getDeclaredMethod("getAddress");
            getAddressMethod.setAccessible(true);
            Object btManagerService = mServiceField.get(bluetoothAdapter);
            mac = (String) getAddressMethod.invoke(btManagerService);
        } catch (Exception e) {
            LogUtils.d("StatisticsManager", "[BipToolsHelper][getBtMacAddressForM] Failed to get bluetooth mac address for above android 6.0.");
            e.printStackTrace();
        }
        return mac;
    }

    public static String doGet(String urlString) {

        URL url;
        HttpURLConnection connection = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;

        try {
            url = new URL(urlString);
            // CloudyTraceUtil supplies the connection, and both timeouts are 5 seconds.
            connection = CloudyTraceUtil.getConnection(url);
            connection.setReadTimeout(5 * 1000);
            connection.setConnectTimeout(5 * 1000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            // Any status other than 200 becomes an exception, which the catch below turns into a
            // null return.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new RuntimeException(" responseCode is not 200 ... ");
            }

            is = connection.getInputStream();
            baos = new ByteArrayOutputStream();
            int len;
            // The body is copied in 128-byte chunks and decoded with the platform default charset.
            byte[] buf = new byte[128];

            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            baos.flush();
            LogUtils.i("StatisticsManager", "[BipToolsHelper][doGet] url:" + urlString);
            return baos.toString();
        } catch (Exception e) {
            return null;
        } finally {
            // Whether the call returned a body or null, the finally block closes the stream and
            // buffer, ignoring close errors, and disconnects.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
            try {
                if (baos != null)
                    baos.close();
            } catch (IOException e) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
