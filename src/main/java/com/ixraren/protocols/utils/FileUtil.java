package com.ixraren.protocols.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 日志等文件的存储位置和删除
 */
public class FileUtil {

    private static volatile FileUtil instance;
    private Context context;

    public static FileUtil getInstance() {
        if (instance == null) {
            synchronized (FileUtil.class) {
                if (instance == null) {
                    instance = new FileUtil();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 删除文件或整个目录
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * 可用的存储目录：允许且已挂载SD卡时用外部存储的应用目录，否则用应用内部files目录
     */
    public static String getAvailableStroagePath(Context context, boolean isPermitToUseSDCard) {
        if (isPermitToUseSDCard && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = context.getExternalFilesDir(null);
            if (dir != null) {
                return dir.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }
}
