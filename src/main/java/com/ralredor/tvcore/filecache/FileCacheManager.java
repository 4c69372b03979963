/*
 * Keeps a single shared file cache in the directory given by setConfig, which must run before any
 * other call because each method reads the config fields. Entries map to files named by label plus
 * suffix. getCacheFile refreshes each existing file's modification time, so trimCache can delete
 * the least recently used files first until the size and count limits are met. isCacheValid checks
 * a file's MD5 against the entry's.
 */
package com.ralredor.tvcore.filecache;

import android.os.AsyncTask;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.ralredor.appengine.util.FileDigestUtils;
import com.ralredor.tvcore.cache.filecache.callback.CacheCleanCallback;
import com.ralredor.tvcore.cache.filecache.filesystem.FileSystemUtils;
import com.ralredor.tvcore.util.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

public class FileCacheManager {

    private static volatile FileCacheManager instance;

    private FileManagerConfiguration config;

    private FileCacheManager() {

    }

    public static FileCacheManager getInstance() {
        if (instance == null) {
            synchronized (FileCacheManager.class) {
                if (instance == null) {
                    instance = new FileCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * 设置配置
     * @param fileManagerConfig
     */
    public void setConfig(@NonNull FileManagerConfiguration fileManagerConfig) {
        if (fileManagerConfig == null) {
            throw new IllegalArgumentException("FileManagerConfiguration is null");
        }
        this.config = fileManagerConfig;
    }

    public File getCacheFile(CacheEntry cacheEntry) {
        File cacheFile = null;
        // A null entry or a null cache directory makes this return null.
        if (cacheEntry != null && this.config.cacheDir != null) {
            if (!this.config.cacheDir.exists()) {
                this.config.cacheDir.mkdir();
                FileSystemUtils.initDirectory(this.config.cacheDir);
            }
            // Example: cacheDir /c, label "a" and suffix ".bin" give /c/a.bin, whether or not that
            // file exists.
            cacheFile = new File(this.config.cacheDir.getAbsolutePath() + File.separator + cacheEntry.getLabel() + this.config.fileSuffix);
            if (cacheFile.exists()) {
                // Touching the file marks it as recently used, so trimCache deletes it later.
                cacheFile.setLastModified(System.currentTimeMillis());
            }
        }
        return cacheFile;
    };

    public boolean isCacheValid(CacheEntry cacheEntry) {
        boolean valid = false;
        File cacheFile = getCacheFile(cacheEntry);
        if (cacheFile != null && cacheEntry != null) {
            String orig = cacheEntry.getMd5();
            String cache = FileDigestUtils.getFileMd5(cacheFile);
            // If either digest is blank, such as when the file is missing or unreadable, the entry
            // is not valid; otherwise the comparison ignores case.
            if (!StringUtils.isBlank(orig) && !StringUtils.isBlank(cache)) {
                valid = orig.equalsIgnoreCase(cache);
            }
        }
        return valid;
    }

    /**
     * Deletes the oldest cache files until the size and count limits are met.
     */
    public synchronized void trimCache() {
        if (this.config.cacheDir == null || !this.config.cacheDir.exists() || !this.config.cacheDir.isDirectory()) {
            return;
        }

        File[] files;
        if (TextUtils.isEmpty(this.config.fileSuffix)) {
            files = this.config.cacheDir.listFiles();
        } else {
            files = this.config.cacheDir.listFiles(fileFilter);
        }

        if (files == null || files.length == 0) {
            return;
        }

        // The total is taken over the whole directory, while the count covers only files with the
        // suffix; a maxCount of 0 means no count limit.
        long totalSize = FileSystemUtils.getDirSize(this.config.cacheDir);
        if (totalSize > this.config.maxSize
                || (this.config.maxCount != 0 && files.length > this.config.maxCount)) {
            // Sorting by last-modified time, oldest first, makes the least recently used files go
            // first.
            Arrays.sort(files, fileComparator);
            int totalCount = files.length;
            for (File file : files) {
                if (file == null || !file.exists()) {
                    continue;
                }
                if (!TextUtils.isEmpty(this.config.fileSuffix) && !file.getName().endsWith(this.config.fileSuffix)) {
                    continue;
                }
                // Example: maxSize 100 and files of 60, 50 and 40 bytes, oldest first, total 150;
                // deleting the 60 leaves 90, and the loop stops.
                if (totalSize <= this.config.maxSize
                        && (this.config.maxCount == 0 || totalCount <= this.config.maxCount)) {
                    break;
                }
                totalSize -= file.length();
                file.delete();
                totalCount--;
            }
        }

    }

    public void clearCache() {
        clearCacheAsync(null);
    }

    public void clearCacheAsync(final CacheCleanCallback callback) {
        // The trim runs on a background thread, and the callback is called on that thread, not the
        // main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                trimCache();
                if (callback != null) {
                    callback.onCleaned();
                }
                return null;
            }
        }.execute();
    }

    private FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            // Reads config.fileSuffix at each call, so it follows any later setConfig.
            return pathname.getName().endsWith(config.fileSuffix);
        }
    };

    private Comparator fileComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByLastModified((File) o1, (File) o2);
        }

        public int compareByLastModified(File f1, File f2) {
            return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
        }
    };

}
