/*
 * Downloads one ad material file and, when there is one, its cover image into the internal ad
 * resource directory, then reports one outcome to a DownloadCallback. The constructor checks what
 * is already on disk and builds a Downloader only for the files that may be needed. start then
 * either reports success at once or starts the material download. Downloader events come back
 * through the listener methods: onDownloadInit checks size and free space before downloading, and
 * onDownloadEnd verifies the MD5 and then moves on from the material to the cover. The finished
 * flag is set before every onSuccess, onError or onFailure call.
 */
package com.ralrebex.sdk.ad.download;

import android.content.Context;
import android.text.TextUtils;

import com.ralrebex.sdk.ad.api.AdApi;
import com.ralrebex.sdk.ad.log.LogUtil;
import com.ralrebex.sdk.ad.log.Md5Util;
import com.ralrebex.sdk.ad.model.AdMaterial;

import java.io.File;

/**
 * 广告素材及封面图的下载任务
 */

class DownloadTask2 implements Downloader.DownloadListener2 {

    private static final String TAG = DownloadTask2.class.getSimpleName();
    /**
     * Set to true right before each terminal callback, so isFinished already returns true inside
     * the listener.
     */
    private boolean finished = false;
    private DownloadCallback listener;
    private Context context;

    private String url = "";
    private String coverUrl = "";
    private Downloader downloader = null;
    private Downloader coverDownloader = null;
    private AdMaterial adInfo;
    /**
     * Cleared when the constructor finds nothing left to fetch; start uses it to report success
     * rather than an error when no downloader was built.
     */
    private boolean valid = true;

    /**
     * @param threads  创建和配置下载的线程数
     */
    DownloadTask2(Context context, AdMaterial adMaterial,
                  DownloadCallback listener, int threads) {
        LogUtil.warn(TAG, "NEW DOWNLOAD");
        if (null == listener) {
            throw new NullPointerException("listener不能为空");
        }
        this.context = context;
        this.adInfo = adMaterial;

        // Clamps threads into 1..DEFAULT_THREADS; because DEFAULT_THREADS is 1, any value, for
        // example 0 or 4, becomes 1.
        if (threads <= 0) {
            threads = StorageUtils.DEFAULT_THREADS;
        } else {
            threads = threads > StorageUtils.DEFAULT_THREADS ?
                    StorageUtils.DEFAULT_THREADS : threads;
        }

        if (TextUtils.isEmpty(adMaterial.coverUrl)) {
            coverUrl = "";
        } else {
            coverUrl = adMaterial.coverUrl;
        }

        url = adMaterial.url;

        this.listener = listener;
        LogUtil.warn(TAG, adMaterial.toString());

        // Files on disk are keyed by MD5. If both files are present, or the material is present
        // and there is no cover URL, valid is cleared and no downloaders are built. If the
        // material is present and a cover URL remains, both downloaders are built. If the material
        // is missing but the cover is present, coverUrl is cleared so only the material downloader
        // is built.
        if (FileUtils.isFileExist(adMaterial.md5)) {
            LogUtil.warn(TAG, adMaterial.md5 + " is exist");

            //原图已存在
            if (FileUtils.isFileExist(adMaterial.coverMd5)) {
                LogUtil.warn(TAG, adMaterial.coverMd5 + " is exist");
                //封面图已存在
                valid = false;
                return;
            } else {
                if (TextUtils.isEmpty(coverUrl)) {
                    LogUtil.warn(TAG, coverUrl + " is empty");
                    //原图已存在，同时也没有封面图下载
                    valid = false;
                    return;
                }
                LogUtil.warn(TAG, coverUrl + " is not empty");
                // Only the cover is missing: start finds the material on disk and the cover
                // downloader fetches the cover.
            }
        } else {
            LogUtil.warn(TAG, adMaterial.md5 + " is not exist");
            if (FileUtils.isFileExist(adMaterial.coverMd5)) {
                LogUtil.warn(TAG, adMaterial.coverMd5 + " is exist");
                //原图不存在，封面图已存在
                coverUrl = "";
            }
        }

        String directory = StorageUtils.getAdResourceDir(context);
        //原图下载类
        LogUtil.warn(TAG, "materialDownloadUtil");
        // The saved name is the material MD5 plus the URL's extension, for example md5 "ab12" and
        // ".../clip.mp4" give "ab12.mp4"; onDownloadEnd rebuilds this same name to check the file.
        downloader = new Downloader(
                threads,
                directory,
                adMaterial.md5 + StorageUtils.getFileExtension(adMaterial.url),
                url, context);
        downloader.setListener(DownloadTask2.this);

        //封面图下载
        if (!TextUtils.isEmpty(coverUrl)) {
            LogUtil.warn(TAG, "coverDownloadUtil");
            coverDownloader = new Downloader(
                    threads,
                    directory,
                    adMaterial.coverMd5 + StorageUtils.getFileExtension(adMaterial.coverUrl),
                    coverUrl, context);
            coverDownloader.setListener(DownloadTask2.this);
        }
    }

    DownloadTask2(Context context, AdMaterial adMaterial,
                  DownloadCallback listener) {
        this(context, adMaterial, listener, StorageUtils.DEFAULT_THREADS);
    }

    /**
     * @return true:完成 false:未完成
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * 设置是否完成状态
     */
    private void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * @return 当前的回调接口
     */
    public DownloadCallback getListener() {
        return listener;
    }

    /**
     * 设置当前的回调接口
     */
    public void setListener(DownloadCallback listener) {
        this.listener = listener;
    }

    /**
     * @return 当前上下文
     */
    public Context getContext() {
        return context;
    }

    /**
     * 设置当前上下文
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * @return 下载地址
     */
    public String getUrl() {
        return url;
    }

    /**
     * 设置下载地址
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return 封面下载地址
     */
    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * 设置封面下载地址
     */
    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * 开始下载
     */
    public void start() {
        LogUtil.warn(TAG, "original url [" + url + "] start");

        // 22: 资源已存在
        if (FileUtils.checkResource(context, adInfo, adInfo.url, adInfo.md5) == FileUtils.RESOURCE_EXIST) {
            if (TextUtils.isEmpty(coverUrl)) {
                LogUtil.warn(TAG, "coverUrl is empty return success");
                setFinished(true);

                listener.onSuccess(url);
            } else {
                LogUtil.warn(TAG, "coverUrl is not empty download coverurl");
                downloadCover();
            }
        } else {
            if (null == downloader) {
                if (!valid) {
                    setFinished(true);
                    listener.onSuccess(adInfo.url);
                } else {
                    setFinished(true);
                    listener.onError(adInfo.url, new Exception("materialDownloadUtil == null"));
                }
            } else {
                downloader.start();
            }

        }
    }

    /**
     * Ends the task with success when there is no cover downloader or the cover is already
     * present; otherwise the cover result arrives later through onDownloadEnd or onDownloadError.
     */
    private void downloadCover() {
        if (null == coverDownloader) {
            LogUtil.warn(TAG, "no cover need download");
            setFinished(true);

            listener.onSuccess(adInfo.url);
        } else {
            LogUtil.warn(TAG, "triggerOff url [" + coverUrl + "] start");

            // 22: 资源已存在
            if (FileUtils.checkResource(context, adInfo, adInfo.coverUrl, adInfo.coverMd5) == FileUtils.RESOURCE_EXIST) {
                LogUtil.warn(TAG, "cover is EXIST");
                setFinished(true);

                listener.onSuccess(adInfo.url);
            } else {
                LogUtil.warn(TAG, "cover is not EXIST, download");
                coverDownloader.start();
            }
        }
    }

    /**
     * 暂停下载
     */
    public void pause() {
        // Only downloaders currently in the Downloading state are paused; downloaders in other
        // states are left alone.
        if (null != downloader &&
                downloader.getStatus() == DownloadState.Status.Downloading) {
            downloader.pause();
        }

        if (null != coverDownloader &&
                coverDownloader.getStatus() == DownloadState.Status.Downloading) {
            coverDownloader.pause();
        }
    }

    /**
     * 取消下载
     */
    public void cancel() {
        // Cancelling neither marks the task finished nor calls the listener.
        if (null != downloader) {
            downloader.cancel();
        }
        if (null != coverDownloader) {
            coverDownloader.cancel();
        }
    }

    /**
     * 初始化下载，检查文件的大小和剩余存储空间
     */
    @Override
    public void onDownloadInit(Downloader downloader, String fileName, int fileSize) {
        LogUtil.warn(TAG, "downloadInit: " + fileName + ", " + fileSize);
        // The downloader parameter shadows the field, so these checks and the final download call
        // apply to whichever download reported its size, material or cover.
        if (fileSize <= 0) {
            downloader.cancel();
            setFinished(true);

            listener.onFailure(adInfo, StorageUtils.ERROR_EMPTY_FILE, "文件大小为0",
                    new Exception("文件大小为0"));
        } else {
            LogUtil.warn(TAG, "storageAvailableSize = "
                    + StorageUtils.getAvailableStorage(context));
            LogUtil.warn(TAG, "storageSize = "
                    + StorageUtils.getTotalStorage(context));
            // The file plus MIN_FREE_SPACE must stay strictly below the free bytes. A 5 MB file
            // needs 105 MB: with 104 MB free it fails with ERROR_NO_SPACE, and with 106 MB free it
            // downloads. The int size is widened to long for the sum.
            if (fileSize + StorageUtils.MIN_FREE_SPACE >=
                    StorageUtils.getAvailableStorage(context)) {
                downloader.cancel();
                setFinished(true);

                listener.onFailure(adInfo, StorageUtils.ERROR_NO_SPACE, "存储容量不足",
                        new Exception("存储容量不足"));
            } else {
                downloader.download();
            }
        }
    }

    /**
     * 开始下载
     */
    @Override
    public void onDownloadStart(Downloader downloader, String fileName, int threadId) {
        LogUtil.warn(TAG, "downloadStart: " + fileName + " ,    " + threadId);
    }

    /**
     * 下载中
     */
    @Override
    public void onDownloadProgress(Downloader downloader, String fileName, int threadId) {
    }

    /**
     * 下载完毕，校验文件的MD5
     */
    @Override
    public void onDownloadEnd(Downloader downloader, String url) {

        LogUtil.warn(TAG, "downloadEnd url : " + url);

        // The directory comes from the AdApi context, not the stored one; it has to be the
        // directory the downloaders wrote to, or the MD5 check will not find the file.
        String directory = StorageUtils.getAdResourceDir(AdApi.getInstance().getContext());
        // Any URL other than the material URL is treated as the cover finishing.
        if (url.equals(DownloadTask2.this.url)) {


            String fileName = adInfo.md5 +
                    StorageUtils.getFileExtension(adInfo.url);

            LogUtil.info(TAG, "FILE MD5 = " + Md5Util.fileMd5(directory + File.separator + fileName));

            File file = new File(directory + File.separator + fileName);
            // A missing material file still moves on to the cover. A file whose MD5 differs
            // (compared ignoring case) is deleted and reported as ERROR_DOWNLOAD_FAILED, so the
            // next attempt starts from nothing.
            if (file.exists()) {
                if (Md5Util.fileMd5(directory + File.separator + fileName)
                        .equalsIgnoreCase(adInfo.md5)) {
                    downloadCover();
                } else {
                    FileUtils.deleteFile(directory + File.separator + fileName);
                    setFinished(true);
                    listener.onFailure(adInfo, StorageUtils.ERROR_DOWNLOAD_FAILED,
                            "下载失败，需重新下载", new Exception("下载失败，需重新下载"));
                }
            } else {
                downloadCover();
            }
        } else {
            String fileName = adInfo.coverMd5 +
                    StorageUtils.getFileExtension(adInfo.coverUrl);
            LogUtil.info(TAG, "COVER FILE MD5 = " + Md5Util.fileMd5(directory + File.separator + fileName));

            File file = new File(directory + File.separator + fileName);
            // Same check for the cover, except that a missing file here is reported as success.
            if (file.exists()) {
                if (Md5Util.fileMd5(directory + File.separator + fileName)
                        .equalsIgnoreCase(adInfo.coverMd5)) {
                    setFinished(true);
                    listener.onSuccess(adInfo.url);
                } else {
                    FileUtils.deleteFile(directory + File.separator + fileName);
                    setFinished(true);
                    listener.onFailure(adInfo, StorageUtils.ERROR_DOWNLOAD_FAILED,
                            "下载失败，需重新下载", new Exception("下载失败，需重新下载"));
                }
            } else {
                setFinished(true);
                listener.onSuccess(adInfo.url);
            }
        }
    }

    /**
     * 下载错误回调
     */
    @Override
    public void onDownloadError(Downloader downloader, String url,
                                String message, Exception e) {
        LogUtil.warn(TAG, "downloadError");
        setFinished(true);

        // Downloader errors are passed on with code 0, outside the StorageUtils error codes.
        listener.onFailure(adInfo, 0, message, e);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DownloadTask2) {

            // Two tasks are equal when both URLs match. A task whose URL and cover URL are both
            // empty equals nothing, itself included.
            if (!TextUtils.isEmpty(((DownloadTask2) obj).url) ||
                    !TextUtils.isEmpty(((DownloadTask2) obj).coverUrl)) {

                return url.equals(((DownloadTask2) obj).url) &&
                        coverUrl.equals(((DownloadTask2) obj).coverUrl);
            }
        }

        return false;
    }
}
