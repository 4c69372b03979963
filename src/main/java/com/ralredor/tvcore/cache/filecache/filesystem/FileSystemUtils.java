package com.ralredor.tvcore.cache.filecache.filesystem;

import java.io.File;

/**
 * Directory helpers of the file cache.
 */
public class FileSystemUtils {

    /**
     * Makes a new cache directory readable and searchable by other apps, so the package installer
     * can open an APK kept in the app's private files.
     */
    public static void initDirectory(File dir) {
        dir.setReadable(true, false);
        dir.setExecutable(true, false);
    }

    /**
     * Total size in bytes of the files under dir, counting subdirectories.
     */
    public static long getDirSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getDirSize(file) : file.length();
            }
        }
        return size;
    }
}
