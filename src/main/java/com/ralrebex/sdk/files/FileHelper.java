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
    private static final int BUFFER_SIZE = 8192;
    private static final String TAG = FileHelper.class.getSimpleName();

    /**
     * Copies asset paramString1 to paramString2/paramString3, replacing any existing file. Returns
     * false on an IOException and leaves any partly written file in place.
     */
    public static boolean copyAsset(Context paramContext, String paramString1, String paramString2, String paramString3) {
        FileOutputStream localFileOutputStream = null;
        InputStream localInputStream = null;
        try {
            localInputStream = paramContext.getAssets().open(paramString1);
            File localFile1 = new File(paramString2);
            // The mkdirs result is not checked. A failure shows up as an IOException from
            // createNewFile and returns false.
            if (!localFile1.isDirectory()) {
                localFile1.mkdirs();
            }
            File localFile2 = new File(paramString2, paramString3);
            if (localFile2.exists() && localFile2.isFile())
                localFile2.delete();
            localFile2.createNewFile();
            localFileOutputStream = new FileOutputStream(localFile2);
            byte[] arrayOfByte = new byte[8192];
            while (true) {
                int i = localInputStream.read(arrayOfByte);
                if (i <= 0)
                    break;
                localFileOutputStream.write(arrayOfByte, 0, i);
                localFileOutputStream.flush();
            }
        } catch (IOException localIOException) {
            LogUtil.logException(localIOException);
            return false;
        } finally {
            IoUtils.closeQuietly(localFileOutputStream, localInputStream);
        }
        return true;
    }

    /**
     * Writes every .so under lib/<abi>/ in the archive into paramString2. A failing entry is
     * logged and skipped, and the next entries are still extracted.
     */
    public static void extractLibs(Context paramContext, String paramString1, String paramString2) {
        ZipFile localZipFile = null;
        File localDir = new File(paramString2);
        if (!localDir.exists()) {
            localDir.mkdirs();
        }
        try {
            localZipFile = new ZipFile(new File(paramString1));
            Enumeration<? extends ZipEntry> localEnumeration = localZipFile.entries();
            // Only this one ABI is matched. Libraries for any other ABI are ignored.
            String localAbi = AbiHelper.getSupportedAbi(SdkApi.getApplicationContext());
            LogUtil.debug(TAG, "supported abi:" + localAbi);
            while (localEnumeration.hasMoreElements()) {
                ZipEntry localEntry = localEnumeration.nextElement();
                String localName = localEntry.getName();
                if (!localEntry.isDirectory() && isNativeLibFor(localName, localAbi)) {
                    InputStream localInputStream = null;
                    FileOutputStream localFileOutputStream = null;
                    BufferedOutputStream localBufferedOutputStream = null;
                    try {
                        localInputStream = localZipFile.getInputStream(localEntry);
                        // only the entry's file name is kept, written flat into the target directory
                        String[] arrayOfString = localName.split(File.separator);
                        // Zip entry names use "/". This split works because the Android separator
                        // is also "/".
                        String localFileName = arrayOfString[arrayOfString.length - 1];
                        String localPath = paramString2 + File.separator + localFileName;
                        File localFile = new File(localPath);
                        if (localFile.exists())
                            localFile.delete();
                        localFile.createNewFile();
                        byte[] arrayOfByte = new byte[8192];
                        localFileOutputStream = new FileOutputStream(localFile);
                        localBufferedOutputStream = new BufferedOutputStream(localFileOutputStream, 8192);
                        while (true) {
                            int i = localInputStream.read(arrayOfByte, 0, 8192);
                            if (i == -1)
                                break;
                            localBufferedOutputStream.write(arrayOfByte, 0, i);
                        }
                        // Flushing inside the try means a write error is caught and logged here.
                        localBufferedOutputStream.flush();
                    } catch (Exception localException) {
                        LogUtil.logException(localException);
                    } finally {
                        IoUtils.closeQuietly(localBufferedOutputStream, localFileOutputStream, localInputStream);
                    }
                }
            }
        } catch (IOException localIOException) {
            LogUtil.logException(localIOException);
        } finally {
            if (localZipFile != null) {
                try {
                    localZipFile.close();
                } catch (IOException localIOException) {
                    LogUtil.logException(localIOException);
                }
            }
        }
    }

    private static boolean isNativeLibFor(String paramString1, String paramString2) {
        // Requires "lib/<abi>/" anywhere in the name plus a ".so" ending. "lib/x86/libfoo.so"
        // matches abi "x86", and so does "assets/lib/x86/a.so".
        return (paramString1.endsWith(".so")) && (paramString1.contains("lib" + File.separator + paramString2 + File.separator));
    }

    /**
     * Children are deleted before their directory, because a non-empty directory cannot be
     * deleted. A null or missing file is a no-op.
     */
    public static void deleteRecursively(File paramFile) {
        if (paramFile != null) {
            if (!paramFile.exists()) {
                return;
            }
            if (paramFile.isDirectory()) {
                for (File localFile : paramFile.listFiles()) {
                    deleteRecursively(localFile);
                }
                paramFile.delete();
            } else {
                paramFile.delete();
            }
        }
    }

    /**
     * Returns false for null, for a missing file, or when the delete fails.
     */
    public static boolean deleteFile(File paramFile) {
        if ((paramFile != null) && (paramFile.exists()))
            return paramFile.delete();
        return false;
    }

    public static boolean renameFile(File paramFile1, File paramFile2) {
        // An existing target is deleted before the source is checked, so a missing source still
        // removes the target. Returns false if that delete fails.
        if ((paramFile1 != null) && (paramFile2 != null) && ((!paramFile2.exists()) || ((paramFile2.exists()) && (paramFile2.delete()))) && (paramFile1.exists()))
            return paramFile1.renameTo(paramFile2);
        return false;
    }
}
