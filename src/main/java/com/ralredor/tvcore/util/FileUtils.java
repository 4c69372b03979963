package com.ralredor.tvcore.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers of the app's private and external storage.
 */
public class FileUtils {

    /**
     * Deletes a file, or a directory with everything in it. Missing files are skipped.
     */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * The app's directory of that type on external storage (type null for its root), or null when
     * external storage is unavailable.
     */
    public static File getStorageDir(Context context, String type) {
        return context.getExternalFilesDir(type);
    }

    /**
     * A directory of that name under the app's files directory, created when missing.
     */
    public static File getDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Writes the text as UTF-8, replacing the file and creating its directory when needed.
     */
    public static void writeString(String text, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
