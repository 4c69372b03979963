package com.cyrevo.android.vsp.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.cyrevo.android.vsp.http.download.ChannelProvider;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

/**
 * ClassName:FileUtils
 */
public final class FileUtils {

    private static String cachedChannel = "";


    /**
     * 判定目录是否存在,如果不存在执行创建动作
     *
     * @param file
     * @return File
     */
    public static File ensureDir(File file) {
        // A failed mkdirs is only logged, and the file is returned either way, so callers must not
        // assume the directory exists.
        if (!file.exists()) {
            boolean result = file.mkdirs();
            if (!result) {
                VspLogger.debug("VspUtils", "mkdirs failed:" + file);
            }
        }
        return file;
    }

    /**
     * 生成id
     *
     * @return
     */
    public static String generateId() {
        String sources[] = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
                "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l",
                "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x",
                "y", "z"};//用这个数组的字符来生成
        String str = "";
        String tempDate;
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // HOUR is the 12-hour field (0 to 11). Adding 100 and dropping the first digit gives two
        // digits, e.g. 9 becomes "109", then "09".
        int hour = calendar.get(Calendar.HOUR) + 100;//前面加上100,如果变成了三位数，再去掉第一位数，即是十位数了
        int minute = calendar.get(Calendar.MINUTE) + 100;
        int second = calendar.get(Calendar.SECOND) + 100;
        // The year is reduced twice so it can index the 36-entry table, e.g. 2025 becomes 25, then
        // 25.
        year = year % 100;
        year = year % 36;
        String y = "";
        y += hour;
        y = y.substring(1);
        String hourText = y;
        y = "";
        y += minute;
        y = y.substring(1);
        String minuteText = y;
        y = "";
        y += second;
        y = y.substring(1);
        // Month (1 to 12) and day (1 to 31) index the table as single characters. This gives a
        // 9-character time prefix followed by 11 random characters.
        tempDate = sources[year] + sources[month] + sources[day] + hourText + minuteText + y;

        StringBuilder uniqueStr = new StringBuilder(str);
        for (int i = 0; i < 11; i++) {
            int index = (int) (Math.random() * sources.length);
            uniqueStr.append(sources[index]);
        }
        return tempDate + uniqueStr.toString();
    }

    /**
     * 获取当前APP的Channel
     *
     * @param context
     * @return
     */
    public static final String getChannel(final Context context) {
        // An empty channel is not cached, so a later call asks ChannelProvider again.
        if (TextUtils.isEmpty(cachedChannel)) {
            cachedChannel = ChannelProvider.ChannelHelper.getChannel(context);
        }
        return cachedChannel;
    }

    /**
     * Asset目录下是否存在对应名称的文件
     *
     * @param context
     * @param fileName
     * @return
     */
    public static boolean assetExists(Context context, String fileName) {
        boolean result = false;
        AssetManager assetManager = context.getAssets();
        try {
            // Only the top level of the assets directory is listed. The name is trimmed before
            // comparing, and an IOException gives false.
            String[] names = assetManager.list("");
            for (String assetName : names) {
                if (assetName.equals(fileName.trim())) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 递归删除目录或者文件
     * @param fileName
     */
    public static final boolean deleteRecursive(String fileName) {
        boolean result = false;
        // A null or empty name returns false. A path that does not exist counts as deleted and
        // returns true.
        if (!TextUtils.isEmpty(fileName)) {
            boolean deleteResult = false;
            File file = new File(fileName);
            VspLogger.debug("VspUtils", "delete file:" + file.getAbsolutePath());
            if (file.exists()) {
                VspLogger.debug("VspUtils", "delete file:" + file.getAbsolutePath());
                if (file.isDirectory()) {
                    File childs[] = file.listFiles();
                    if (childs == null || childs.length == 0) {
                        deleteResult = file.delete();
                    } else {
                        // Children are deleted first, because File.delete fails on a non-empty
                        // directory. A failure below therefore shows up as a false result for the
                        // top path.
                        for (File child : childs) {
                            deleteRecursive(child.getAbsolutePath());
                        }
                        deleteResult = file.delete();
                    }
                } else {
                    deleteResult = file.delete();
                }
            } else {
                deleteResult = true;
                VspLogger.debug("VspUtils", file.getAbsolutePath() + " is not exits");
            }
            result = deleteResult;
        }
        return result;
    }

	/**
     * Get Odex Core file
     * @param context
     * @param packageName
     * @return
     */
    public static File getOdexFile(Context context, String packageName) {
        File dataDir = new File(context.getApplicationInfo().dataDir);
        // Each level, including the last "classes.dex" segment, goes through ensureDir, so every
        // missing part of the path is created as a directory.
        File odex = ensureDir(new File(dataDir,"Odex"));
        odex = ensureDir(new File(odex,"opt"));
        odex = ensureDir(new File(odex,"data@app@" + packageName + "-1@base.apk@classes.dex"));
        return odex;
    }

}
