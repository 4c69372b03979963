/*
 * Keeps static settings for the ad module: a platform enum whose toString gives one short code,
 * the current platform with a separate TYPE code set by changePlatform, error codes and service
 * URLs. The static initializer runs once when the class loads, after the URL fields above it hold
 * their literals. It passes each URL through DnsUtil unless DataConfig.cibn_api is true. All
 * fields are public and reassignable, so readers see whatever was written last.
 */
package com.ixraren.ottplayer.ad.utils;

import com.ixraren.protocols.DataConfig;
import com.ixraren.protocols.utils.DnsUtil;

public class DataCommon {

	public enum PLATFORM{
		ANDROID_PHONE, ANDROID3, ANDROID_TV, ANDROID_TV3, ANDROID_PAD,
		IPHONE1, IPHONE2, IPHONE3, IPHONE4, IPAD, PPBOX, SILVERLIGHT,HONEY;

		/**
		 * Every constant has its own case, so the final empty-string return is never reached; Java
		 * requires a return after the switch. ANDROID_TV and PPBOX both give stb.
		 */
		@Override
		public final String toString() {
			switch (this) {
			case ANDROID_PAD:
				return "apad";
			case ANDROID_PHONE:
				return "android";
			case ANDROID_TV:
				return "stb";
			case ANDROID_TV3:
				return "atv";
			case ANDROID3:
				return "android3";
			case IPAD:
				return "ipad";
			case IPHONE1:
				return "iphone1";
			case IPHONE2:
				return "iphone2";
			case IPHONE3:
				return "iphone3";
			case IPHONE4:
				return "iphone4";
			case PPBOX:
				return "stb";
			case SILVERLIGHT:
				return "silverlight";
			case HONEY:
				return "honey";
			}
			return "";
		}
	}

	/**
	 * Null until changePlatform is first called; TYPE has its own default meanwhile.
	 */
	public static PLATFORM platform;

	/**
	 * The argument is stored before the switch, so it must be non-null: a null is stored and then
	 * the switch throws NullPointerException. TYPE often differs from toString: IPHONE3 prints
	 * iphone3 but sets TYPE to aphone, and ANDROID_TV prints stb but sets atv.
	 */
	public static void changePlatform(PLATFORM platform){
		DataCommon.platform=platform;
		switch (platform) {
			case ANDROID_PAD:
				TYPE = "apad";
				break;
			case ANDROID_PHONE:
				TYPE= "aphone";
				break;
			case ANDROID_TV:
				TYPE="atv";
				break;
			case ANDROID_TV3:
				TYPE="atv";
				break;
			case ANDROID3:
				TYPE="aphone";
				break;
			case IPAD:
				TYPE="ipad";
				break;
			case IPHONE1:
				TYPE="iphone1";
				break;
			case IPHONE2:
				TYPE="iphone2";
				break;
			case IPHONE3:
				TYPE="aphone";
				break;
			case IPHONE4:
				TYPE="iphone4";
				break;
			case PPBOX:
				TYPE="ppbox";
				break;
			case SILVERLIGHT:
				TYPE="atv";
				break;
			case HONEY:
				TYPE="atv";
				break;
		}
	}

	/**
	 * Stays aphone until changePlatform replaces it.
	 */
	public static String TYPE = "aphone";
	public static String userControlMode;

	/************************************ ERROR TYPE *****************************************************/
	public static String AD_ERROR_ET_NO_SHOOT = "301";
	public static String AD_ERROR_ET_SHOW_ERROR = "302";
	public static String AD_ERROR_ET_OTHER_ERROR = "303";
	/**
	 * 30 * 60 * 1000 = 1,800,000 milliseconds, that is thirty minutes.
	 */
	public static int DETAIL_LIVE_TOTALTIME = 30 * 60 * 1000;
	public static String URL_AD_ERROR_STATISTICS = "http://ads.data.ott.tvsite.example/err/1.html";

	/*------------ 缓存策略接口  ----------------*/
	public static String URL_AD_CACHE_STRATEGY = "http://de.as.ott.tvsite.example/ikandelivery/cache/";

	public static String AD_POLICY_URL = "http://de.as.videosite.example/policy/v1.0/video?format=xml&platform=aph";
	public static String VAST_AD_INFO_BASE_URL = "http://de.as.ott.tvsite.example/ikandelivery/vast/3.0draft/";
	public static String START_AD_INFO_IMG_URL = "http://de.as.ott.tvsite.example/ikandelivery/ipadad";
	public static String VAST_AD_POLICY_URL = "http://de.as.ott.tvsite.example/policy/v1.0/video?format=xml&platform=aph";
	public static String MID_STRATEGY_URL = "http://de.as.ott.tvsite.example/policy/v1.0/midroll";
	public static String NATANT_AD_BASE_URL = "http://player.as.ott.tvsite.example/html5/playerott.html#";

	// 按DataConfig配置转换接口域名
	static {
		// The error statistics URL goes through a different DnsUtil method from the others; when
		// cibn_api is true every URL keeps its literal value.
		if (!DataConfig.cibn_api) {
			// 缓存策略接口
			URL_AD_CACHE_STRATEGY = DnsUtil
					.ChangeUrl_pptv(URL_AD_CACHE_STRATEGY);

			URL_AD_ERROR_STATISTICS = DnsUtil
					.ChangeUrl_pplive(URL_AD_ERROR_STATISTICS);

			// 广告策略信息接口
			AD_POLICY_URL = DnsUtil
					.ChangeUrl_pptv(AD_POLICY_URL);

			VAST_AD_INFO_BASE_URL = DnsUtil
					.ChangeUrl_pptv(VAST_AD_INFO_BASE_URL);

			START_AD_INFO_IMG_URL = DnsUtil
					.ChangeUrl_pptv(START_AD_INFO_IMG_URL);

			VAST_AD_POLICY_URL = DnsUtil
					.ChangeUrl_pptv(VAST_AD_POLICY_URL);

			MID_STRATEGY_URL = DnsUtil
					.ChangeUrl_pptv(MID_STRATEGY_URL);

			NATANT_AD_BASE_URL = DnsUtil.ChangeUrl_pptv(NATANT_AD_BASE_URL);
		}
	}
}
