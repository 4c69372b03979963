/*
 * Caches string payloads as files under ROOT_DIR/.local/, each named by the decimal hashCode of
 * its key, so key abc is stored as 96354. An in-memory Hashtable maps that name to an expiry time
 * in milliseconds. get serves a file only while its expiry lies ahead, getLocalPair serves it
 * regardless, and setForceReresh drops the expiry so get misses while the file stays. Expiries
 * live only in memory, so files left from an earlier instance look expired to get.
 */
package com.ixraren.ottplayer.ad.utils;

import android.util.Pair;

import com.ixraren.ottplayer.ad.entity.BaseLocalModel;
import com.ixraren.protocols.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 本地缓存数据处理类
 */
public class LocalCacheManager {
	
	public static final String DICTIONARY = DirectoryManager.ROOT_DIR + ".local/";

	/**
	 * Keys are hashed file names, values are Long expiry times; names listed in unRemovableList
	 * are never evicted by trimCache.
	 */
	public Hashtable mCachedList = new Hashtable();
	public static final int MAX_SIZE = 50;
	public ArrayList unRemovableList = new ArrayList();
	public static LocalCacheManager mInstance;

	private String fileToString(File aFile) {
		if (aFile != null && aFile.exists() && aFile.canRead()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			FileInputStream in = null;
			BufferedInputStream input = null;
			try {
				in = new FileInputStream(aFile);
				byte[] buffer = new byte[512];
				int n;
				input = new BufferedInputStream(in);

				while ((n = input.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}

				return out.toString();
			} catch (Exception e) {
				 LogUtils.e("AD_HTTP:", "open cache file "+e);
				return null;
			} finally {
				try {
					if(in != null) {
						in.close();
						if (input != null) {
							input.close();
						}
					}
				} catch (Exception e) {
					 LogUtils.e("AD_HTTP:", "close cache file "+e);
				} 
			}
		}
		return null;
	}

	/**
	 * Synchronized so concurrent first calls build one instance. The directory check runs on every
	 * call; mkdir makes only the last level, so it works only when ROOT_DIR exists.
	 */
	public static synchronized LocalCacheManager getInstance() {
		if(mInstance == null) {
			mInstance = new LocalCacheManager();
		}
		File dic = new File(DICTIONARY);
		if(!dic.exists()) {
			dic.mkdir();
		}
		return mInstance;
	}
	
	/**
	 * Looks only at the first entry in Hashtable's unspecified iteration order and removes it with
	 * its file unless it is unremovable, so at most one entry goes per call and the map can stay
	 * above MAX_SIZE.
	 */
	private void trimCache() {
		if(mCachedList != null) {
			Set<Map.Entry> set = mCachedList.entrySet();
			Iterator iterators = set.iterator();
			if(iterators != null) {
				Map.Entry entry = (Map.Entry) iterators.next();
				if(entry != null) {
					String removedItem = (String) entry.getKey();
					if(unRemovableList != null && !unRemovableList.contains(removedItem)) {
						mCachedList.remove(removedItem);
						try {
							File dic = new File(DICTIONARY, removedItem);
							if(dic.exists()) {
								dic.delete();
							}
						} catch(Exception e) {
							 LogUtils.e("AD_HTTP:", "detele cache "+e);
						}
					}
				}
			}
		}
	}
	
	/**
	 * A null key, model or payload is ignored. The expiry is recorded before the file is written
	 * and a failed write is only logged, so an entry can remain with no file, in which case get
	 * returns null.
	 */
	public void add(String key, BaseLocalModel data) {
		if(key == null || data == null || data.getData() == null) {
			return; 
		}
		if(mCachedList == null) {
			mCachedList = new Hashtable();
		}
		if(mCachedList.size() >= MAX_SIZE) {
			trimCache();
		}
		String fileName = String.valueOf(key.hashCode());
		mCachedList.put(fileName, data.getExpire());
		FileOutputStream fos = null;
		try {
			File file = new File(DICTIONARY, fileName);
			fos = new FileOutputStream(file);
			fos.write(data.getData().getBytes());
		} catch (Exception e) {
			 LogUtils.e("AD_HTTP:", "save cache file "+e);
			return;
		} finally {
			if(fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					LogUtils.e("AD_HTTP:", "save cache file close "+e);
				}
			}
		}
	}

	public Pair get(String key) {
		if(key == null || mCachedList == null) {
			return null;
		}
		String fileName = String.valueOf(key.hashCode());
		long expire = 0;
		Long tmpExpire = (Long) mCachedList.get(fileName);
		if(tmpExpire != null) {
			expire = tmpExpire;
		}
		// A key with no recorded expiry counts as 0 and always fails here; an expiry of now plus
		// 60000 stays valid for one minute.
		if(expire > System.currentTimeMillis()) {
			// valid
			File dic = new File(DICTIONARY);
			if(!dic.exists()) {
				dic.mkdir();
			}
			File file = new File(DICTIONARY, fileName);
			if(file == null || !file.exists()) {
				return null;
			}
			try {
				String data = fileToString(file);
				if(data != null) {
					return new Pair(expire, data);
				}
			} catch(Exception e) {
				 LogUtils.e("AD_HTTP:", "open cache file "+e);
			}
		}
		return null;
	}
	/**
	 * Ignores expiry: a key with no map entry comes back with 0 as its expiry, and unreadable
	 * content comes back as null inside the pair.
	 */
	public Pair getLocalPair(String key){
		if(null == key || null == mCachedList){
			return null;
		}
		String fileName = String.valueOf(key.hashCode());
		long expire = 0;
		Long tmpExpire = (Long) mCachedList.get(fileName);
		if(tmpExpire != null) {
			expire = tmpExpire;
		}
		File dic = new File(DICTIONARY);
		if(!dic.exists()) {
			dic.mkdir();
		}
		File file = new File(DICTIONARY, fileName);
		if(file == null || !file.exists()) {
			return null;
		}
		try {
			String data = fileToString(file);
			return new Pair(expire, data);
		} catch(Exception e) {
			 LogUtils.e("AD_HTTP:", "open cache file "+e);
		}
		return null;
	}
	/**
	 * Exempts the hashed name from trimming; a repeated key is simply added again.
	 */
	public void setCachable(String key) {
		if(null == key || "".equals(key)) {
			return;
		}
		if(unRemovableList == null) {
			unRemovableList = new ArrayList();
		}
		String fileName = String.valueOf(key.hashCode());
		unRemovableList.add(fileName);
	}

	public void setForceReresh(String url) {
		if(url == null) {
			return;
		}
		String fileName = String.valueOf(url.hashCode());
		mCachedList.remove(fileName);
	}
}
