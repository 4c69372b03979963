/*
 * Lays out the player's storage paths under the app's internal files directory plus /videoapp/,
 * computed once at class load from AdPlugin.appContext, which must therefore be set before first
 * use. Static fields initialize in textual order, so every path derived from ROOT_DIR is declared
 * after it. Getter methods create their directory on demand, and some first remove a deprecated
 * one. updateContentOf and getContentFrom write and read a whole file as one string in the default
 * charset, both closing through closeQuietly. availableSize and maxUsableSize report free external
 * storage in megabytes.
 */
package com.ixraren.ottplayer.ad.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.ixraren.ottplayer.ad.AdPlugin;
import com.ixraren.protocols.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 播放器相关路径的资源管理
 */
public class DirectoryManager{
	
	/**
	 * Instance method over static data: 80 percent of availableSize, so 1024.0 MB free gives
	 * 819.2.
	 */
	public float maxUsableSize(){
		return availableSize() * SIZE_MAX_USABLE_RATE;
	}
	
	/**
	 * Multiplies block size by free block count as longs, then divides by 1048576 for megabytes as
	 * a float: 4096-byte blocks times 262144 free blocks is 1073741824 bytes, or 1024.0. Below API
	 * 18 the int getters are used because the long ones do not exist there.
	 */
	public static float availableSize(){
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		float result = 0f;
		int sdkInt = android.os.Build.VERSION.SDK_INT;
		long blockSize = 0L;
		long availableBlocks = 0L;
		if (sdkInt >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2){
			blockSize = stat.getBlockSizeLong();
			availableBlocks = stat.getAvailableBlocksLong();
		}else{
			blockSize = stat.getBlockSize();
			availableBlocks = stat.getAvailableBlocks();
		}
		result = blockSize * availableBlocks / 1048576.0f;
		return result;
	}
	
	@SuppressWarnings("all")
	public static void delAllFile(String path) {
		try {
			File file = new File(path);
			if (!file.exists()) {
				return;
			}
			if (file.isFile()) {
				file.delete();
				return;
			}
			String[] tempList = file.list();
			File temp = null;
			for (int i = 0; i < tempList.length; i++) {
				temp = new File(file, tempList[i]);
				if (temp.isFile()) {
					temp.delete();
				}
				if (temp.isDirectory()) {
					delAllFile(temp.getAbsolutePath()); // 先删除文件夹里面的文件
					temp.delete(); // 再删除空文件夹
				}
			}
			// The starting directory itself is removed too, not only its contents.
			file.delete();
		} catch (Exception e) {
			LogUtils.error(path, e);
		}
	}
	
	/**
	 * Evaluated during class loading, so a null appContext fails here and the class cannot
	 * initialize.
	 */
	public final static String ROOT_DIR = getRootDir(AdPlugin.appContext);
	
	/**
	 * 广告目录
	 */
	public final static String AD_DIR = ROOT_DIR + "ad/";
	public final static String AD_DIR_CACHE = AD_DIR + "precache/";
	
	/**
	 * 播放历史目录
	 */
	public final static String CLOUD_DIR = ROOT_DIR + ".cloud/";
	public final static String CLOUD_PLAY_HISTORY = CLOUD_DIR + ".play_history";
	public final static String CLOUD_PLAY_HISTORY_INFO = CLOUD_DIR+ ".play_history_info";
	
	
	public static final String DOWNLOAD_DIR_91 = "/videoapp/download/91/";
	/**
	 * 下载目录
	 */
	public final static String DOWNLOAD_DIR = ROOT_DIR + "download/";
	
	//平板下载目录
	public final static String PAD_DOWNLOAD_DIR = ROOT_DIR + "download/pad/";
	
	/**
	 * 安装包目录
	 */
	@Deprecated
	public final static String APP_DOWNLOAD_DIR = ROOT_DIR + "app/";

	
	/**
	 * 临时目录
	 */
	public final static String PLAYER_TMP_LOG = ROOT_DIR + "tmp/";
	
	/**
	 * 检查日志目录
	 */
	public static final String CHECK_LOG_DIR = ROOT_DIR+".checklog/";
	public static final String PLAYER_CHECK_LOG = CHECK_LOG_DIR + "player.log";
	
	/**
	 * 字幕目录
	 */
	public final static String SUBTITLE_DIR = ROOT_DIR + "subtitles/";
	
	public final static String IMAGE_DIR = ROOT_DIR + ".image/";
	
	public final static String OLD_VAST_AD_DIR = ROOT_DIR + "vast_ad/";
	public final static String VAST_AD_DIR = ROOT_DIR + ".vast_ad/";
	
	public final static String BIP_DIR = ROOT_DIR+"bip/";
	public final static String LOG_DIR = ROOT_DIR+".log/";
	public final static String LOG_DIR_PAD = ROOT_DIR+".log/pad/";
	
	@Deprecated
	public final static String DEPRECATED_LOG_DIR = ROOT_DIR + "log/";
	@Deprecated
	public final static String DEPRECATED_IMAGE_DIR = ROOT_DIR + "image/";

	public final static String LOCAL_FILE_INDEX = ".downloads.index";
	public static final String REQUEST_CACHE_DIR = ".cache/request/";
	public static final String MP4_CACHE_DIR = ".cache/mp4";
	public static final float SIZE_MAX_USABLE_RATE = 0.8F;
	
	public static void updateCloudPlayHistoryInfoFrom(String s) {
		DirectoryManager.updateContentOf(s, CLOUD_PLAY_HISTORY_INFO);
	}

	/**
	 * Null or empty content returns without touching the file. CLOUD_DIR is created with a single
	 * mkdir whatever filePath is, so a path elsewhere needs its parent to exist already. Failures
	 * are only logged.
	 */
	public static void updateContentOf(String s, String filePath) {
		if (TextUtils.isEmpty(s)) {
			return;
		}
		File dir = new File(CLOUD_DIR);
		if (!dir.exists()) {
			dir.mkdir();
		}

		RandomAccessFile rad = null;
		try {
			rad = new RandomAccessFile(filePath, "rw");
			FileChannel fc = rad.getChannel();
			// This maps exactly the byte length of s from offset 0. The file is first set to that
			// length, so no older bytes remain past it.
			rad.setLength(s.getBytes().length);
			MappedByteBuffer mbb = fc.map(FileChannel.MapMode.READ_WRITE, 0, s.getBytes().length);
			mbb.put(s.getBytes());
		} catch (Exception e) {
			LogUtils.d("DM--", "devuser cloud play history = " + e);
		} finally {
			closeQuietly(rad);
		}
	}

	public static void updateCloudPlayHistoryFrom(String s) {
		DirectoryManager.updateContentOf(s, CLOUD_PLAY_HISTORY);
	}

	public static String getCloudPlayHistoryContent() {
		return getContentFrom(CLOUD_PLAY_HISTORY);
	}
	
	public static String getCloudPlayHistoryInfoContent() {
		return getContentFrom(CLOUD_PLAY_HISTORY_INFO);
	}
	
	/**
	 * Returns null when the file is missing or reading fails. The whole file goes into one array
	 * sized from the channel and is decoded with the default charset, matching how updateContentOf
	 * encoded it.
	 */
	public static String getContentFrom(String filePath) {
		File historyFile = new File(filePath);
		if(!historyFile.exists()) return null;
		int size = 0;
		RandomAccessFile rad = null;
		try {
			rad = new RandomAccessFile(filePath, "rw");
			FileChannel fileChannel = rad.getChannel();
			size = (int) fileChannel.size();
			ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[size]).order(ByteOrder.nativeOrder());
			fileChannel.read(byteBuffer);
			return new String(byteBuffer.array());
		} catch (IOException e) {
			LogUtils.d("DM--", "devuser cloud play history " + e);
			return null;
		} finally {
			closeQuietly(rad);
		}
	}

	private static void closeQuietly(RandomAccessFile rad) {
		if (rad == null) {
			return;
		}
		try {
			rad.close();
		} catch (IOException e) {
			LogUtils.d("DM--", "devuser close " + e);
		}
	}

	/**
	 * Uses internal app storage, so none of these paths depend on existSdCard.
	 */
	public static String getRootDir(Context context) {
		String rootDirString ="";
		rootDirString=context.getFilesDir().getAbsolutePath() + "/videoapp/";
		return rootDirString;
	}
	
	/**
	 * SD是否存在
	 */
	public static boolean existSdCard() {
		// Only the fully mounted state counts; a read-only mount returns false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Same relative path as MP4_CACHE_DIR. A plain file in the way is deleted so the directory can
	 * be made; the empty string means deleting or creating failed.
	 */
	public static String getMp4CacheDir() {
		File f = new File(ROOT_DIR, ".cache/mp4");
		if (f.exists()) {
			if (f.isDirectory()) {
				return f.getAbsolutePath();
			} else if (f.isFile()) {
				if (!f.delete()) {
					return "";
				}
			}
		}

		if (f.mkdirs()) {
			return f.getAbsolutePath();
		} else {
			return "";
		}
	}

	/**
	 * Removes the deprecated log directory on every call. The mkdirs result is ignored, so the
	 * path is returned even if creation failed.
	 */
	public final static String getAppLogPath() {
		delAllFile(DEPRECATED_LOG_DIR);
		File appLogDir = new File(LOG_DIR);
		if (!appLogDir.exists()) {
			appLogDir.mkdirs();
		}
		return appLogDir.getAbsolutePath();
	}
	
	public final static String getPadAppLogPath() {
		delAllFile(DEPRECATED_LOG_DIR);
		File appLogDir = new File(LOG_DIR_PAD);
		if (!appLogDir.exists()) {
			appLogDir.mkdirs();
		}
		return appLogDir.getAbsolutePath();
	}
	
	public final static String getBipLogPath() {
		File appLogDir = new File(BIP_DIR);
		if (!appLogDir.exists()) {
			appLogDir.mkdirs();
		}
		return appLogDir.getAbsolutePath();
	}
	
	public final static String getImageDir() {
		delAllFile(DEPRECATED_IMAGE_DIR);
		File imageDir = new File(IMAGE_DIR);
		if (!imageDir.exists()) {
			imageDir.mkdirs();
		}
		return imageDir.getAbsolutePath();
	}
	
	/**
	 * Unlike getMp4CacheDir, this signals failure with null rather than an empty string.
	 */
	public static String getRequestCache() {
		File fileCache = new File(ROOT_DIR + REQUEST_CACHE_DIR);
		if (!fileCache.exists()) {
			if (fileCache.mkdirs()) {
				return fileCache.getPath();
			} else {
				return null;
			}
		}
		return fileCache.getPath();
	}
}
