/*
 * Runs one file download on an AsyncTask worker thread and relays its lifecycle to registered
 * listeners on the main thread. The constructor builds a DownloadRequest and a Downloader, passing
 * itself as the listener that receives byte progress. doInBackground2 posts a start event, then
 * either a success carrying the file or a failure carrying the throwable. It checks for
 * cancellation before each post, so once a cancel is seen no further events are posted. Every
 * mState change and every listener call happens in EventHandler on the main looper, and close()
 * only acts while that state is still idle or started.
 */
package com.ralredor.appengine.download;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 基于AsycTask的异步下载器
 */
class DownloadTask2 extends AsyncTask implements ProgressListener, Closeable {


    private static final int STATE_IDLE = 0;//下载任务闲置状态
    private static final int STATE_STARTED = 1;//下载任务开始状态
    private static final int STATE_SUCCEEDED = 2;//下载任务成功状态
    private static final int STATE_FAILED = 3;//下载任务失败状态
    private static final int STATE_CANCELED =4;//下载任务取消状态

    /**
     * Written only by EventHandler on the main thread; close(), isStarted() and isIdle() read it
     * to decide what is still allowed.
     */
    private int mState = STATE_IDLE;

    private Downloader mDownloader;

    /**
     * Listeners are notified in the order they were added; null entries are skipped at dispatch
     * time.
     */
    private List<DownloadListener2> mListeners;

    /**
     * Bound to the main looper, so listener callbacks run on the main thread whichever thread
     * posts the event.
     */
    private final EventHandler mHandler;

    private String mFileName;

    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackground2((Void[]) params);
    }

    /**
     * A null downloadListener is simply not registered; more can be added later through
     * addListener. The task registers itself with the Downloader so that progress reaches
     * onProgress.
     */
    public DownloadTask2(String url, String localFilePath, String fileName, long modified, boolean checkNetwork, DownloadListener2 downloadListener) {
        mFileName = fileName;
        DownloadRequest request = new DownloadRequest(url);
        request.setFileName(fileName);
        request.setLocalFilePath(localFilePath);
        request.setCheckNetwork(checkNetwork);
        request.setModified(modified);
        mDownloader = new Downloader(request, this);
        mListeners = new ArrayList<>();
        if (downloadListener != null) {
            mListeners.add(downloadListener);
        }
        this.mHandler = new EventHandler(Looper.getMainLooper());
    }

    public void addListener(DownloadListener2 downloadListener) {
        if (downloadListener != null) {
            if (mListeners == null) {
                mListeners = new ArrayList<>();
            }
            mListeners.add(downloadListener);
        }
    }

    /**
     * Each isCancelled check returns before the next post, so a cancelled task stops emitting
     * start, success or error events from this thread.
     */
    protected Void doInBackground2(Void... voids) {
        if (isCancelled()) {
            return null;
        }
        mHandler.obtainMessage(MSG_START).sendToTarget();
        if (isCancelled()) {
            return null;
        }
        File result = null;
        Throwable throwable = null;
        try {
            // May block for the whole transfer; any Throwable, including Errors, is caught and
            // turned into an MSG_ERROR event instead of escaping the worker thread.
            result = mDownloader.download();
        } catch (final Throwable ex) {
            throwable = ex;
        }
        if (isCancelled()) {
            return null;
        }
        if (throwable != null) {
            if (isCancelled()) {
                return null;
            }
            Message message = mHandler.obtainMessage(MSG_ERROR);
            message.obj = throwable;
            message.sendToTarget();
            return null;
        }
        if (isCancelled()) {
            return null;
        }
        if (result != null) {
            Message message = mHandler.obtainMessage(MSG_SUCCESS);
            message.obj = result;
            message.sendToTarget();
        } else {
            // A null result without an exception is still reported as a failure, but with a null
            // throwable, so onFailure must accept null.
            Message message = mHandler.obtainMessage(MSG_ERROR);
            message.obj = null;
            message.sendToTarget();
        }
        return null;
    }

    /**
     * Does nothing once the task has succeeded, failed or been cancelled. Otherwise it closes the
     * downloader first, ignoring its errors, then cancels the AsyncTask with interruption and
     * posts MSG_CANCEL for the listeners.
     */
    public void close() {
        if (isStarted() || isIdle()) {
            try {
                mDownloader.close();
            } catch (Throwable ignored) {
            }
            cancel(true);
            mHandler.sendEmptyMessage(MSG_CANCEL);
        }
    }

    /**
     * Called from the download thread; both sizes are packed into one array for the main thread,
     * e.g. 512 of 2048 bytes becomes {512, 2048}.
     */
    public void onProgress(long doneSize, long totleSize) {
        Message message = mHandler.obtainMessage(MSG_PROGRESS);
        message.obj = new long[]{doneSize, totleSize};
        message.sendToTarget();
    }

    public String getFileName() {
        return mFileName;
    }



    /**
     * 下載任務是否開始
     *
     * @return true:已開始，false:未開始
     */
    public boolean isStarted() {
        return mState == STATE_STARTED;
    }

    /**
     * 下載任務是否閒置
     *
     * @return true:閒置，false:未閒置
     */
    public boolean isIdle() {
        return mState == STATE_IDLE;
    }

    private static final int MSG_START = 1;
    private static final int MSG_SUCCESS = 2;
    private static final int MSG_ERROR = 3;
    private static final int MSG_PROGRESS = 4;
    private static final int MSG_CANCEL = 5;

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @SuppressWarnings("ResultOfMethodCallIgnored")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mListeners == null) {
                return;
            }
            int what = msg.what;
            if (MSG_START == what) {
                // The state is set before the callbacks run, so a listener that calls isStarted()
                // from onStart sees true.
                DownloadTask2.this.mState = STATE_STARTED;
                if (mListeners != null && !mListeners.isEmpty()) {
                    for (DownloadListener2 listener : mListeners) {
                        if (listener != null) {
                            listener.onStart();
                        }
                    }
                }
            } else if (MSG_SUCCESS == what) {
                DownloadTask2.this.mState = STATE_SUCCEEDED;
                if (mListeners != null && !mListeners.isEmpty()) {
                    for (DownloadListener2 listener : mListeners) {
                        if (listener != null) {
                            listener.onSuccess((File) msg.obj);
                        }
                    }
                }
            } else if (MSG_ERROR == what) {
                DownloadTask2.this.mState = STATE_FAILED;
                if (mListeners != null && !mListeners.isEmpty()) {
                    for (DownloadListener2 listener : mListeners) {
                        if (listener != null) {
                            listener.onFailure((Throwable) msg.obj);
                        }
                    }
                }
            } else if (MSG_PROGRESS == what) {
                // Progress events leave mState unchanged and are delivered in whatever state the
                // task is in.
                long[] data = (long[]) msg.obj;
                if (mListeners != null && !mListeners.isEmpty()) {
                    for (DownloadListener2 listener : mListeners) {
                        if (listener != null) {
                            listener.onProgress( data[0], data[1]);
                        }
                    }
                }
            } else if (MSG_CANCEL == what && (isStarted() || isIdle())) {
                DownloadTask2.this.mState = STATE_CANCELED;
                if (mListeners != null && !mListeners.isEmpty()) {
                    for (DownloadListener2 listener : mListeners) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                }
            }
        }
    }
}
