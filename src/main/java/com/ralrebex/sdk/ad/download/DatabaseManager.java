/*
 * Shares one SQLiteDatabase across threads through a single instance and an open count. initialize
 * must run before getInstance. Each openDatabase should be paired with one closeDatabase: the
 * connection is opened on the first open and closed when the count drops back to zero.
 */
package com.ralrebex.sdk.ad.download;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * sqlite database管理，在java多线程环境需要下列代码来保持单例
 */
public class DatabaseManager {
    private static DatabaseManager instance;
    private static SQLiteOpenHelper helper;
    private AtomicInteger openCount = new AtomicInteger();

    private SQLiteDatabase database;

    /**
     * 初始化DatabaseManager
     */
    public static synchronized void initialize(SQLiteOpenHelper helper) {
        if (null == instance) {
            instance = new DatabaseManager();
            DatabaseManager.helper = helper;
        }
    }

    /**
     * @return 获取DatabaseManager对象
     */
    public static synchronized DatabaseManager getInstance() {
        if (null == instance) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    /**
     * @return 获取SQLiteDatabase对象
     */
    public synchronized SQLiteDatabase openDatabase() {
        // The count goes from 0 to 1 only for the first holder, so only that caller asks the
        // helper for a connection; later callers get the same object until the last close.
        if (openCount.incrementAndGet() == 1) {
            // Opening new database
            database = helper.getWritableDatabase();
        }
        return database;
    }

    /**
     * 关闭数据库
     */
    public synchronized void closeDatabase() {
        if (openCount.decrementAndGet() == 0) {
            // Closing database
            database.close();
        }
    }
}
