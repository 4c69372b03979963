package com.ixraren.ottplayer.ad.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.URLUtil;

import com.ixraren.ottplayer.ad.AdPlugin;
import com.ixraren.ottplayer.ad.entity.VastAdInfo;
import com.ixraren.ottplayer.ad.listener.IAdMonitorListener;
import com.ixraren.protocols.utils.LogUtils;
import com.ixraren.protocols.utils.cloudytrace.CloudyTraceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;

public class AdUtils {

    public static final String TAG = AdUtils.class.getName();

    public static final int CONNECTION_TIMEOUT = 10000;
    public static final int READ_TIMEOUT = 15000;

    //最大缓冲空间
    public static final long AD_CHCHE_MAX_SIZE = 50 * 1024 * 1024;

    /** 广告物料存储目录. */
    public static String AD_PATH = DirectoryManager.AD_DIR;

    /** 启动广告文件名. */
    public static final String BOOT_ADVERT_MP4 = "boot_advert.mp4";


    // 320*480及以下分辨率
    public static final int RESOLUTION_320x480 = 320 * 480; // 153,600
    public static final long MAX_IMAGE_SIZE_PHONE_20K = 20 * 1024; // 20K
    // 960*540以下分辨率
    public static final int RESOLUTION_960x540 = 960 * 540; // 518,400
    public static final long MAX_IMAGE_SIZE_PHONE_60K = 60 * 1024; // 60K
    // 1280*720及以上分辨率
    public static final int RESOLUTION_1280x720 = 1280 * 720; // 921,600
    public static final long MAX_IMAGE_SIZE_PHONE_120K = 120 * 1024; // 120K


    /**
     * 使用默认key进行bip加密.
     *
     * @param input 加密字符串.
     */
    public static String bipEncode(String input) {
        return bipEncode(input, "YOUR_BIP_KEY");
    }


    /**
     * 清除广告的缓存文件夹，如果缓存大于50M.
     * @return 执行了删除后返回true，否则返回false.
     */
    public static boolean clearAdCache() {
        // 增加了缓存的最大空间限制，当缓存大小超过此空间，就删除。（后期需要增加更有效的管理方法）
        boolean isClearAdCache = false;
        File adFolder = new File(AD_PATH);
        if (adFolder.exists()) {
            long dirSize = 0;
            File[] adFiles = adFolder.listFiles();
            if (adFiles != null) {
                for (File adFile : adFiles) {
                    dirSize += adFile.length();
                }
            }
            if (dirSize > AD_CHCHE_MAX_SIZE) {
                delFilesIn(adFolder);
                isClearAdCache = true;
            }
        }
        return isClearAdCache;
    }

    /**
     * 与服务器视频相比较
     * @param url 服务器的视频路径
     * @return 视频是否下载完毕
     */
    public static boolean compareLocalAdFromRemote(String url, VastAdInfo adInfoForTrack) {
        if (url == null) {
            return false;
        }
        String adFilename = url.substring(url.lastIndexOf("/") + 1);
        LogUtils.e("AD_HTTP:", "compareLocalAdFromRemote  adFilename:" + adFilename);
        File ottCacheFile = new File(DirectoryManager.AD_DIR_CACHE + adFilename);

        boolean isFullDownload = false;
        if (ottCacheFile.exists() && isFullDownload(ottCacheFile, url)) {
            adInfoForTrack.localPath = Uri.fromFile(ottCacheFile).toString();
            LogUtils.e("AD_HTTP:", "Ott cache上存在广告" + adFilename);
            isFullDownload = true;
        } else {
            File ottCacheFile2 = new File(AD_PATH + adFilename);
            if (ottCacheFile2.exists()) {
                // 比较sd卡上视频广告的大小和下载源是否一致，不一致则删除该视频广告
                if (isFullDownload(ottCacheFile2, url)) {
                    adInfoForTrack.localPath = Uri.fromFile(ottCacheFile2).toString();
                    LogUtils.e("AD_HTTP:", "Ott data上存在广告" + adFilename);
                    isFullDownload = true;
                }
            } else {
                LogUtils.e("AD_HTTP:", "Ott data上不存在广告" + adFilename);
            }
        }
        return isFullDownload;
    }

    /**
     * 比较本地广告文件与服务器文件的大小，不一致时重新下载.
     */
    public static boolean compareLocalFileToRemote(String url, VastAdInfo adInfo) {
        if (url == null) {
            return false;
        }
        String adFilename = url.substring(url.lastIndexOf("/") + 1);
        LogUtils.e("AD_HTTP:", "compareLocalAdFromRemote  adFilename:" + adFilename);
        File ottCacheFile = new File(DirectoryManager.AD_DIR_CACHE + adFilename);

        boolean isFullDownload = false;
        if (ottCacheFile.exists()) {
            adInfo.localPath = Uri.fromFile(ottCacheFile).toString();
            return true;
        } else {
            File ottCacheFile2 = new File(AD_PATH + adFilename);
            if (ottCacheFile2.exists()) {
                LogUtils.e("AD_HTTP:", "Ott SD卡上存在广告,开始比较大小" + url);
                long sdcardAdLength = ottCacheFile2.length();

                HttpURLConnection conn = null;
                try {
                    try {
                        URL netUrl = new URL(url);
                        conn = CloudyTraceUtil.getConnection(netUrl);
                        long remoteAdLength = conn.getHeaderFieldInt("content-length", 0);
                        if (remoteAdLength == sdcardAdLength) {
                            LogUtils.e("AD_HTTP:", "OttAd 广告完全相同 remoteLength--localLength" + remoteAdLength + "---"
                                    + sdcardAdLength);
                            isFullDownload = true;
                            adInfo.localPath = Uri.fromFile(ottCacheFile2).toString();
                        } else {
                            runDownLoadAdFile(url);
                        }
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    LogUtils.e("AD_HTTP:", url, ex);
                    return false;
                }
            } else {
                LogUtils.e("AD_HTTP:", "Ott SD卡上不存在广告" + url);
            }
        }
        return isFullDownload;
    }

    /**
     * 根据存放图片的byte[]创建bitmap.
     * @param context context.
     * @param data 图片byte[].
     * @return 图片的bitmap.
     */
    public static Bitmap createBitmap(Context context, byte[] data) {
        int imgSize = data.length;
        int scaleSize = getSampleSize(imgSize, context);
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        while (true) {
            try {
                opts.inSampleSize = scaleSize;
                LogUtils.e("AD_HTTP:", "opts.inSampleSize=" + scaleSize);
                return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            } catch (OutOfMemoryError ex) {
                LogUtils.e("AD_HTTP:", ex.toString());
                System.gc();
                scaleSize += 1;
            }
        }
    }

    /**
     * 确保Ad文件夹存在（同名文件会被删除），并创建.nomedia文件.
     * @return 文件夹已存在时返回true，否则返回.nomedia文件是否创建成功.
     */
    public static boolean createNewAdFolder() {
        File file = new File(AD_PATH);
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
                file.mkdirs();
                return createNoMediaFile(AD_PATH);
            } else {
                createNoMediaFile(AD_PATH);
            }
            return true;
        } else {
            file.mkdirs();
            return createNoMediaFile(AD_PATH);
        }
    }

    /**
     * 创建路径的noMedia文件.
     *
     * @param filepath create file's path.
     * @return true if create file successful, false otherwise.
     */
    public static boolean createNoMediaFile(String filepath) {
        File nomedia = new File(filepath + ".nomedia");
        if (!nomedia.exists()) {
            try {
                LogUtils.e("AD_HTTP:", "nomedia文件创建成功");
                return nomedia.createNewFile();
            } catch (IOException e) {
                LogUtils.e("AD_HTTP:", e.toString());
            }
            LogUtils.e("AD_HTTP:", "nomedia文件创建失败");
            return false;
        } else {
            LogUtils.e("AD_HTTP:", ".nomedia文件存在");
            return true;
        }
    }

    /**
     * 删除 目录下的文件.
     * @param dir the file directory.
     */
    public static void delFilesIn(File dir) {
        if (dir.exists()) {
            String[] fileName = dir.list();
            if (fileName != null && fileName.length > 0) {
                for (String f : fileName) {
                    File file = new File(dir, f);
                    file.delete();
                }
            }
        }
    }

    /**
     * 下载该地址的文件.
     * @param address 下载文件的url地址.
     */
    public static boolean downLoadFile(String address) {
        InputStream in = null;
        FileOutputStream out = null;
        boolean isDownloadSuccessful = false;
        String filePath = replaceHost(address);
        LogUtils.e("AD_HTTP:", "Ott SDCARD 存在 下载文件:" + filePath);
        if (URLUtil.isValidUrl(filePath)) {
            try {
                HttpURLConnection conn = CloudyTraceUtil.getConnection(new URL(filePath));
                conn.setDoInput(true);
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(15 * 1000);
                conn.connect();
                in = conn.getInputStream();

                byte[] buffer = new byte[1024];
                int size = 0;
                boolean isSdcardExist = createNewAdFolder();
                String adFileName = filePath.substring(filePath.lastIndexOf("/") + 1);

                if (isSdcardExist) {
                    File file = new File(AD_PATH + adFileName);
                    file.createNewFile();
                    out = new FileOutputStream(file);
                } else {
                    LogUtils.e("AD_HTTP:", "Ott 创建广告文件夹失败" + filePath);
                    return false;
                }
                while ((size = in.read(buffer)) != -1) {
                    if (isSdcardExist) {
                        out.write(buffer, 0, size);
                    }
                }
                if (isSdcardExist) {
                    out.flush();
                }
                LogUtils.e("AD_HTTP:", "Ott 广告文件下载成功" + filePath);
                isDownloadSuccessful = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                LogUtils.e("AD_HTTP:", "Ott 下载广告失败: error=" + ex.toString() + ", url=" + filePath);
                String adFileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                removeAdFile(adFileName);
            } finally {
                if(in != null) {
                    try {
                        in.close();
                    }catch (IOException e) {
                        LogUtils.e("AD_HTTP:", TAG, e);
                    }
                }
                if(out != null) {
                    try {
                        out.close();
                    }catch (IOException e) {
                        LogUtils.e("AD_HTTP:", TAG, e);
                    }
                }
            }
        } else {
            LogUtils.e("AD_HTTP:", "Ott 文件名不合法" + filePath);
        }
        return isDownloadSuccessful;
    }

    /**
     * 下载该地址的文件.
     * @param url 下载文件的url地址.
     * @param adType 广告位类型.
     */
    public static long downloadFile(String url, long adType) {
        long adSize = -1;
        InputStream in = null;
        FileOutputStream out = null;
        String filePath = replaceHost(url);
        LogUtils.e("AD_HTTP:", "Ott SDCARD 存在, 下载文件:" + filePath);
        if (URLUtil.isValidUrl(filePath)) {
            try {
                boolean isSdcardExist = true;
                if ("500074".equals(adType + "")) {
                    String folderPath = "/data/data/" + AdPlugin.appContext.getPackageName() + "/advert/";
                    File file = new File(folderPath);
                    isSdcardExist = (isSdcardExist && file.exists()) || file.mkdirs();
                    delFilesIn(file);
                    String adFileName = BOOT_ADVERT_MP4;
                    if(isSdcardExist) {
                        File adFile = new File(file, adFileName);
                        if(!adFile.exists()) {
                            adFile.createNewFile();
                            out = new FileOutputStream(adFile);
                        } else {
                            LogUtils.i("AD_HTTP:", "downloadFile: file already exits, size : " + adFile.length());
                            return 0;
                        }
                    }
                } else if ("500078".equals(adType + "")) {
                    String folderPath = "/data/data/" + AdPlugin.appContext.getPackageName() + "/shutdown/";
                    File file = new File(folderPath);
                    isSdcardExist = (isSdcardExist && file.exists()) || file.mkdirs();

                    String adFileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    delFilesIn(file);
                    if(isSdcardExist) {
                        File adFile = new File(file, adFileName);
                        if (!adFile.exists()) {
                            adFile.createNewFile();
                            out = new FileOutputStream(adFile);
                        } else {
                            LogUtils.i("AD_HTTP:", "downloadFile: file already exits, size : " + adFile.length());
                            return 0;
                        }
                    }
                } else {
                    File file = new File(DirectoryManager.AD_DIR_CACHE);
                    isSdcardExist = (isSdcardExist && file.exists()) || file.mkdirs();

                    String adFileName = filePath.substring(filePath.lastIndexOf("/") + 1);

                    if(isSdcardExist) {
                        File adFile = new File(file, adFileName);
                        if (!adFile.exists()) {
                            adFile.createNewFile();
                            out = new FileOutputStream(adFile);
                        } else {
                            LogUtils.i("AD_HTTP:", "downloadFile: file already exits, size : " + adFile.length());
                            return 0;
                        }
                    }
                }

                if (!isSdcardExist) {
                    LogUtils.e("AD_HTTP:", "Ott 创建广告文件夹失败" + filePath);
                    return -1;
                }

                byte[] buffer = new byte[1024];
                int size = 0;
                HttpURLConnection conn = CloudyTraceUtil.getConnection(new URL(filePath));
                conn.setDoInput(true);
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(15 * 1000);
                conn.connect();
                in = conn.getInputStream();
                int adLength = conn.getContentLength();

                while ((size = in.read(buffer)) != -1) {
                    if (isSdcardExist) {
                        out.write(buffer, 0, size);
                    }
                }

                if (isSdcardExist) {
                    out.flush();
                }
                LogUtils.e("AD_HTTP:", "Ott 广告文件下载成功" + filePath);
                adSize = adLength;
            } catch (Exception ex) {
                ex.printStackTrace();
                LogUtils.e("AD_HTTP:", "Ott 下载广告失败: error=" + ex.toString() + ", url=" + filePath);

                String fileNameString = filePath.substring(filePath.lastIndexOf("/") + 1);
                File cacheFile = new File(DirectoryManager.AD_DIR_CACHE + fileNameString);
                if(cacheFile.exists()) {
                    cacheFile.delete();
                }
            } finally {
                if(in != null) {
                    try {
                        in.close();
                    }catch (IOException e) {
                        LogUtils.e("AD_HTTP:", TAG, e);
                    }
                }
                if(out != null) {
                    try {
                        out.close();
                    }catch (IOException e) {
                        LogUtils.e("AD_HTTP:", e.toString());
                    }
                }
            }
        } else {
            LogUtils.e("AD_HTTP:", "Ott 文件名不合法" + filePath);
        }
        return adSize;
    }

    /**
     * 得到广告 在sdcard中的路径.
     * @param url 广告的url.
     * @return 广告文件的路径.
     */
    public static String getAdPathInSdcardByUrl(String url) {
        LogUtils.e("AD_HTTP:", "获取文件在sdcard中的路径");
        String adFilename = getFileNameByUrl(url);
        File cacheFile = new File(AD_PATH + "/" + adFilename);
        LogUtils.e("AD_HTTP:", cacheFile.getPath());
        if (cacheFile.exists()) {
            return cacheFile.getPath();
        }
        return null;
    }

    /**
     * @param pre 文件名
     * @return 文件名对应的URI.
     */
    public static Uri getAdUri(String pre) {
        String fileName = AdUtils.AD_PATH + pre;
        if (!(new File(fileName)).exists())
            return null;
        return Uri.parse("file://" + fileName);
    }

    /**
     * 根据文件名获得其路径.
     * @param pre 文件名.
     * @return 文件路径.
     */
    public static String getAdUriStr(String pre) {
        String fileName = AdUtils.AD_PATH + pre;
        if (!(new File(fileName)).exists())
            return null;
        return "file://" + fileName;

    }

    /**
     * 得到path中文件名.
     * @param path the whole path.
     * @return path中的文件名.
     */
    public static String getFileNameByUrl(String path) {
        if (path != null && URLUtil.isValidUrl(path.trim())) {
            path = path.trim();
            return path.substring(path.lastIndexOf("/") + 1);
        } else {
            return null;
        }
    }

    /**
     * 根据路径与文件名，得到文件的对象.
     *
     * @param path path.
     * @param filename name.
     * @return the file object.
     */
    public static File getFilePath(String path, String filename) {
        File ret = null;

        makeRootDirectory(path);
        try {
            ret = new File(path + filename);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    /**
     * 获得手机图片的最大容量.
     *
     * @param context context.
     * @return 根据不同分辨率返回不同最大容量.
     */
    public static long getMaxSize(Context context) {
        int resolution = getPhoneResolution(context);
        if (resolution <= RESOLUTION_320x480) {
            return MAX_IMAGE_SIZE_PHONE_20K;
        } else if (resolution <= RESOLUTION_960x540) {
            return MAX_IMAGE_SIZE_PHONE_60K;
        } else {
            return MAX_IMAGE_SIZE_PHONE_120K;
        }
    }

    /**
     * 得到手机的屏幕分辨率.
     *
     * @param context context
     * @return the width*height.
     */
    public static int getPhoneResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        return width * height;
    }

    /**
     * 根据文件路径，获得文件后缀.
     *
     * @param path 路径.
     * @return 文件后缀.
     */
    public static String getPostfixByUrl(String path) {
        return path.substring(path.lastIndexOf(".") + 1, path.length());
    }

    /**
     * 图片的缩放方法.
     *
     * @param imgSize the length of img.
     * @param context context.
     * @return 图片的缩放范围.
     */
    public static int getSampleSize(long imgSize, Context context) {
        int scaleSize = 1;
        long maxSize = getMaxSize(context);
        while (true) {
            if (scaleSize * scaleSize * maxSize >= imgSize) {
                break;
            } else {
                scaleSize++;
            }
        }
        return scaleSize;
    }

    /**
     * 比较本地广告文件与服务器文件的大小，判断是否下载完整.
     *
     * @param file 广告文件.
     * @param adUrl  广告文件的下载url.
     * @return 大小一致返回true，否则返回false.
     */
    public static boolean isFullDownload(File file, String adUrl) {
        boolean completeD = false;
        HttpURLConnection urlConnection = null;
        try {
            long localLength = file.length();
            try {
                URL url = new URL(adUrl);
                urlConnection = CloudyTraceUtil.getConnection(url);
                urlConnection.setConnectTimeout(8000);
                urlConnection.setReadTimeout(20000);
                long remoteLength = urlConnection.getHeaderFieldInt("content-length", 0);
                if (remoteLength == localLength) {
                    LogUtils.e("AD_HTTP:", "广告完全相同 remoteLength--localLength" + remoteLength + "---" + localLength);
                    completeD = true;
                } else {
                    file.delete();
                    LogUtils.e("AD_HTTP:", "广告未下载完全 remoteLength--localLength" + remoteLength + "---" + localLength);
                }
            } finally {
                urlConnection.disconnect();
            }
        } catch (Exception ex) {
            LogUtils.error(adUrl, ex);
            return false;
        }
        return completeD;
    }

    /**
     * 判断是否所得的广告资源是图片.
     *
     * @param mimeType mimeType.
     * @return true则表示资源为图片格式,false otherwise.
     */
    public static boolean isImgAd(String mimeType) {
        boolean isAd = false;
        if (TextUtils.isEmpty(mimeType)) {
            return false;
        }
        if ("image/jpeg".equalsIgnoreCase(mimeType) || "image/png".equalsIgnoreCase(mimeType)) {
            isAd = true;
        }
        return isAd;
    }

    /**
     * 判断是否为有效的HTML URL.
     */
    public static boolean isValidHtmlUrl(String path) {
        boolean isHtmlUrl = false;
        if (path != null && URLUtil.isValidUrl(path.trim())) {
            path = path.trim();
            String postfix = getPostfixByUrl(path);
            String[] fmt = {
                "html"
            };
            if (postfix != null) {
                for (int i = 0; i <= 0; i++) {
                    if (postfix.equalsIgnoreCase(fmt[0])) {
                        isHtmlUrl = true;
                        break;
                    }
                }
            }
        }
        return isHtmlUrl;
    }

    /**
     * 判断是否为有效的IMG URL.
     */
    public static boolean isValidImgUrl(String path) {
        boolean isImgUrl = false;
        if (path != null && URLUtil.isValidUrl(path.trim())) {
            path = path.trim();
            String postfix = getPostfixByUrl(path);
            String[] fmt = {
                "jpg", "png", "jpeg"
            };
            if (postfix != null) {
                for (int i = 0; i < fmt.length; i++) {
                    if (postfix.equalsIgnoreCase(fmt[i])) {
                        isImgUrl = true;
                        break;
                    }
                }
            }
        }
        return isImgUrl;
    }

    /**
     * 判断文件是否是视频格式，获得AD地址后的校验.
     *
     * @param path 地址.
     * @return true if url is a video format, otherwise false.
     */
    public static boolean isValidMp4File(String path) {
        boolean isMp4Url = false;
        if (path != null && URLUtil.isValidUrl(path.trim())) {
            path = path.trim();
            String postfix = getPostfixByUrl(path);
            String[] fmt = {
                "mp4", "3gp", "flv", "m3u8"
            };
            if (postfix != null) {
                for (int i = 0; i < fmt.length; i++) {
                    if (postfix.equalsIgnoreCase(fmt[i])) {
                        isMp4Url = true;
                        break;
                    }
                }
            }
        }
        return isMp4Url;
    }

    /**
     * 判断所得广告的资源格式是否视频格式.
     *
     * @param mimeType mimeType.
     * @return true则表示资源为视频格式,否则false.
     */
    public static boolean isVideoAd(String mimeType) {
        boolean isAd = false;
        if (TextUtils.isEmpty(mimeType)) {
            return false;
        }
        if ("video/3gpp".equalsIgnoreCase(mimeType) || "video/x-flv".equalsIgnoreCase(mimeType)
                || "video/mp4".equalsIgnoreCase(mimeType) || "application/x-mpegurl".equalsIgnoreCase(mimeType)) {
            isAd = true;
        }
        return isAd;
    }

    /**
     * 下载网络图片并生成bitmap，同时保存到AD_PATH；只要出错了，就将文件删除，不进行其它处理.
     *
     * @param context context.
     * @param address 图片的下载地址.
     * @return 图片的bitmap，失败返回null.
     */
    public static Bitmap loadImgFile(Context context, String address) {
        final String imgUrl = replaceHost(address);
        LogUtils.e("AD_HTTP:", "Ott 获取网络图片" + imgUrl);
        Bitmap adImg = null;
        InputStream in = null;
        FileOutputStream out = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (URLUtil.isValidUrl(imgUrl)) {
            try {
                HttpURLConnection conn = CloudyTraceUtil.getConnection(new URL(imgUrl));
                conn.setDoInput(true);
                conn.setConnectTimeout(CONNECTION_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                conn.connect();
                long contentLength = 0;
                try {
                    contentLength = Long.parseLong(conn.getHeaderField("Content-Length"));
                } catch (NumberFormatException e) {
                    LogUtils.e("AD_HTTP:", "ad debug: invalid content length " + conn.getHeaderField("Content-Length"));
                }
                in = conn.getInputStream();

                byte[] buffer = new byte[1024];
                int size = 0;
                long totalLen = 0;

                boolean isSdcardExist = createNewAdFolder();
                String adFileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
                if (isSdcardExist) {
                    File file = new File(AD_PATH + adFileName);
                    file.createNewFile();
                    out = new FileOutputStream(file);
                }

                while ((size = in.read(buffer)) != -1) {
                    bos.write(buffer, 0, size);
                    if(out != null && isSdcardExist) {
                        totalLen += size;
                        out.write(buffer, 0, size);
                    }
                }
                if(contentLength != 0 && contentLength != totalLen)  {
                    LogUtils.e("AD_HTTP:",
                            "contentLength error: contentLength=" + contentLength + ", totalLen=" + totalLen);
                }
                if(totalLen == 0) {
                    LogUtils.e("AD_HTTP:", "totalLen == 0");
                }
                if(out != null && isSdcardExist) {
                    out.flush();
                }
                adImg = createBitmap(context, bos.toByteArray());
                LogUtils.e("AD_HTTP:", "Ott 获取图片成功" + imgUrl);
            } catch (ConnectTimeoutException ctoe) {
                LogUtils.e("AD_HTTP:", "Ott 获取图片失败" + imgUrl);
                LogUtils.e("AD_HTTP:", "AdMaterialTimeoutException");
                removeAdFile(getFileNameByUrl(imgUrl));
                LogUtils.e("AD_HTTP:", ctoe.toString());
            } catch (SocketTimeoutException ste) {
                LogUtils.e("AD_HTTP:", "Ott 获取图片失败" + imgUrl);
                LogUtils.e("AD_HTTP:", "AdMaterialTimeoutException");
                removeAdFile(getFileNameByUrl(imgUrl));
                LogUtils.e("AD_HTTP:", ste.toString());
            } catch (Exception ex) {
                LogUtils.e("AD_HTTP:", "Ott 获取图片失败" + imgUrl);
                LogUtils.e("AD_HTTP:", "AdMaterialException");
                removeAdFile(getFileNameByUrl(imgUrl));
                LogUtils.e("AD_HTTP:", ex.toString());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        LogUtils.e("AD_HTTP:", e.toString());
                    }
                }

                try {
                    bos.close();
                } catch (IOException e) {
                    LogUtils.e("AD_HTTP:", e.toString());
                }

                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        LogUtils.e("AD_HTTP:", e.toString());
                    }
                }
            }
        } else {
            LogUtils.e("AD_HTTP:", "AdMaterialException");
            adImg = null;
        }

        return adImg;

    }

    /**
     * 在广告缓存目录或AD_PATH中读取图片.
     *
     * @param context context.
     * @param imgUrl  图片下载的url地址.
     * @return the bitmap in AD_PATH.
     */
    public static Bitmap loadImgFromSdcard(Context context, String imgUrl) {
        createNoMediaFile(AD_PATH);
        LogUtils.e("AD_HTTP:", "Ott 获取本地图片" + imgUrl);
        String fileName = getFileNameByUrl(imgUrl);
        if (fileName == null) {
            LogUtils.e("AD_HTTP:", "Ott 文件名为空,文件不存在" + imgUrl);
            return null;
        }
        File cacheFile = new File(DirectoryManager.AD_DIR_CACHE + "/" + fileName);
        if (cacheFile.exists()) {
            LogUtils.e("AD_HTTP:", "Ott 文件存在" + imgUrl);
            return createBitmap(context, DirectoryManager.AD_DIR_CACHE + "/" + fileName, cacheFile.length());
        }
        File file = new File(AD_PATH + "/" + fileName);
        if (file.exists()) {
            LogUtils.e("AD_HTTP:", "Ott 文件存在" + imgUrl);
            return createBitmap(context, AD_PATH + "/" + fileName, file.length());
        }
        LogUtils.e("AD_HTTP:", "广告文件不存在" + imgUrl);
        return null;
    }

    /**
     * 创建指定路径的文件夹.
     *
     * @param path the url.
     */
    public static void makeRootDirectory(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception ex) {
            // just handle exception here
        }
    }

    /**
     * 删除AD_PATH下的广告文件，一旦发生异常，文件及时删除，防止残留无效的广告资源.
     *
     * @param fileName file.
     */
    public static void removeAdFile(String fileName) {
        LogUtils.d("AD_HTTP:", "Ott removeFile " + fileName);
        File adFile = new File(AD_PATH + fileName);
        if (adFile.exists()) {
            adFile.delete();
        }
    }

    /**
     * @return AD_PATH不存在或删除成功时返回true.
     */
    public static boolean removeAdFileInSdcard() {
        String path = AD_PATH;
        File adFile = new File(path);
        if (adFile.exists()) {
            return adFile.delete();
        }
        return true;
    }

    public static void removeAdFolder() {
        File file = new File(AD_PATH);
        if (file.exists()) {
            LogUtils.e("AD_HTTP:", "Ott removeAdFolder 文件夹已经存在,开始清空");
            if (file.isFile()) {
                file.delete();
                return;
            }
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                    LogUtils.e("AD_HTTP:", files[i].getName() + "被删除");
                }
                file.delete();
            }
        }
    }

    /**
     * 新开线程处理文件下载，免得长时间的文件未下载完，阻塞主进程.
     *
     * @param adUrl url.
     */
    public static void runDownLoadAdFile(String adUrl) {
        final String strAdUrl = adUrl;
        Runnable methodCaller = new Runnable() {
            @Override
            public void run() {
                downLoadFile(strAdUrl);
            }
        };
        ThreadPool.add(methodCaller);
    }

    /**
     * 在后台线程中读取或下载图片，并通知监听者.
     *
     * @param imgUrl 图片的下载地址.
     */
    public static void runDownloadImageFile(final Context context, final String imgUrl, final IAdMonitorListener l) {
        Runnable methodCaller = new Runnable() {
            public void run() {
                if (l != null) {
                    l.notifyMainVideo(imgUrl, false, -1);
                }
                Bitmap bitmapTv = null;
                if (imgUrl == null) {
                    return;
                }

                String adFilename = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
                File ottCacheFile = new File(DirectoryManager.AD_DIR_CACHE + adFilename);
                boolean isLocalExist = ottCacheFile.exists();
                boolean isNeedRemoveTempFile = false;
                if (ottCacheFile.exists()) {
                    bitmapTv = createBitmap(context, DirectoryManager.AD_DIR_CACHE + adFilename, ottCacheFile.length());
                } else {
                    File ottCacheFile2 = new File(AD_PATH + adFilename);
                    if (ottCacheFile2.exists()) {
                        LogUtils.e("AD_HTTP:", "Ott data上存在图片广告,创建图片文件" + imgUrl);
                        bitmapTv = createBitmap(context, AD_PATH + adFilename, ottCacheFile2.length());
                    } else {
                        LogUtils.e("AD_HTTP:", "Ott data上不存在图片广告" + imgUrl);
                        isNeedRemoveTempFile = true;
                        bitmapTv = loadImgFile(context, imgUrl);
                    }
                }

                if (l != null) {
                    Bitmap bitmap = null;
                    if(bitmapTv != null) {
                        bitmap = BitmapUtil.compressImage(bitmapTv);
                        bitmapTv.recycle();
                        bitmapTv = null;
                    }
                    l.notifyMainImage(imgUrl, bitmap);
                }
                
                if(isNeedRemoveTempFile && !isLocalExist) {
                    removeAdFile(adFilename);
                }
            }
        };

        ThreadPool.add(methodCaller);
    }

    /**
     * bip加密方式：逐字符与key相加后按base64方式编码.
     *
     * @param input 加密字符串.
     * @param key the encode key.
     * @return 加密后的字符串.
     */
    public static String bipEncode(String input, String key) {
        if (input != null && key != null) {
            int inputLength = input.length();
            int keyLength = key.length();
            String mixed = "";
            for (int i = 0; i < inputLength; i++) {
                mixed = mixed + (char) (key.charAt(i % keyLength) + input.charAt(i));
            }

            if (!mixed.matches("[\u0000-\u00ff]*")) {
                return null;
            }

            String table = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
            StringBuilder result = new StringBuilder();
            int pos = 0;
            int mod = 0;
            char prev = 0;
            while (pos < mixed.length()) {
                char current = mixed.charAt(pos);
                pos++;
                mod = pos % 3;
                if (mod == 1) {
                    result.append(table.charAt(current >> 2));
                } else if (mod == 2) {
                    result.append(table.charAt((prev & 3) << 4 | current >> 4));
                } else {
                    result.append(table.charAt((prev & 0xf) << 2 | current >> 6));
                    result.append(table.charAt(current & 0x3f));
                }
                prev = current;
            }

            // 补齐剩余位并追加填充符
            if (mod == 1) {
                result.append(table.charAt((prev & 3) << 4));
                result.append("==");
            } else if (mod == 2) {
                result.append(table.charAt((prev & 0xf) << 2));
                result.append("=");
            }
            return result.toString();
        }
        return null;
    }


    /**
     * 图片的缩放方法.
     * @param path path.
     * @param imgSize imgSize.
     * @return 图片.
     */
    public static Bitmap createBitmap(Context context, final String path, final long imgSize) {
        int scaleSize = 1;
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        while (true) {
            try {
                opts.inSampleSize = scaleSize;
                LogUtils.e("AD_HTTP:", "opts.inSampleSize=" + scaleSize);
                return BitmapFactory.decodeFile(path, opts);
            } catch (OutOfMemoryError ex) {
                LogUtils.e("AD_HTTP:", ex.toString());
                System.gc();
                scaleSize += 1;
            }
        }
    }

    /**
     * 针对本地或是网络广告，不重新获取广告而存在.
     * @param url 广告的url.
     * @return 本地存在广告时返回true.
     */
    public static boolean compareLocalFileToRemote(String url) {
        if (url == null) {
            return false;
        }
        String adFilename = url.substring(url.lastIndexOf("/") + 1);
        LogUtils.e("AD--", "compareLocalAdFromRemote  adFilename:" + adFilename);
        File ottPptvFile = new File(AD_PATH + adFilename);
        if (ottPptvFile.exists()) {
            LogUtils.e("AD--", "Ott SD卡上存在广告,开始比较大小" + url);
            // 如果本地有广告，就以本地为主
            LogUtils.e("AD--", "跳过比较大小");
            return true;
        } else {
            LogUtils.e("AD--", "Ott SD卡上不存在广告" + url);
            return false;
        }
    }

    /**
     * 下载该地址的文件到AD_PATH.
     *
     * @param filePath 下载文件的url地址.
     * @param adFileName 保存的文件名.
     */
    public static void downLoadFile(String filePath, String adFileName) {
        downLoadFile(filePath, AD_PATH, adFileName);
    }

    /**
     * 下载该地址的文件.
     *
     * @param filePath 下载文件的url地址.
     */
    public static void downLoadFile(String filePath, String adPath, String adFileName) {
        LogUtils.e("AD_HTTP:", "Ott 下载文件:" + filePath);
        if (URLUtil.isValidUrl(filePath)) {
            InputStream in = null;
            FileOutputStream out = null;

            try {
                HttpURLConnection conn = CloudyTraceUtil.getConnection(new URL(filePath));
                conn.setDoInput(true);
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(15 * 1000);
                conn.connect();
                in = conn.getInputStream();

                byte[] buffer = new byte[1024];
                int size = 0;
                boolean isSdcardExist = createNewAdFolder();

                if (isSdcardExist) {
                    File file = new File(adPath + adFileName);
                    file.createNewFile();
                    out = new FileOutputStream(file);
                } else {
                    LogUtils.e("AD_HTTP:", "devuser 创建广告文件夹失败");
                    return;
                }
                while ((size = in.read(buffer)) != -1) {
                    if (isSdcardExist) {
                        out.write(buffer, 0, size);
                    }
                }

                if (isSdcardExist) {
                    out.flush();
                }
                LogUtils.e("AD_HTTP:", "devuser 广告文件下载成功" + filePath);
            } catch (Exception ex) {
                removeAdFile(adFileName);
                LogUtils.e("AD_HTTP:", filePath, ex);
            } finally {
                if(in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        LogUtils.e("AD_HTTP:", e.toString());
                    }
                }
                if(out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        LogUtils.e("AD_HTTP:", e.toString());
                    }
                }
            }
        } else {
            LogUtils.e("AD_HTTP:", "文件名不合法");
        }
    }

    public static String replaceHost(String filePath) {
        return filePath;
    }

}
