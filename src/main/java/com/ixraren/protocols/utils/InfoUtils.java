/*
 * Gathers device, network and app details and turns them into a header of log lines, each starting
 * with a time tag and "[BASE_INFO]". IPAddress takes the first address that is neither loopback
 * nor link-local. MacAddress maps that address back to its interface and formats the hardware
 * bytes with byte2hex. The package lookups read the static Context con. getFormattedAppLogInfo
 * takes an ApplogInfo, usually filled by ApplogInfo.init, builds the header once and keeps it in
 * baseInfo.
 */
package com.ixraren.protocols.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Enumeration;

/**
 * 收集设备基础信息的类
 * 
 */
public class InfoUtils {

	/**
	 * Must be assigned before getPackInfo or the no-argument appVesrionNameAndCode run, because
	 * both dereference it without a null check.
	 */
	public static Context con;
	public static SimpleDateFormat format;

	/**
	 * Walks interfaces and their addresses in enumeration order and returns the first match, which
	 * may be IPv4 or IPv6; a SocketException or no match gives "".
	 */
	public static String IPAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& !inetAddress.isLinkLocalAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
		}
		return "";
	}


	public static String MacAddress() {
		String str = "";
		try {
			// If no interface owns the resolved address, ne is null, and a null hardware address
			// also fails inside byte2hex; both exceptions are caught below, leaving str as "".
			InetAddress ip = InetAddress.getByName(IPAddress());
			NetworkInterface ne = NetworkInterface.getByInetAddress(ip);
			byte[] mac = ne.getHardwareAddress();
			str = byte2hex(mac);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	public static String appVersionName(String pkgname) {
		String appVersion = "";
		PackageInfo info = getPackInfo(pkgname);
		if (info != null)
			appVersion = info.versionName;
		return appVersion;
	}

	public static String appVesrionNameAndCode() {
		return appVesrionNameAndCode(con.getPackageName());
	}

	public static String appVesrionNameAndCode(String pkgname) {
		String appVersion = "";
		PackageInfo info = getPackInfo(pkgname);
		if (info != null)
			appVersion = info.versionName + "_" + info.versionCode;
		return appVersion;
	}

	/**
	 * Flag 0 asks for no extra fields; an unknown package is logged and yields null, which the
	 * version helpers turn into "".
	 */
	public static PackageInfo getPackInfo(String pkgname) {
		final PackageManager pm = con.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = pm.getPackageInfo(pkgname, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo;
	}

	/**
	 * Writes each byte as two lowercase hex digits followed by a colon, e.g. {0x0A, 0xFF} gives
	 * "0a:ff"; masking with 0xFF stops negative bytes from becoming eight digits.
	 */
	public static String byte2hex(byte[] b) {
		StringBuffer sb = new StringBuffer(b.length);
		for (int n = 0; n < b.length; n++) {
			String stmp = Integer.toHexString(b[n] & 0xFF);
			if (stmp.length() == 1) {
				sb.append("0");
				sb.append(stmp);
				sb.append(":");
			} else {
				sb.append(stmp);
				sb.append(":");
			}
		}
		// Drops the trailing colon, so the array needs at least one byte; an empty array makes
		// this index -1 and deleteCharAt throws.
		sb.deleteCharAt(sb.length() - 1);
		return String.valueOf(sb);
	}

	/**
	 * Holds the header built by getFormattedAppLogInfo; null means it has not been built yet.
	 */
	public static String baseInfo;
	public static final String TAG_BASE = "[BASE_INFO]";

	public static String getTimeTag() {
		// The formatter is created lazily on first use and then reused through the static field.
		if (format == null)
			format = new SimpleDateFormat("MM-dd HH:mm:ss");
		return String.format("[%s] ",
				format.format(new java.util.Date(System.currentTimeMillis())));
	}

	public static String getFormattedAppLogInfo(ApplogInfo log) {
		// Only the first call builds the header; later calls return baseInfo and ignore their log
		// argument.
		if (baseInfo == null) {
			StringBuilder basebuilder = new StringBuilder();
			basebuilder.append("\r\n");
			basebuilder
					.append(getTimeTag() + TAG_BASE).append("5.0.1.286-snottplayer-SNAPSHOT")
					.append("\r\n");
			basebuilder.append(getTimeTag() + TAG_BASE).append(log.phoneName).append("\r\n");
			basebuilder.append(getTimeTag() + TAG_BASE).append("sdk_version:")
					.append(log.playerVersion).append("\r\n");
			basebuilder.append(getTimeTag() + TAG_BASE).append(log.phoneVerison).append("\r\n");
			basebuilder.append(getTimeTag() + TAG_BASE).append(log.appVersionCode)
					.append("\r\n");
			basebuilder.append(getTimeTag() + TAG_BASE).append(log.appVersionName).append("\r\n");
			basebuilder.append(getTimeTag() + TAG_BASE).append(log.uuid).append("\r\n");
			basebuilder.append(getTimeTag() + TAG_BASE).append(log.imei).append("\r\n");
			basebuilder.append(getTimeTag() + TAG_BASE).append("IP:").append(ProtocolNetworkUtils.getIPAddress(true)).append("\r\n");
			basebuilder.append(getTimeTag() + TAG_BASE).append(log.mac).append("\r\n");
			// Date here is java.sql.Date from the imports; both fields are epoch milliseconds.
			Date dateStart = new Date(log.startTime);
			Date dateEnd = new Date(log.startEndTime);
			String start = dateStart.toLocaleString();
			String startEnd = dateEnd.toLocaleString();
			// Integer division truncates to whole seconds, e.g. startTime 1000 and startEndTime
			// 3500 give "2 seconds".
			String startCost = (log.startEndTime - log.startTime) / 1000
					+ " seconds";
			basebuilder.append(getTimeTag() + TAG_BASE).append(
					String.format(
							"start time:%s, start end:%s, start cost:%s, start type:%s",
							start, startEnd, startCost, log.startType));
			basebuilder.append("\r\n");
			basebuilder.append(getTimeTag() + TAG_BASE).append(log.screenStr);
			basebuilder.append("\r\n");
			// This last line has no time tag and no line break, and the two values run together
			// with no separator between them.
			basebuilder.append("release:").append(Build.VERSION.RELEASE).append("Model:").append(Build.MODEL);
			baseInfo = basebuilder.toString();
			LogUtils.d("APP--", "deviceInfo:" + baseInfo);
		}
		return baseInfo;
	}

	/**
	 * Holds ready-made "label:value" strings so the header only concatenates them; init never sets
	 * startTime, startEndTime or startType, so the caller must fill them.
	 */
	public static class ApplogInfo{
		public String phoneName;
		public String phoneVerison;
		public String appVersionCode;
		public String appVersionName;
		public String imei;
		public String mac;
		public String playerVersion;
		public long startTime;
		public long startEndTime;
		public String startType;
		public String screenStr;
		public String uuid;

		public ApplogInfo init(Context con) {
			try {
				phoneName = "deviceinfo" + ":" + Build.MANUFACTURER + "|"
						+ android.os.Build.MODEL + "|"
						+ android.os.Build.DEVICE;
				phoneVerison = "sdkversion" + ":" + Build.VERSION.SDK;
				appVersionCode = "appcode" + ":" + PackageUtils.getVersionCode(con);
				appVersionName = "appversion" + ":"
						+ PackageUtils.getVersionName(con);
				imei = String.format("IMEI:%s",
						DeviceInfo.getIMEI(con));
				mac = String.format("MAC:%s",
						ProtocolNetworkUtils.getMacAddress());
				playerVersion = "5.0.1.286-snottplayer-SNAPSHOT";
				DisplayMetrics dm = con.getResources().getDisplayMetrics();
				// Computes the diagonal in inches from physical width and height (pixels over
				// dpi), e.g. 1080/400 = 2.7 and 1920/400 = 4.8 give sqrt(7.29 + 23.04) ≈ 5.51.
				double x = Math
						.pow(dm.widthPixels / dm.xdpi, 2);
				double y = Math
						.pow(dm.heightPixels / dm.ydpi, 2);
				screenStr = "Screen inches:" + Math.sqrt(x + y)
						+ ",widthPixels:" + dm.widthPixels + ",heightPixels:"
						+ dm.heightPixels + ",density:" + dm.density;
			} catch (Exception e) {
			}
			return this;
		}
	}
}
