/*
 * Collects network helpers built on ConnectivityManager, WifiManager, NetworkInterface and sysfs
 * files. A reachability check runs TCP connects in a BackgroundTask against host:port entries from
 * PluginManager and reports through ConnectCallback. The MAC getters first read the last line of
 * an address file through readLastLine, then fall back to a platform API. They pass the result
 * through formatMac, which gives uppercase hex with no colons, or "" when nothing was found.
 */
package com.ralredor.tvcore.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralredor.appengine.log.Logger;
import com.ralredor.appengine.task.BackgroundTask;
import com.ralredor.c.plugin.PluginManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtils {
    public static String wifiIface = "wlan0";
    /**
     * Matched case-insensitively against interface names in the fallback scan of getEthMac.
     */
    public static String ethIface = "eth0";

    /**
     * 是否有网络连接
     */
    public static boolean isNetworkAvailable(Context mContext) {
        // False is kept when the service is missing, no network is active, or any call throws.
        boolean isActive = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo networkinfo = cm.getActiveNetworkInfo();
                if (networkinfo != null && networkinfo.isAvailable())
                    isActive = true;
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("NetworkUtils", "", e);
        }
        return isActive;
    }

    public static void pingServers(final ConnectCallback callback) {
        final String[] servers = PluginManager.getDNSArray();
        // With no servers configured the check counts as passed, and onSuccess runs at once on the
        // calling thread before any task starts.
        if (servers == null || servers.length == 0) {
            callback.onSuccess();
            return;
        }
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Servers are tried in order and the loop stops at the first connect that
                // succeeds, so at most one callback fires per run when every entry parses.
                for (int i = 0; i < servers.length; i++) {
                    // Each entry must be host:port with a numeric port; this parsing sits before
                    // the try, so its exceptions are not handled by the per-server catch.
                    String[] address = servers[i].split(":");
                    String ip = address[0];
                    int port = Integer.parseInt(address[1]);
                    Socket socket = new Socket();
                    try {
                        // Each attempt waits at most five seconds for the connection.
                        socket.connect(new InetSocketAddress(ip, port), 5 * 1000);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        Log.e("NetworkUtils", "test time = " + i);
                        break;
                    } catch (Exception ex) {
                        Log.e("NetworkUtils", ex.getMessage());
                        // Only the last entry's failure reports onFailure; e.g. with two servers
                        // that both refuse, the first failure is just logged and the second
                        // triggers onFailure.
                        if (i >= servers.length - 1) {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    } finally {
                        // The socket is closed after success and failure alike, since each attempt
                        // opens a new one.
                        try {
                            socket.close();
                        } catch (Exception closeEx) {
                            Log.e("NetworkUtils", "close err:" + closeEx);
                        }
                    }
                }
                return null;
            }
        }.execute();
    }

    /***
     * 判断网络是否移动网络
     */
    public static boolean isMobileNetwork(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                Logger.info("network type", "nont");
                return false;
            }
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo == null) {
                Logger.info("network type", "nont");
                return false;
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                Logger.info("network type", getNetworkGeneration(activeNetInfo.getSubtype()));
                return true;
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                Logger.info("network type", "wired");
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                Logger.info("network type", "wifi");
                return false;
            } else {
                Logger.info("network type", "PPPOE网络");
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Maps a cellular subtype to a generation label; subtypes not listed, including unknown ones,
     * give "nont".
     */
    public static String getNetworkGeneration(int subType) {
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            default:
                return "nont";
        }
    }


    public static String getWifiMac(Context context) {
        /*默认从文件中读取mac*/
        String mac = "";
        // A missing or empty file makes readLastLine return "", which triggers the WifiManager
        // fallback.
        mac = readLastLine("/sys/class/net/wlan0/address");
        Logger.debug("NetworkUtils", "read wifi mac" + mac);
        if (mac.isEmpty()) {
            try {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                mac = wifiManager.getConnectionInfo().getMacAddress();
            } catch (Exception e) {
                Logger.debug("NetworkUtils", "getMacaddress err:" + e);
            }
        }
        Logger.debug("NetworkUtils", "getWifiMacAddr:" + mac);
        // E.g. "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF"; a null from WifiManager ends as "".
        return formatMac(mac);
    }

    public static String getEthMac() {
        String mac = "";
        // An empty read here triggers a scan of all interfaces for the one named like ethIface.
        mac = readLastLine("/sys/class/net/eth0/address");
        Logger.debug("NetworkUtils", "read eth0 file mac:" + mac);
        if (mac.isEmpty()) {
            try {
                Enumeration<NetworkInterface> interfaces = NetworkInterface
                        .getNetworkInterfaces();
                while (interfaces.hasMoreElements()) {
                    NetworkInterface iF = interfaces.nextElement();

                    byte[] addr = iF.getHardwareAddress();
                    // Interfaces without a hardware address are skipped before the name test.
                    if (addr == null || addr.length <= 0)
                        continue;
                    if (ethIface.equalsIgnoreCase(iF.getName())) {
                        // bytesToHex already gives uppercase hex without separators, so formatMac
                        // leaves this value unchanged.
                        mac = bytesToHex(addr);
                        break;
                    }
                }
            } catch (SocketException ex) {
                Logger.errorWithThrowable("NetworkUtils", "", ex);
            }
        }
        Logger.debug("NetworkUtils", "getEthMacAddr:" + mac);
        return formatMac(mac);
    }


    private static String formatMac(String macAddress) {
        // Null or empty input becomes ""; otherwise colons are stripped and letters uppercased.
        macAddress = TextUtils.isEmpty(macAddress) ? "" : macAddress
                .replace(":", "").toUpperCase();
        return macAddress;
    }


    /**
     * Returns the first IPv4 address, in interface enumeration order, that is neither loopback nor
     * link-local, or "" if none is found or enumeration fails.
     */
    public static String getLocalIp() {
        final String UNKONW_IP = "";
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface
                    .getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface iF = interfaces.nextElement();

                Enumeration<InetAddress> addrs = iF.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    if (!addr.isLoopbackAddress() && !addr.isLinkLocalAddress()
                            && addr instanceof Inet4Address) {
                        return addr.getHostAddress().toString();
                    }

                }
            }
        } catch (SocketException ex) {
            Logger.errorWithThrowable("NetworkUtils", "", ex);
        }

        return UNKONW_IP;
    }

    private static String readLastLine(String path) {
        FileReader fr = null;
        BufferedReader br = null;
        String tmp;
        String ret = "";
        try {
            fr = new FileReader(path);
            br = new BufferedReader(fr, 8192);
            // Only the last line read is kept, so a one-line address file returns that line; a
            // missing, unreadable or empty file returns "".
            while ((tmp = br.readLine()) != null) {
                ret = tmp;
            }
        } catch (Exception e) {
            Logger.info("NetworkUtils", "readAddress err:" + e.toString());
        } finally {
            try {
                // Closing the BufferedReader also closes the wrapped FileReader; close errors are
                // only logged.
                if (null != br) {
                    br.close();
                }
                if (null != fr) {
                    fr.close();
                }
            } catch (Exception e) {
                Logger.info("NetworkUtils", "readAddress error:" + e.toString());
            }
        }
        return ret;
    }


    @SuppressLint("DefaultLocale")
    private static String bytesToHex(byte[] bytes) {
        if (bytes == null)
            return null;
        String temp = "";
        String ret = "";
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff turns a negative byte into 0-255, and single digits are padded, so
            // bytes {0x0A, (byte)0xFF} give "0AFF".
            temp = Integer.toHexString(0xff & bytes[i]);
            if (1 == temp.length())
                ret += "0" + temp;
            else
                ret += temp;
        }
        ret = ret.toUpperCase();
        return ret;
    }


    /**
     * Returns the raw MAC string from WifiManager without formatMac, so colons and case are kept;
     * a null context, connection info or address gives "".
     */
    public static String getWifiMacInfo(Context mContext) {
        if ( null == mContext )
            return "";
        WifiManager wifi = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        if (null == info)
            return "";
        if (null == info.getMacAddress()) {
            return "";
        }
        return info.getMacAddress();
    }

}
