/*
 * Reports app settings, device capabilities and viewing behaviour as Umeng events through
 * MobclickAgent. Each method reads its own source (settings, the channel and favorite managers,
 * SystemInfo) and decides whether to send and under which event name. Several methods send nothing
 * when their source is empty or null, instead of reporting a blank value. No state is kept between
 * calls, so the methods can be called in any order.
 */
package com.ralredor.tvcore.tracking;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralredor.appengine.log.Logger;
import com.ralredor.tvcore.ad.model.ExitRecommend;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.config.AppSettings;
import com.ralredor.tvcore.epg.model.Category;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.favorite.FavoriteManager;
import com.ralredor.tvcore.util.AppManager;
import com.ralredor.tvcore.util.ProductUtils;
import com.ralredor.tvcore.util.SystemInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class UmengEventTracker {
	
	public static void reportLaunchApp(Context context) {
		String topAppLabel = AppManager.getTopAppLabel(context);
		// Nothing is sent when the top app label is empty.
		if (!TextUtils.isEmpty(topAppLabel)) {
			MobclickAgent.onEvent(context, "launch_me_app", topAppLabel);
		}
	}
	
	public static void reportCustomServer(Context context) {
		String server = AppSettings.getInstance().getCustomServer();
		if (!TextUtils.isEmpty(server)) {
			MobclickAgent.onEvent(context, "user_defined_server", server);
			// A second event with a fixed value marks that a custom server is set, so the two
			// events always fire together.
			MobclickAgent.onEvent(context, "user_actions_is_defined_server",
					"defined_server");
		}
	}

	public static void reportDefinedChannels(Context context) {
		List<Channel> definedChannels = ChannelManager.getInstance()
				.getUserDefinedChannels();
		// Sends one event per non-null channel, carrying its default stream URL, then one summary
		// event for the whole list. An empty or null list sends neither.
		if (definedChannels != null && definedChannels.size() != 0) {
			for (Channel channel : definedChannels) {
				if (channel != null) {
					MobclickAgent.onEvent(context, "user_defined_channel",
							channel.getDefaultStreamUrl());
				}
			}

			MobclickAgent.onEvent(context,
					"user_actions_is_defined_channel", "defined_channel");
		}
	}

	public static void reportFavorites(Context context) {
		List<Channel> definedChannels = FavoriteManager.getInstance().getChannels();
		// Same shape as reportDefinedChannels, but sends the names of favorite channels.
		if (definedChannels != null && definedChannels.size() != 0) {
			for (Channel channel : definedChannels) {
				if (channel != null) {
					MobclickAgent.onEvent(context, "user_defined_favorite",
							channel.getName());
				}
			}

			MobclickAgent.onEvent(context,
					"user_actions_is_defined_favorite", "defined_favorite");
		}
	}

	public static void reportAutoStartup(Context context) {
		if (AppSettings.getInstance().isAutoStart()) {
			MobclickAgent.onEvent(context, "user_actions_auto_startup",
					"defined_auto_startup");
		}
	}

	public static void reportMemoryCapability(Context context) {
		// The total is divided by 1024 twice and truncated to int before bucketing.
		int totalMemory = (int) (SystemInfo.getTotalMemory(context) / 1024 / 1024);
		int memory;
		// Values from 10 to 99 round down to tens, and 100 or more round down to hundreds; below
		// 10, nothing is sent. For example, 57 reports "50" and 1843 reports "1800".
		if (totalMemory < 100 && totalMemory > 9) {
			memory = totalMemory / 10 * 10;
		} else if (totalMemory < 100) {
			return;
		} else {
			memory = totalMemory / 100 * 100;
		}

		MobclickAgent.onEvent(context, "device_capability_memory",
				String.valueOf(memory));
	}

	public static void reportInputCapability(Context context) {
		int touchSupport = SystemInfo.getInstance(context).getTouchSupportFlag();
		boolean isSupportKeyBoard = SystemInfo.getInstance(context).isKeyboardSupported();
		// Only a touch flag of exactly 1 counts as touch, and the value sent is the product name.
		if (1 == touchSupport) {
			MobclickAgent.onEvent(context, "device_capability_input_touch",
					ProductUtils.getProductName());
		}
		if (isSupportKeyBoard) {
			MobclickAgent.onEvent(context, "device_capability_input_keyboard",
					"keyboard");
		}
	}

	public static void reportChannelViewDuration(Context context, Channel channel, long mills) {
		// Views shorter than 10 seconds, and channels that are user-defined only, are never
		// reported.
		if (channel != null && mills >= 10 * 1000) {
			if (ChannelManager.getInstance().isUserDefinedOnly(channel)) {
				return;
			}
			// Truncated whole minutes pick the bucket, and every bound is exclusive except 90. So
			// exactly 80 minutes lands in "channel_view_count_70min", and 10 minutes or less falls
			// through to the 10-second event, whose test always holds given the guard above.
			int minutes = (int) (mills / 1000 / 60);
			if (minutes >= 90) {
				MobclickAgent.onEvent(context, "channel_view_count_90min_plus", channel.getName());
			} else if (minutes > 80) {
				MobclickAgent.onEvent(context, "channel_view_count_80min", channel.getName());
			} else if (minutes > 70) {
				MobclickAgent.onEvent(context, "channel_view_count_70min", channel.getName());
			} else if (minutes > 60) {
				MobclickAgent.onEvent(context, "channel_view_count_60min", channel.getName());
			} else if (minutes > 50) {
				MobclickAgent.onEvent(context, "channel_view_count_50min", channel.getName());
			} else if (minutes > 40) {
				MobclickAgent.onEvent(context, "channel_view_count_40min", channel.getName());
			} else if (minutes > 30) {
				MobclickAgent.onEvent(context, "channel_view_count_30min", channel.getName());
			} else if (minutes > 20) {
				MobclickAgent.onEvent(context, "channel_view_count_20min", channel.getName());
			} else if (minutes > 10) {
				MobclickAgent.onEvent(context, "channel_view_count_10min", channel.getName());
			} else if (mills / 1000 >= 10) {
				MobclickAgent.onEvent(context, "channel_view_count_10secs", channel.getName());
			}
		}
	}
	
	public static void reportSoftwareDecode(Context context) {
		MobclickAgent.onEvent(context, "user_actions_software_decode",
				"software_decode");
	}

	public static void reportContinuePlay4G(Context context) {
		MobclickAgent.onEvent(context, "user_actions_4G_continue_to_play",
				"continue");
	}

	public static void reportStopPlay4G(Context context) {
		MobclickAgent.onEvent(context, "user_actions_4G_stop_playing",
				"stop");
	}
	
	public static void reportChannelView(Context context, Category category, Channel channel) {
		if (channel != null) {
			// Third-party channels are checked first, then user-defined-only ones, and every other
			// channel counts as official.
			if (channel.isThirdParty()) {
				Logger.debug("UmengEventTracker", "third_channel_view_count");
				MobclickAgent.onEvent(context, "third_channel_view_count",
						channel.getName());
 			} else {
				if (ChannelManager.getInstance().isUserDefinedOnly(channel)) {
					Logger.debug("UmengEventTracker", "custom_channel_view_count");
					MobclickAgent.onEvent(context, "custom_channel_view_count",
							channel.getName());
				} else {
					Logger.debug("UmengEventTracker", "new_official_channel_view_count id:" + channel.getId());
					// Official channels report their id, prefixed with "rebo_" when
					// category.isRebo() is true, so id 12 in such a category sends "rebo_12".
					MobclickAgent.onEvent(context, "new_official_channel_view_count",
							(category != null && category.isRebo() ? "rebo_" : "") + channel.getId());
				}
			}
		}
	}

	public static void reportProgramAppoint(Context context, String value) {
		MobclickAgent.onEvent(context, "user_actions_program_appoint", value);
	}

	public static void reportExitAdInstall(Context context, ExitRecommend recommend) {
		if (recommend != null) {
			MobclickAgent.onEvent(context, "exit_dialog_ad_install_success", recommend.getName());
		}
	}

	public static void reportExitShowTime(Context context, String value) {
		MobclickAgent.onEvent(context, "exit_show_time", value);
	}

    public static void reportDeviceProperty(Context context) {
		int supportTouch = SystemInfo.getInstance(context).getTouchSupportFlag();
		// The device is classed as TV unless the touch flag is 1. Among touch devices, a device id
		// of exactly 15 digits means "Phone".
		if (supportTouch == 1) {
			try {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String imei = tm.getDeviceId();
				if (!TextUtils.isEmpty(imei) && TextUtils.isDigitsOnly(imei) && 15 == imei.length()) {
					MobclickAgent.onEvent(context, "device_property", "Phone");
					return;
				}
			} catch (Exception e) {
				Logger.errorWithThrowable("UmengEventTracker", "", e);
			}
			MobclickAgent.onEvent(context, "device_property", "Touch");
		} else {
			MobclickAgent.onEvent(context, "device_property", "TV");
		}
	}

	/**
	 * Sends nothing when the event name is empty.
	 */
	public static void reportIfNotEmpty(Context context, String event) {
		if (!TextUtils.isEmpty(event)) {
			MobclickAgent.onEvent(context, event);
		}
	}

	/**
	 * Checks only the event name; the value is passed on even when empty or null.
	 */
	public static void reportValueIfNotEmpty(Context context, String event, String value) {
		if (!TextUtils.isEmpty(event)) {
			MobclickAgent.onEvent(context, event, value);
		}
	}

	public static void reportStreamsInvalidPic(Context context, Channel channel) {
		if (channel != null) {
			MobclickAgent.onEvent(context, "show_streams_invalid_pic", channel.getId());
		}
	}

	public static void reportImeiStatus(Context context) {
		String imei = SystemInfo.getImei(context);
		String result;
		// A missing IMEI reports "fail" joined to the OS release, for example "fail" plus "9"
		// gives "fail9". The event name depends on whether SystemInfo classes the device as
		// mobile.
		if (TextUtils.isEmpty(imei)) {
			result = "fail" + android.os.Build.VERSION.RELEASE;
		} else {
			result = "success";
		}
		if (SystemInfo.getInstance(context).isMobile()) {
			reportValueIfNotEmpty(context, "imei_mobile", result);
		} else {
			reportValueIfNotEmpty(context, "imei_tv", result);
		}
	}
}
