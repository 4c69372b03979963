/*
 * Keeps one process-wide manager that downloads the APK of one recommended item at a time into the
 * file the cache manager picks for it. Building the manager deletes the "offline" folder under the
 * app's files directory. startDownload cancels the tracked item's download, keyed by its MD5, when
 * a different item arrives, and returns early when the same item and listener are requested again.
 */
package com.ralredor.tvcore.app;

import android.content.Context;

import com.ralredor.appengine.download.DownloadListener2;
import com.ralredor.appengine.download.DownloadManager2;
import com.ralredor.appengine.log.Logger;
import com.ralredor.tvcore.filecache.FileCacheManager;
import com.ralredor.tvcore.util.FileUtils;

import java.io.File;

public class OfflineRecommendManager {

	private static volatile OfflineRecommendManager instance;

	private Context context;

	private RecommendItem recommendation;

	private DownloadListener2 loader;

	private OfflineRecommendManager(Context context) {
		this.context = context;
		FileUtils.deleteRecursively(new File(context.getFilesDir().getAbsolutePath() + File.separator + "offline"));
	}

	/**
	 * Double-checked locking on a volatile field; the Context given on the first call is kept and
	 * later ones are ignored.
	 */
	public static OfflineRecommendManager getInstance(Context context) {
		if(instance == null) {
			synchronized(OfflineRecommendManager.class) {
				if(instance == null) {
					instance = new OfflineRecommendManager(context);
				}
			}
		}
		return instance;
	}

	public void startDownload(final RecommendItem recommend, DownloadListener2 listener) {
		DownloadManager2 dm = DownloadManager2.getInstance(context);
		if(recommendation != null) {
			// Items are compared by reference, so an equal but separate object cancels and
			// restarts the download.
			if(recommendation != recommend) {
				dm.cancel(recommendation.getApkMD5());
				loader = null;
				recommendation = null;
			} else if(loader == listener) {
				return;
			}
		}
		File target = FileCacheManager.getInstance().getCacheFile(recommend);
		if(target == null) {
			Logger.error("OfflineRecommendManager", "can't get save location!");
			return;
		}
		dm.download(recommend.getApk(), recommend.getApkMD5(), recommend.getApkMD5(),
				recommend.getApkSize(), target.getAbsolutePath(), true, listener);
		// The item is tracked only once a save location was found and the download was started.
		recommendation = recommend;
		loader = listener;
	}
}
