/*
 * Android service that, once created, listens for a fixed set of broadcasts (a service-name
 * change, mirroring start and stop, screen off, and a package-prefixed screen-code action) and
 * passes each received intent to handleIntent. The receiver is registered in onCreate and
 * unregistered in onDestroy, and onStartCommand reruns setup.
 */
package com.ralredor.tvcore.happlay;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.ralredor.appengine.log.Logger;

public class AirPlayService extends Service implements View.OnKeyListener {

	private static String TAG = "AirPlayService";
	private Context context;

	private IntentFilter filter = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The filter is built once and reused, but each call registers a new receiver instance.
	 * context must already be set, because one action is built from its package name.
	 */
	private void registerPlaybackReceiver() {
		if (filter == null) {
			filter = new IntentFilter();
			filter.addAction("com.hpplay.jartest.CHANGE_SERVICE_NAME");
			filter.addAction("com.hpplaysdk.happyplay.MIRROR_START");
			filter.addAction("com.hpplaysdk.happyplay.MIRROR_STOP");
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			// The package name and the suffix are joined with no separator.
			filter.addAction(context.getPackageName()
					+ "com.hpplaysdk.happyplay.aw.mdns_screen_code");
		}
		receiver = new PlaybackReceiver();
		registerReceiver(receiver, filter);
	}

	/**
	 * Clearing the field makes a second call a no-op instead of unregistering twice.
	 */
	private void unregisterPlaybackReceiver() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	private PlaybackReceiver receiver;

	public class PlaybackReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.info(TAG, "onReceive");
			handleIntent(intent);
		}

	}

	private void handleIntent(Intent intent) {

	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		setup();
		registerPlaybackReceiver();
	}

	private void setup() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterPlaybackReceiver();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		setup();
		// If the process is killed, the system restarts the service and redelivers the last
		// intent.
		return START_REDELIVER_INTENT;
	}

	@Override
	public boolean onKey(View v, int k, KeyEvent ev) {
		Log.e(TAG, "keyCode=" + k + ",event=" + ev.getAction());
		return false;
	}

}
