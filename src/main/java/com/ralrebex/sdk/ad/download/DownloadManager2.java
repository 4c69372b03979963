/*
 * Downloads ad materials one at a time from a queue, keyed by material URL and cover URL, and
 * passes each task's outcome to the listeners registered for that URL. enqueueDownload either adds
 * a listener to a matching queued task or creates a DownloadTask2 and appends it. The new task's
 * callback notifies listeners, removes the head task once it reports finished, and starts the next
 * task unless stopDownload is set. startDownload starts the head task, and pauseDownload pauses
 * only the head. The task list and the url-to-listeners map are shared between enqueue calls and
 * the task callbacks.
 */
package com.ralrebex.sdk.ad.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralrebex.sdk.ad.log.LogUtil;
import com.ralrebex.sdk.ad.model.AdMaterial;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager2 {
    private static final String TAG = DownloadManager2.class.getSimpleName();
    private ArrayList<DownloadTask2> downloadTasks = null;
    private Context context;
    private static volatile DownloadManager2 instance = null;
    /**
     * Keyed by material url only, while findTask matches url plus cover url, so two tasks with the
     * same url but different cover urls share one listener list.
     */
    private ConcurrentHashMap<String, ArrayList<DownloadListener2>> listenersByUrl;
    /**
     * While true, callbacks still drop the finished head but do not start the next task, and
     * startDownload does nothing.
     */
    private boolean stopDownload;

    /**
     * Pauses the head task whatever value is passed; setting false restarts nothing, so the caller
     * must call startDownload afterwards.
     */
    public void setStopDownload(boolean stopDownload) {
        pauseDownload();
        this.stopDownload = stopDownload;
    }

    private  DownloadManager2() {
    }
    private boolean notifyAllListeners = false;
    /**
     * Builds a separate manager that getInstance never returns, and creates the ad resource
     * directory if it is absent.
     */
    public DownloadManager2(Context context) {
        this.context = context;
        downloadTasks = new ArrayList<DownloadTask2>();
        listenersByUrl = new ConcurrentHashMap<>();
        if (!new File(StorageUtils.getAdResourceDir(context)).exists()) {
            new File(StorageUtils.getAdResourceDir(context)).mkdirs();
        }

        Log.w(TAG, "DownloadCommonUtils.getStoragePath(context) = " + StorageUtils.getAdResourceDir(context));
    }

    /**
     * Double-checked locking on the volatile field; only the context from the first call is kept,
     * and contexts passed later are ignored.
     */
    public static DownloadManager2 getInstance(Context context) {

        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2();
                    instance.context = context;
                    instance.downloadTasks = new ArrayList<DownloadTask2>();
                    instance.listenersByUrl = new ConcurrentHashMap<>();
                    LogUtil.warn(TAG, "manager hashCode = " + instance.hashCode());
                    if (!new File(StorageUtils.getAdResourceDir(context)).exists()) {
                        new File(StorageUtils.getAdResourceDir(context)).mkdirs();
                    }
                }
            }
        }
        return instance;
    }


    public boolean isNotifyAllListeners() {
        return notifyAllListeners;
    }

    /**
     * When true, a task's callback notifies the listeners of its own url even if the url it
     * reports differs.
     */
    public void setNotifyAllListeners(boolean notifyAllListeners) {
        this.notifyAllListeners = notifyAllListeners;
    }

    /**
     * Only queues work and never starts a download; the caller starts the queue with
     * startDownload. An empty material.url throws NullPointerException before anything is queued.
     */
    public void enqueueDownload(final AdMaterial material, DownloadListener2 listener) {
        final String url = material.url;
        String coverUrl = material.coverUrl;
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("素材url不能为空");
        }
        DownloadTask2 task = findTask(url, coverUrl);
        if (task != null) {
            LogUtil.warn(TAG , "目标下载任务 = " + material.md5);

            // A matching task already exists, so only the listener is recorded and no second task
            // is created.
            if (listenersByUrl.get(url) == null) {
                ArrayList<DownloadListener2> listeners = new ArrayList<>();
                listeners.add(listener);
                listenersByUrl.put(url, listeners);
            } else {
                listenersByUrl.get(url).add(listener);
            }
            if (downloadTasks.size() > 1) {
                //已经有其他下载任务在进行，不需处理
                LogUtil.warn(TAG , "目标下载任务已经存在");
            } else if (downloadTasks.size() == 1) {
                LogUtil.warn(TAG , "目标下载任务已经存在，且任务栈中只有一条下载任务");
            }
        } else {
            // Reuses any list already stored for this url, for example one left by a task with the
            // same url but another cover url, so those listeners are kept.
            ArrayList<DownloadListener2> listeners = listenersByUrl.get(url);
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            listeners.add(listener);
            listenersByUrl.put(url, listeners);
            Log.d(TAG, "新建下载任务");
            task = new DownloadTask2(context, material, new DownloadCallback() {
                @Override
                public void onSuccess(String reportedUrl) {
                    //当前任务成功
                    if (reportedUrl.equals(url) || isNotifyAllListeners()) {
                        if (listenersByUrl.get(url) != null && listenersByUrl.get(url).size() > 0) {
                            // Takes a fresh array snapshot of the list on each pass and calls the
                            // listeners in the order they were added.
                            for(int i = 0; i < listenersByUrl.get(url).toArray().length; i++) {
                                DownloadListener2 l = (DownloadListener2)listenersByUrl.get(url).toArray()[i];
                                l.onDownloadSuccess();
                            }
                            // Only the success path clears the url's listeners; the two failure
                            // paths leave them registered, so a later enqueue of the same url adds
                            // to the old list.
                            listenersByUrl.remove(url);
                        }
                    }
                    LogUtil.info(TAG ,"before downloadArrayList remove" );
                    LogUtil.info(TAG ,"downloadArrayList size = " + downloadTasks.size() );
                    for (DownloadTask2 download : downloadTasks) {
                        LogUtil.info(TAG, "download = " + download.getUrl());
                    }
                    // Removes index 0 whichever task reported, provided the head says it is
                    // finished; otherwise the queue is left untouched.
                    if (downloadTasks.size() > 0 && downloadTasks.get(0).isFinished()) {
                        //下载队列删除掉该任务，调用下一个任务
                        downloadTasks.remove(0);
                        LogUtil.info(TAG ,"after downloadArrayList remove" );
                        LogUtil.info(TAG ,"downloadArrayList size = " + downloadTasks.size() );
                        for (DownloadTask2 download : downloadTasks) {
                            LogUtil.info(TAG, "download = " + download.getUrl());
                        }
                        if (downloadTasks.size() > 0) {
                            if (stopDownload) {
                                LogUtil.info(TAG ,"stopDownload on success" );
                            } else {
                                // Each completion starts the next task, which keeps the queue
                                // moving. Example: with [A, B, C], A succeeding removes A and
                                // starts B, and B failing removes B and starts C.
                                downloadTasks.get(0).start();
                            }
                        }
                    }
                }

                @Override
                public void onError(String reportedUrl, Exception e) {
                    LogUtil.warn(TAG, "download fail: " + reportedUrl);
                    LogUtil.warn(TAG, "download fail exception : " + e.toString());
                    //当前任务失败
                    if (reportedUrl.equals(url) || isNotifyAllListeners()) {
                        if (listenersByUrl.get(url) != null && listenersByUrl.get(url).size() > 0) {
                            for(int i = 0; i < listenersByUrl.get(url).toArray().length; i++) {
                                DownloadListener2 l = (DownloadListener2)listenersByUrl.get(url).toArray()[i];
                                // Listeners receive this task's url, not reportedUrl.
                                l.onDownloadFailed(url, e);
                            }
                        }

                    }

                    // Same queue advance as on success, so a failed task does not stall the tasks
                    // queued after it.
                    if (downloadTasks.size() > 0 && downloadTasks.get(0).isFinished()) {
                        //下载队列删除掉该任务，调用下一个任务
                        downloadTasks.remove(0);
                        if (downloadTasks.size() > 0) {
                            if (stopDownload) {
                                LogUtil.info(TAG ,"stopDownload on fail" );
                            } else {
                                downloadTasks.get(0).start();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(AdMaterial material, int failureState, String errorMessage, Exception e) {
                    LogUtil.warn(TAG, "download fail: " + material.url);
                    LogUtil.warn(TAG, "download fail errorMessage: " + errorMessage);
                    LogUtil.warn(TAG, "download fail exception : " + e.toString());
                    //当前任务失败
                    if (material.url.equals(url) || isNotifyAllListeners()) {
                        if (listenersByUrl.get(url) != null && listenersByUrl.get(url).size() > 0) {
                            for(int i = 0; i < listenersByUrl.get(url).toArray().length; i++) {
                                DownloadListener2 l = (DownloadListener2)listenersByUrl.get(url).toArray()[i];
                                l.onDownloadFailed(url, failureState, errorMessage, e);
                            }
                        }

                    }

                    if (downloadTasks.size() > 0 && downloadTasks.get(0).isFinished()) {
                        //下载队列删除掉该任务，调用下一个任务
                        downloadTasks.remove(0);
                        if (downloadTasks.size() > 0) {
                            if (stopDownload) {
                                LogUtil.info(TAG ,"stopDownload on fail 1" );
                            } else {
                                downloadTasks.get(0).start();
                            }
                        }
                    }
                }
            });
            //添加下载任务到队列
            downloadTasks.add(task);
        }
    }



    /**
     * Starts only the head task; the rest run one after another through the callbacks.
     */
    public void startDownload () {
        if (stopDownload) {
            LogUtil.info(TAG, "stopDownload IN START");
        } else {
            if (!downloadTasks.isEmpty()) {
                Log.d(TAG, StorageUtils.currentTime() + ": start");
                downloadTasks.get(0).start();
            }
        }

    }

    public void pauseDownload() {
        if (!downloadTasks.isEmpty()) {
            downloadTasks.get(0).pause();
        }
    }

    /**
     * Cancels every queued task but leaves them in the list and their listeners in the map.
     */
    public void cancelAllTasks() {
        if (!downloadTasks.isEmpty()) {
            for (DownloadTask2 task : downloadTasks) {
                task.cancel();
            }
        }
    }

    /**
     * Returns the first queued task whose url and cover url both equal the arguments, or null when
     * there is no match or the list is empty.
     */
    private DownloadTask2  findTask(String url, String coverUrl) {
        if (downloadTasks == null || downloadTasks.isEmpty()) {
            if (downloadTasks == null) {
                LogUtil.warn(TAG, "getTask() ::: downloadArrayList");
            } else {
                LogUtil.warn(TAG, "getTask() ::: downloadArrayList为空");
            }
            return null;
        }
        for (int i = 0; i < downloadTasks.size(); i ++) {
            DownloadTask2 task = downloadTasks.get(i);
            String taskUrl = task.getUrl();
            String taskCoverUrl = task.getCoverUrl();
            if (taskUrl.equals(url) && taskCoverUrl.equals(coverUrl)) {
                LogUtil.warn(TAG, "getTask() ::: 在downloadArrayList中找到已经存在的下载任务");
                return task;
            }
        }
        return null;
    }

    /**
     * Removes one occurrence of the listener from the url's list; does nothing if no list exists
     * for that url.
     */
    public void removeListener(String url, String coverUrl, DownloadListener2 listener) {
        ArrayList<DownloadListener2> listeners = listenersByUrl.get(url);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }


}
