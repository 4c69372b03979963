/*
 * Loads the SDK implementation in the background and hands out its live and info APIs. init starts
 * one InitTask, which first runs an UpgradeTask and waits for it off the main thread. It then
 * loads the api with SdkLoader and, back on the main thread, stores it and initializes it with app
 * details from SdkApi. Until that finishes, or if loading fails, the getters return null. release
 * cancels any pending upgrade and releases a loaded api.
 */
package com.ralrebex.sdk.bootstrap;

import android.os.AsyncTask;

import com.ralrebex.sdk.SdkApi;
import com.ralrebex.sdk.ad.log.LogUtil;
import com.ralrebex.sdk.api.IKyApi;
import com.ralrebex.sdk.api.exception.KyException;
import com.ralrebex.sdk.api.info.IKyInfoApi;
import com.ralrebex.sdk.api.live.IKyLiveApi;
import com.ralrebex.sdk.plugin.loader.SdkLoader;
import com.ralrebex.sdk.plugin.update.upgrade.UpgradeTask;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;

public class ApiManager {

	private static final ApiManager INSTANCE = new ApiManager();

	private IKyApi api;
	private InitTask initTask;
	/**
	 * Set on the first init call, so later calls start no second task even while the api is still
	 * null.
	 */
	private boolean initStarted;

	public static ApiManager getInstance() {
		return INSTANCE;
	}

	public void init() {
		if (api == null && !initStarted) {
			initStarted = true;
			if (initTask != null) {
				initTask.cancelUpgrade();
			}
			initTask = new InitTask();
			initTask.execute();
		}
	}

	public IKyLiveApi getLiveApi() {
		try {
			if (api != null) {
				return api.getLiveApi();
			}
		} catch (Throwable throwable) {
			LogUtil.logException(throwable);
		}
		return null;
	}
	
	public IKyInfoApi getInfoApi() {
        try {
            if (api != null) {
                return api.getInfoApi();
            }
        } catch (Throwable throwable) {
            LogUtil.logException(throwable);
        }
        return null;
    }

	public void release() {
		try {
			if (initTask != null) {
				initTask.cancelUpgrade();
			}
			if (api != null) {
				api.release();
			}
		} catch (Throwable throwable) {
			LogUtil.logException(throwable);
		}
	}

	private class InitTask extends AsyncTask<Void, Void, IKyApi> {

		private final String TAG = InitTask.class.getSimpleName();
		private UpgradeTask upgradeTask;
		/**
		 * Set by cancelUpgrade and checked both before loading and after it, so a task cancelled
		 * mid-load releases the api instead of publishing it.
		 */
		private boolean cancelled;

		@Override
		protected void onPreExecute() {
			upgradeTask = new UpgradeTask();
			upgradeTask.execute();
		}

		@Override
		protected IKyApi doInBackground(Void... params) {
			IKyApi api = null;
			try {
				// waits for the upgrade to finish before loading the api
				boolean upgraded = upgradeTask.get();
				LogUtil.debug(TAG, "upgrade result : " + upgraded);
				if (!cancelled) {
					SdkLoader sdkLoader = new SdkLoader();
					api = sdkLoader.loadApi();
				}
			} catch (ExecutionException e) {
				LogUtil.logException(e);
			} catch (InterruptedException e) {
				LogUtil.logException(e);
			} catch (Throwable throwable) {
				LogUtil.logException(throwable);
			}
			return api;
		}

		@Override
		protected void onPostExecute(IKyApi api) {
			if (cancelled) {
				try {
					if (api != null) {
						api.release();
					}
				} catch (Throwable throwable) {
					LogUtil.logException(throwable);
				}
				return;
			}
			applyApi(api);
		}

		protected void applyApi(IKyApi api) {
			// initApi reads the outer api field assigned here, so this assignment must come first.
			ApiManager.this.api = api;
			initApi();
		}

		private void initApi() {
			try {
				if (api != null) {
					HashMap<String, Object> initInfo = new HashMap<>();
					initInfo.put("context", SdkApi.getApplicationContext());
					initInfo.put("vendor", SdkApi.getVendor());
					initInfo.put("appKey", SdkApi.getAppKey());
					initInfo.put("processName", SdkApi.getProcessName());
					initInfo.put("sdkVersion", SdkApi.getSdkVersion());
					initInfo.put("test", SdkApi.isTest());
					api.init(initInfo);
				}
			} catch (KyException kyException) {
				LogUtil.logException(kyException);
			} catch (Throwable throwable) {
				LogUtil.logException(throwable);
			}
		}

		private void cancelUpgrade() {
			cancelled = true;
			if (upgradeTask != null) {
				upgradeTask.cancelTask();
			}
		}
	}
}
