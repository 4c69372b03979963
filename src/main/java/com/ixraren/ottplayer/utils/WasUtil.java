/*
 * Initializes a DRM runtime once per process and produces a DASH playback URL through one playlist
 * proxy shared by all instances, reporting failures as error codes on the MediaPlayInfo passed in
 * instead of throwing. makeUrl runs init first, stops early if a nonzero error code is present,
 * then builds the proxy with this object as its error listener and asks it for a URL for
 * playInfo.url. processToken looks for a stored license for the token's content id and, when that
 * check fails, processes the service token, recording whether the license was found or fetched and
 * how long the fetch took. stop releases the shared proxy, and the initialized flag and
 * playlistProxy are both static.
 */
package com.ixraren.ottplayer.utils;

import android.content.Context;
import android.os.Handler;

import com.intertrust.wasabi.media.PlaylistProxy;
import com.ixraren.ottplayer.entity.play.DRMToken;
import com.ixraren.protocols.databean.MediaPlayInfo;
import com.ixraren.protocols.utils.LogUtils;

import java.util.EnumSet;

import support.WasabiException;
import support.WasabiListener;

public class WasUtil implements WasabiListener {

	public static final String LOG_TAG = "WasUtil";

	/**
	 * Read without a lock and re-checked inside the lock by init; makeUrl sets it back to false
	 * after an error so the next call runs initialization again.
	 */
	public static volatile boolean initialized;

	/**
	 * Returns an empty string on every failure path, with the cause left in playInfo.drmErrorCode;
	 * the data argument is not read here.
	 */
	public String makeUrl(Context context, MediaPlayInfo playInfo, DRMToken data) {

		init(context, playInfo);
		// Any nonzero code already on playInfo stops the call here, not only one set by init just
		// now.
		if (playInfo.drmErrorCode != 0) {
			initialized = false;
			return "";
		}

		try {
			EnumSet<com.intertrust.wasabi.media.PlaylistProxy.a> flags = EnumSet
					.noneOf(com.intertrust.wasabi.media.PlaylistProxy.a.class);
			flags.add(com.intertrust.wasabi.media.PlaylistProxy.a.BLOCK_FOR_LICENSE_EXPLICIT);
			// The no-argument Handler binds to the calling thread's Looper, so this must run on a
			// thread that has one.
			playlistProxy = new com.intertrust.wasabi.media.PlaylistProxy(flags, this, new Handler());
			playlistProxy.a();
		} catch (WasabiException exc) {
			playInfo.drmErrorCode = exc.errorCode;
			LogUtils.e(LOG_TAG, "playlist proxy error: " + exc.getLocalizedMessage());
			return "";
		}

		ContentTypes contentType = ContentTypes.DASH;
		com.intertrust.wasabi.media.PlaylistProxy.MediaSourceParams params = new com.intertrust.wasabi.media.PlaylistProxy.MediaSourceParams();

		contentType.getMediaSourceParamsContentType();
		try {
			// The source type is always DASH, and params is passed with its default values.
			return playlistProxy.a(playInfo.url, com.intertrust.wasabi.media.PlaylistProxy.MediaSourceType.DASH, params);
		} catch (WasabiException e) {
			playInfo.drmErrorCode = e.errorCode;
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Shared by every instance: makeUrl assigns it, processToken uses it when it is non-null, and
	 * stop clears it.
	 */
	public static PlaylistProxy playlistProxy;

	/**
	 * 销毁资源
	 */
	public void stop() {
		if (playlistProxy != null) {
			try {
				playlistProxy.b();
				playlistProxy = null;
			} catch (WasabiException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Double-checked locking: the outer test skips the lock once initialized is true, and the
	 * inner test stops two threads from both initializing. The runtime gets the app-private
	 * "wasabi" directory and is personalized only when it is not already. On an exception
	 * initialized stays false, so a later call retries, and the code goes to playInfo.
	 */
	public static void init(Context ctx, MediaPlayInfo playInfo) {
		if (!initialized) {
			synchronized (WasUtil.class) {
				if (!initialized) {
					try {
						com.intertrust.wasabi.Runtime.a(com.intertrust.wasabi.Runtime.Property.ROOTED_OK,
                                Boolean.valueOf(true));
						String wa_dir = ctx.getDir("wasabi", Context.MODE_PRIVATE).getAbsolutePath();
						WasabiException.check(com.intertrust.wasabi.jni.Runtime.initializeEx(wa_dir, null));

						if (!com.intertrust.wasabi.jni.Runtime.isPersonalized()) {
							WasabiException.check(com.intertrust.wasabi.jni.Runtime.personalize(null));
						}

						initialized = true;
					} catch (WasabiException exc) {
						playInfo.drmErrorCode = exc.errorCode;
						LogUtils.e(LOG_TAG, "runtime initialization or personalization error: "
								+ exc.getLocalizedMessage());
					}
				}
			}
		}
	}

	/**
	 * Always returns an empty string; success resets drmErrorCode to 0 and a WasabiException
	 * stores its code. A null content id or token raises NullPointerException, which is not caught
	 * here and reaches the caller.
	 */
	public String processToken(MediaPlayInfo playInfo, com.ixraren.ottplayer.entity.play.DRMToken data) {
		try {
			processDrmToken(playInfo, data);
			playInfo.drmErrorCode = 0;
			if (playlistProxy != null) {
				playlistProxy.c();
			}
			return "";
		} catch (WasabiException e) {
			playInfo.drmErrorCode = e.errorCode;
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * A failed license check is the branch that fetches one: the checkLicense exception moves
	 * control into the catch block, which processes the token. drmLicense becomes 0 when a license
	 * already exists and 1 when it came from the token. drmNemoId and isDrmNeedSend are set before
	 * either path runs.
	 */
	private void processDrmToken(MediaPlayInfo playInfo, com.ixraren.ottplayer.entity.play.DRMToken drmToken)
			throws WasabiException {
		playInfo.drmNemoId = "" + com.intertrust.wasabi.Runtime.a(com.intertrust.wasabi.Runtime.Property.NEMO_DEVICE_ID);
		playInfo.isDrmNeedSend = true;

		try {
			LogUtils.d(LOG_TAG, "processToken contentId = " + drmToken.getContentId());
			String contentId = drmToken.getContentId();
			if (contentId == null)
				throw new NullPointerException("content_id cannot be null");
			WasabiException.check(com.intertrust.wasabi.jni.Runtime.checkLicense(contentId));
			// 已存在
			playInfo.drmLicense = 0;
			playInfo.drmLicenseTime = 0;
		} catch (WasabiException e) {
			LogUtils.d(LOG_TAG, "processToken token = " + drmToken.getContentId());
			long start = System.currentTimeMillis();

			String token = drmToken.getToken();
			if (token == null)
				throw new NullPointerException("token parameter cannot be null");
			WasabiException.check(com.intertrust.wasabi.jni.Runtime.processServiceToken(token));
			// Elapsed fetch time in milliseconds, for example a start of 1000 and an end of 1350
			// store 350; the existing-license path stores 0.
			playInfo.drmLicenseTime = System.currentTimeMillis() - start;
			playInfo.drmLicense = 1;
		}
	}

	/**
	 * Proxy errors are only logged and leave drmErrorCode unchanged.
	 */
	@Override
	public void onErrorNotification(int error, String errorString) {
		LogUtils.e(LOG_TAG, "PlaylistProxy Event: Error Notification, error code = " + Integer.toString(error)
				+ ", error string = " + errorString);
	}
}
