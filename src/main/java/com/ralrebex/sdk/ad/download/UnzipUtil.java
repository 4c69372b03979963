/*
 * Extracts a zip archive into a directory, reports the outcome through UnzipCallback, and deletes
 * the archive. Entries are written in archive order, and each target path is checked against the
 * extraction directory; an entry outside it aborts the run with onError. A missing archive gives
 * onError and a zero-length one gives onFailure. After any attempt on a non-empty archive, the zip
 * file is deleted whether extraction succeeded or failed.
 */
package com.ralrebex.sdk.ad.download;

import com.ralrebex.sdk.ad.log.LogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnzipUtil {
    private static final String TAG = "UnzipUtil";

    /**
     * 文件读取缓冲区大小
     */
    private static final int BUFFER_SIZE = 8192;
    /**
     * Extracts next to the archive: "/sdcard/ad/a.zip" yields "/sdcard/ad". The path must contain
     * File.separator; otherwise lastIndexOf gives -1 and substring throws.
     */
    public static void unzip(String zipFile, UnzipCallback callback) {
        String folderPath = zipFile.substring(0, zipFile.lastIndexOf(File.separator));
        unzipFile(zipFile, folderPath, callback);
    }
    /**
     * 文件解压
     *
     * @param zipfile    待解压文件源
     * @param unzippath  解压路径
     */
    public static void unzipFile(String zipfile, String unzippath, UnzipCallback callback) {
        ZipFile zf = null;
        LogUtil.warn(TAG, "unzipPath = " +unzippath);
        File unzipDir = new File(unzippath);

        File chechfile = new File(zipfile);
        if (!chechfile.exists()) {
            callback.onError(new Exception("UnzipUtil : 文件不存在"));
            return;
        }
        long length = chechfile.length();

        // An empty zip is deleted along with the target directory itself, unless that is the zip's
        // own folder, and the callback gets onFailure with state 0.
        if (length > 0) {

            // The target directory must exist before entries are resolved against it and written
            // into it.
            if (!unzipDir.exists()) {
                unzipDir.mkdirs();
            }

            try {

                LogUtil.warn(TAG, "准备解压缩 unzipPath = " +unzippath);
                zf = new ZipFile(new File(zipfile));

                @SuppressWarnings("rawtypes") Enumeration eny = zf.entries();
                LogUtil.warn(TAG, "开始解压缩 unzipPath = " +unzippath);
                while (eny.hasMoreElements()) {
                    ZipEntry ze = (ZipEntry) eny.nextElement();
                    // An existing directory for a directory entry is passed to
                    // FileUtils.deleteFile and then recreated.
                    if (ze.isDirectory()) {
                        File dir = new File(unzippath + "/" + ze.getName());
                        checkEntryPath(unzipDir, dir);
                        if(dir.exists() && dir.isDirectory()){
                            FileUtils.deleteFile(dir);
                        }
                        dir.mkdirs();
                        continue;
                    }

                    InputStream in = null;
                    FileOutputStream fos = null;
                    BufferedOutputStream out = null;
                    try {
                        in = zf.getInputStream(ze);
                        // createNewFile needs the parent directory to exist, so it is created
                        // here when the zip has no earlier entry for it.
                        File file = new File(unzippath + "/" + ze.getName());
                        checkEntryPath(unzipDir, file);
                        File parent = file.getParentFile();
                        if (parent != null && !parent.exists()) {
                            parent.mkdirs();
                        }
                        // An existing file at the entry's path is deleted first, so the entry
                        // replaces it.
                        if(file.exists()){
                            FileUtils.deleteFile(file);
                        }
                        file.createNewFile();
                        byte data[] = new byte[BUFFER_SIZE];
                        fos = new FileOutputStream(file);
                        out = new BufferedOutputStream(fos, BUFFER_SIZE);

                        int count = 0;

                        // Copies at most BUFFER_SIZE bytes per read until read returns -1 at the
                        // end of the entry.
                        while (-1 != (count = in.read(data, 0, BUFFER_SIZE))) {
                            out.write(data, 0, count);
                        }

                        out.flush();
                    } finally {
                        // 关闭流
                        if (out != null) {
                            out.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                    }

                }
                // Reached only after every entry is written. Any exception from an entry,
                // including a rejected path, skips the rest and goes to onError, and entries
                // already written stay on disk.
                callback.onSuccess();
            } catch (Exception e) {
                LogUtil.logException(e);
                callback.onError(e);
            } finally {
                try {
                    LogUtil.warn(TAG, "解压缩完毕 unzipPath = " +unzippath);
                    if (zf != null) zf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs after both success and error, so the archive is always removed once a
                // non-empty zip has been attempted.
                try {
                    File f = new File(zipfile);
                    if (f.exists()) {
                        if (FileUtils.deleteFile(f)) {
                            LogUtil.debug(TAG, "delete file success");
                        } else {
                            LogUtil.debug(TAG, "delete file fail");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            LogUtil.warn(TAG, "压缩文件大小为0，删除zip文件");
            FileUtils.deleteFile(new File(zipfile));
            if (unzipDir.exists() && !unzipDir.equals(chechfile.getParentFile())) {
                LogUtil.warn(TAG, "删除已存在的对应目录");
                FileUtils.deleteFile(unzipDir);

            }
            // State 0 marks the zero-length case for the callback.
            callback.onFailure(0, "zip文件大小为0", new Exception("zip文件大小为0"));
        }
    }

    /**
     * 确认解压条目位于解压目录之内
     */
    private static void checkEntryPath(File unzipDir, File target) throws IOException {
        // The trailing separator stops sibling prefixes from matching: with base "/data/x/",
        // "/data/xy/f" is rejected. Canonical paths resolve "..", so an entry named "../f" lands
        // outside the base and also fails.
        String base = unzipDir.getCanonicalPath() + File.separator;
        if (!target.getCanonicalPath().startsWith(base)) {
            throw new IOException("UnzipUtil : illegal zip entry " + target.getPath());
        }
    }

    public interface UnzipCallback {
        void onSuccess();
        void onFailure(int failureState, String s, Exception e);
        void onError(Exception e);

    }
}
