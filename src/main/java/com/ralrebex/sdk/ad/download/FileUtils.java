package com.ralrebex.sdk.ad.download;

import android.content.Context;
import android.text.TextUtils;

import com.ralrebex.sdk.ad.material.AdMaterialCache;
import com.ralrebex.sdk.ad.model.AdMaterial;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Files of the ad resource directory.
 */
public class FileUtils {
    /**
     * checkResource: the file is already in the resource directory.
     */
    public static final int RESOURCE_EXIST = 22;
    public static final int RESOURCE_MISSING = 0;

    /**
     * True when a finished file (not .tmp) named md5.* is in the resource directory.
     */
    public static boolean isFileExist(String md5) {
        return !TextUtils.isEmpty(md5) && !TextUtils.isEmpty(AdMaterialCache.getFilePath(md5));
    }

    /**
     * Names of the files in dir; empty when dir does not exist.
     */
    public static List<String> listFileNames(String dir) {
        String[] names = new File(dir).list();
        return names == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(names));
    }

    /**
     * Looks for md5 plus the extension of url, the name downloads are saved under.
     */
    public static int checkResource(Context context, AdMaterial material, String url, String md5) {
        if (TextUtils.isEmpty(md5)) {
            return RESOURCE_MISSING;
        }
        File file = new File(StorageUtils.getAdResourceFile(context, md5 + StorageUtils.getFileExtension(url)));
        return file.exists() ? RESOURCE_EXIST : RESOURCE_MISSING;
    }

    public static boolean deleteFile(String path) {
        return deleteFile(new File(path));
    }

    /**
     * Deletes a file, or a directory with all it holds. False when nothing was deleted.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
