/*
 * Moves files onto local storage for the SDK. copyAsset writes an app asset into a directory, and
 * extractLibs pulls the native libraries that match the device ABI out of an archive into one flat
 * directory. The delete and rename helpers clear or replace files. The methods share no state
 * beyond the fixed chunk size and can be called in any order. Failures are logged through LogUtil
 * or turned into a false return rather than thrown, so callers must check the result or the files
 * on disk.
 */
package com.ralrebex.sdk.files;

import android.content.Context;

import com.ralrebex.sdk.SdkApi;
import com.ralrebex.sdk.ad.log.LogUtil;
import com.ralrebex.sdk.plugin.loader.abi.AbiHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileHelper {
    /**
     * Size in bytes of each read and write chunk, also used as the buffered stream's internal
     * buffer in extractLibs.
     */
    private static final int BUFFER_SIZE = 8192;
    private static final String TAG = FileHelper.class.getSimpleName();

    /**
     * Copies asset assetName to dirPath/fileName, replacing any existing file. Returns
     * false on an IOException and leaves any partly written file in place.
     */
    public static boolean copyAsset(Context context, String assetName, String dirPath, String fileName) {
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(assetName);
            File dir = new File(dirPath);
            // The result of mkdirs is not checked; if it fails, createNewFile below throws an
            // IOException and the method returns false.
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            File file = new File(dirPath, fileName);
            if (file.exists() && file.isFile())
                file.delete();
            file.createNewFile();
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            while (true) {
                int count = inputStream.read(buffer);
                if (count <= 0)
                    break;
                outputStream.write(buffer, 0, count);
                outputStream.flush();
            }
        } catch (IOException e) {
            LogUtil.logException(e);
            return false;
        } finally {
            IoUtils.closeQuietly(outputStream, inputStream);
        }
        return true;
    }

    /**
     * Writes every .so under lib/<abi>/ in the archive into dirPath. A failing entry is
     * logged and skipped, and the next entries are still extracted.
     */
    public static void extractLibs(Context context, String zipPath, String dirPath) {
        ZipFile zipFile = null;
        File dir = new File(dirPath);
        // The target directory is created before the archive is opened, so it can exist even when
        // the archive cannot be read.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            zipFile = new ZipFile(new File(zipPath));
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            // One ABI is chosen for the whole archive, and only entries under that ABI's lib
            // folder are extracted.
            String abi = AbiHelper.getSupportedAbi(SdkApi.getApplicationContext());
            LogUtil.debug(TAG, "supported abi:" + abi);
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // For abi arm64-v8a, lib/arm64-v8a/libfoo.so is written to dirPath/libfoo.so and
                // lib/armeabi-v7a/libfoo.so is skipped; two matching entries with the same file
                // name leave only the one read last, since the existing file is deleted first.
                if (!entry.isDirectory() && isNativeLibFor(name, abi)) {
                    InputStream inputStream = null;
                    FileOutputStream outputStream = null;
                    BufferedOutputStream bufferedOutputStream = null;
                    try {
                        inputStream = zipFile.getInputStream(entry);
                        // only the entry's file name is kept, written flat into the target directory
                        String[] segments = name.split(File.separator);
                        String fileName = segments[segments.length - 1];
                        String path = dirPath + File.separator + fileName;
                        File file = new File(path);
                        if (file.exists())
                            file.delete();
                        file.createNewFile();
                        byte[] buffer = new byte[BUFFER_SIZE];
                        outputStream = new FileOutputStream(file);
                        bufferedOutputStream = new BufferedOutputStream(outputStream, BUFFER_SIZE);
                        while (true) {
                            int count = inputStream.read(buffer, 0, BUFFER_SIZE);
                            if (count == -1)
                                break;
                            bufferedOutputStream.write(buffer, 0, count);
                        }
                        bufferedOutputStream.flush();
                    } catch (Exception e) {
                        LogUtil.logException(e);
                    } finally {
                        IoUtils.closeQuietly(bufferedOutputStream, outputStream, inputStream);
                    }
                }
            }
        } catch (IOException e) {
            // Reached when the ZipFile cannot be opened, and nothing is extracted in that case.
            LogUtil.logException(e);
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    LogUtil.logException(e);
                }
            }
        }
    }

    private static boolean isNativeLibFor(String name, String abi) {
        // The test uses contains rather than startsWith, so a path such as
        // assets/lib/arm64-v8a/x.so also matches; File.separator is / on Android, the same
        // separator zip entry names use.
        return (name.endsWith(".so")) && (name.contains("lib" + File.separator + abi + File.separator));
    }

    public static void deleteRecursively(File file) {
        if (file != null) {
            if (!file.exists()) {
                return;
            }
            if (file.isDirectory()) {
                // Children are deleted before their directory because File.delete fails on a
                // non-empty directory; any failed delete is ignored.
                for (File child : file.listFiles()) {
                    deleteRecursively(child);
                }
                file.delete();
            } else {
                file.delete();
            }
        }
    }

    public static boolean deleteFile(File file) {
        if ((file != null) && (file.exists()))
            return file.delete();
        return false;
    }

    public static boolean renameFile(File source, File target) {
        // The && chain runs in order: an existing target is deleted before source.exists() is
        // checked, so a missing source still removes the target and returns false; a target that
        // cannot be deleted also gives false without renaming.
        if ((source != null) && (target != null) && ((!target.exists()) || ((target.exists()) && (target.delete()))) && (source.exists()))
            return source.renameTo(target);
        return false;
    }
}
