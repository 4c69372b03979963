/*
 * A recommended app as a cache entry: display texts and images, plus APK location, size, MD5,
 * package and update version.
 */
package com.ralredor.tvcore.app;

import com.ralredor.tvcore.filecache.CacheEntry;

public interface RecommendItem extends CacheEntry {
	String getIcon();
	String getInfo();
	String getBtn();
	String getInstallInfo();
	String getInstallBtn();
	String getApk();
	long getApkSize();
	String getApkMD5();
	String getPackageName();
	int getUpVerCode();
	String getBgUrl();
	String getMenuBgUrl();
}
