/*
 * Shared entry point for download records. init must run before any other method, because it
 * creates the DatabaseHelper and DownloadDao that every call forwards to. Calling a method earlier
 * fails on the null dao.
 */
package com.cyrevo.android.vsp.http.download.database;

import android.content.Context;

import com.cyrevo.android.vsp.http.download.task.DownloadTask2;

import java.util.List;

/**
 * 提供对下载数据的读写操作
 */
public class DownloadDbManager {

	private DatabaseHelper dbHelper;

	private DownloadDao downloadDao;

	/**
	 * Created eagerly at class load, so getInstance never returns null.
	 */
	private static DownloadDbManager instance = new DownloadDbManager();

	private DownloadDbManager() {
	}


	public static DownloadDbManager getInstance() {
		return instance;
	}

	/**
	 * 使用指定作为存储路径
	 *
	 * @param storagePath
	 *            指定sqlite所在目录
	 * @param sdcardExists
	 *            是否将db存储到sdcard
	 */
	public void init(Context context, String storagePath, boolean sdcardExists) {
		// A repeated init reuses the first DatabaseHelper, so a new path or sdcardExists has no
		// effect; only the dao is replaced.
		dbHelper = DatabaseHelper.getInstance(context, storagePath,
				sdcardExists);
		downloadDao = new DownloadDao(context, dbHelper);
	}

	/**
	 * 往db里插入一条下载信息
	 * 
	 */
	public synchronized void insert(DownloadTask2 task) {
		// Writes are serialized on this manager; reads are not synchronized.
		downloadDao.insert(task);
	}

	/**
	 * 从数据库中删除一条下载信息
	 * 
	 */
	public synchronized void delete(String url) {
		downloadDao.delete(url);
	}

	/**
	 * 
	 * 根据下载地址查找对应的下载数据对象
	 */
	public DownloadTask2 findByUrl(String url) {
		return downloadDao.findByUrl(url);
	}

	/**
	 * 获取所有下载信息
	 * 
	 */
	public List<DownloadTask2> getAll() {
		return downloadDao.findAll();
	}

	/**
	 * 更新下载信息
	 * 
	 */
	public synchronized void update(DownloadTask2 task) {
		downloadDao.update(task);
	}

	/**
	 * 是否存在下载信息
	 * 
	 */
	public boolean exists(String url) {
		return downloadDao.exists(url);
	}
}
