package com.ixraren.protocols.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 本机网络地址
 */
public class ProtocolNetworkUtils {

    /**
     * 第一个非回环地址，取不到时为空串
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    String host = address.getHostAddress();
                    boolean isIPv4 = host.indexOf(':') < 0;
                    if (useIPv4 == isIPv4) {
                        return isIPv4 ? host : host.split("%")[0];
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e("ProtocolNetworkUtils", "getIPAddress fail: " + e);
        }
        return "";
    }

    /**
     * 有线网卡(eth0)的MAC，如 00:11:22:aa:bb:cc；取不到时用无线网卡，仍取不到为空串
     */
    public static String getMacAddress() {
        String mac = getMac("eth0", ":");
        return mac.isEmpty() ? getMac("wlan0", ":") : mac;
    }

    /**
     * 与getMacAddress相同，但不带分隔符，如 001122aabbcc
     */
    public static String getFxMacAddress() {
        String mac = getMac("eth0", "");
        return mac.isEmpty() ? getMac("wlan0", "") : mac;
    }

    private static String getMac(String name, String separator) {
        try {
            NetworkInterface nif = NetworkInterface.getByName(name);
            byte[] bytes = nif == null ? null : nif.getHardwareAddress();
            if (bytes == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
