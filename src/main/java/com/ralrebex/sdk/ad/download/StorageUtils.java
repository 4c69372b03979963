/*
 * Static helpers for the download code: the internal directory that holds ad resources, file-name
 * splitting, free and total space read through StatFs, size limits and error codes, and a
 * timestamp string. The byte-count space methods read the app's internal files directory. The text
 * variants measure external storage when it is mounted and writable, and internal storage
 * otherwise.
 */
package com.ralrebex.sdk.ad.download;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件或者存储相关的工具类
 */
public class StorageUtils {

    //默认下载线程数
    public static final int DEFAULT_THREADS = 1;
    //下载自定义错误
    public static final int ERROR_EMPTY_FILE = 1000;
    public static final int ERROR_RESERVED_1001 = 1001;
    public static final int ERROR_NO_SPACE = 1002;
    public static final int ERROR_DOWNLOAD_FAILED = 1003;

    //1M的大小
    public static final long ONE_MB = 1024 * 1024;
    public static final String EXTERNAL_CACHE_DIR = "/ralrebex/ad_resource";
    public static final String CACHE_DIR_NAME = "/ad_resource";

    /**
     * 100 MB, that is 104,857,600 bytes; the download task keeps this much free on top of a file's
     * size before it downloads.
     */
    public static final long MIN_FREE_SPACE = 100 * ONE_MB;

    //外部存储是否已挂载
    public static final boolean externalStorageMounted = Environment
            .getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    /**
     * 220 MB, that is 230,686,720 bytes.
     */
    public static final long STORAGE_LIMIT = 220 * ONE_MB;

    /**
     * 获取内部存储中的资源目录，如果不存在，则创建目录，来存储下载资源
     */
    public static String getAdResourceDir(Context context) {
        // The directory is created on demand under the app's internal files directory, and the
        // returned path always ends in /ad_resource.
        String dir = context.getFilesDir().getAbsolutePath();
        if (!new File(dir + CACHE_DIR_NAME).exists()) {
            new File(dir + CACHE_DIR_NAME).mkdirs();
        }
        return dir + CACHE_DIR_NAME;
    }

    /**
     * 获取文件存储路径
     *
     * @return directory + File.separator + fileName
     */
    public static String getAdResourceFile(Context context, String fileName) {

        return getAdResourceDir(context) +
                File.separator + fileName;
    }

    /**
     * @return 是否可以对外置存储器进行写操作
     */
    public static boolean canWriteExternal() {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());

        return dir.canWrite();
    }

    /**
     * @return 不包含扩展名的文件名字
     */
    public static String getFileNameWithoutExtension(String path) {
        String fileName = "";
        if (TextUtils.isEmpty(path)) {
            return fileName;
        }

        // Takes the name after the last separator and drops everything from its last dot:
        // "a/b.tar.gz" gives "b.tar". With no dot, substring gets an end of -1 and throws
        // StringIndexOutOfBoundsException.
        String name = StorageUtils.getFileName(path);
        fileName = name.substring(0, name.lastIndexOf("."));

        return fileName;
    }

    /**
     * @return 包含扩展名的文件的名字
     */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        // When there is no separator, lastIndexOf is -1, so the whole path is returned.
        return path.substring(path.lastIndexOf(File.separator) + 1);
    }

    /**
     * @return 文件名字的扩展名:比如.png
     */
    public static String getFileExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }

        return fileName.substring(fileName.lastIndexOf("."));
    }

    /**
     * @return 总的存储的大小
     */
    public static long getTotalStorage(Context context) {
        //StatFs对象可以读取文件系统数据块信息
        File path = context.getFilesDir();
        StatFs stat = new StatFs(path.getPath());

        long blockSize;
        long totalBlocks;
        // API 18 added the long-returning getters; older releases use the int versions, whose
        // results are widened to long for the product.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
        } else {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
        }

        return totalBlocks * blockSize;
    }

    /**
     * @return 可用的存储的大小
     */
    public static long getAvailableStorage(Context context) {
        //StatFs对象可以读取文件系统数据块信息
        File path = context.getFilesDir();
        StatFs stat = new StatFs(path.getPath());


        long blockSize;
        long availableBlocks;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }

        // Available blocks are those usable by apps, for example 25,000 blocks of 4,096 bytes give
        // 102,400,000 bytes.
        return availableBlocks * blockSize;
    }

    /**
     * @return 总的存储的字符串
     */
    public static String getTotalStorageText(Context context) {
        // Unlike getTotalStorage, this measures external storage when it is mounted and writable,
        // and internal storage otherwise; Formatter turns the byte count into a localized size
        // string.
        File path = externalStorageMounted &&
                canWriteExternal() ? Environment
                .getExternalStorageDirectory() : context.getFilesDir();

        StatFs stat = new StatFs(path.getPath());


        long blockSize;
        long totalBlocks;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
        } else {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
        }

        long total = totalBlocks * blockSize;

        return Formatter.formatFileSize(context, total);
    }

    /**
     * @return 可用的存储的字符串
     */
    public static String getAvailableStorageText(Context context) {
        File path = externalStorageMounted &&
                canWriteExternal() ? Environment
                .getExternalStorageDirectory() : context.getFilesDir();

        StatFs stat = new StatFs(path.getPath());


        long blockSize;
        long totalBlocks;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getAvailableBlocks();
        }

        long total = totalBlocks * blockSize;

        return Formatter.formatFileSize(context, total);
    }


    /**
     * @return 时间 格式：yyyy-MM-dd HH:mm:ss
     */
    public static String currentTime() {
        // SimpleDateFormat is not thread-safe, so a new instance per call keeps concurrent callers
        // apart; it uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        return sdf.format(new Date());
    }
}
