/*
 * Implements an AsyncTask-style base class. doInBackground runs on a pool thread inside a
 * FutureTask that wraps a WorkerCallable, while onPreExecute runs on the calling thread. Results
 * go through the shared InternalHandler to finishTask on the main thread. A task moves from
 * PENDING to RUNNING to FINISHED and can be executed only once. Three executors share one thread
 * pool: the pool itself, which execute() uses by default; a QueuedExecutor that caps active work
 * and buffers the rest in a bounded deque; and a SerialExecutor that runs one task at a time.
 */
package com.ralredor.appengine.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.ralredor.appengine.log.Logger;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BackgroundTask<Params, Progress, Result> {

    /**
     * With 4 processors, for example, the pool gets 5 core threads and a maximum of 9.
     */
    private static final int CPU_COUNT = Runtime.getRuntime()
            .availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * Threads are numbered "AsyncTask #1", "#2" and so on, with one counter shared by the whole
     * pool.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "AsyncTask #"
                    + this.threadNumber.getAndIncrement());
        }
    };

    /**
     * The queue is unbounded, so ThreadPoolExecutor queues work instead of adding threads, and at
     * most CORE_POOL_SIZE threads run.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue();

    public static final ThreadPoolExecutor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE, 1, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

    public static final Executor DEFAULT_EXECUTOR = new QueuedExecutor();

    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    private static final int MESSAGE_POST_RESULT = 0x1;

    private static final int MESSAGE_POST_PROGRESS = 0x2;

    private static final InternalHandler sHandler = new InternalHandler();

    /**
     * Used by execute(); it starts as the shared pool.
     */
    private static volatile Executor sDefaultExecutor = THREAD_POOL_EXECUTOR;

    private TaskCallback mCallback;

    private final WorkerCallable<Params, Result> mWorker;

    private final FutureTask<Result> mFuture;

    private volatile Status mStatus = Status.PENDING;

    private final AtomicBoolean mCancelled = new AtomicBoolean();

    private final AtomicBoolean mTaskInvoked = new AtomicBoolean();

    public BackgroundTask() {
        mWorker = new WorkerCallable<Params, Result>() {
            public Result call() {
                // Set before the work runs so that done() knows call() started and will post its
                // own result, which avoids posting it twice.
                mTaskInvoked.set(true);

                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // The result is posted from inside call(), so finishTask runs with it even though
                // the future completes afterwards.
                return postResult(doInBackground(params));
            }
        };

        mFuture = new FutureTask<Result>(mWorker) {
            @Override
            protected void done() {
                try {
                    // done() runs on completion and on cancellation; it posts only when call()
                    // never started, for example when the future was cancelled before a thread
                    // picked it up.
                    postResultIfNotInvoked(get());
                } catch (InterruptedException e) {
                    Log.w("AsyncTask", e);
                } catch (ExecutionException e) {
                    // A doInBackground failure is rethrown unchecked on the thread running the
                    // future, and no result is posted.
                    throw new RuntimeException(
                            "An error occured while executing doInBackground()",
                            e.getCause());
                } catch (CancellationException e) {
                    // A cancelled future has no value, so a task whose call() never ran gets
                    // finishTask(null).
                    postResultIfNotInvoked(null);
                }
            }
        };
    }

    private void postResultIfNotInvoked(Result result) {
        final boolean wasTaskInvoked = mTaskInvoked.get();
        if (!wasTaskInvoked) {
            postResult(result);
        }
    }

    /**
     * The result is wrapped with its task so the shared static handler knows which instance to
     * finish. It is also returned so call() can pass it on as the future's value.
     */
    private Result postResult(Result result) {
        Message message = sHandler.obtainMessage(MESSAGE_POST_RESULT,
                new TaskResult<Result>(BackgroundTask.this, result));
        message.sendToTarget();
        return result;
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled(Result result) {
        onCancelledDefault();
    }

    protected void onCancelledDefault() {
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    public final BackgroundTask<Params, Progress, Result> execute(
            Params... params) {
        return executeOnExecutor(sDefaultExecutor, params);
    }


    public final BackgroundTask<Params, Progress, Result> executeOnDefault(
            Params... params) {
        return executeOnExecutor(DEFAULT_EXECUTOR, params);
    }


    public final BackgroundTask<Params, Progress, Result> executeOnExecutor(
            Executor exec, Params... params) {
        // A second call throws: RUNNING while the task is in flight and FINISHED after finishTask
        // has run.
        if (mStatus != Status.PENDING) {
            switch (mStatus) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }

        mStatus = Status.RUNNING;

        // Runs synchronously on the caller's thread before submission. The params are stored on
        // the worker before exec.execute, so call() sees them.
        onPreExecute();

        // set parameters and execute
        mWorker.params = params;
        exec.execute(mFuture);

        return this;
    }

    /**
     * Runs on the main thread. If isCancelled() is true it calls onCancelled and then the
     * callback's onCancel; otherwise it calls onPostExecute and then onFinish. The status becomes
     * FINISHED only after these callbacks return.
     */
    private void finishTask(Result result) {
        if (isCancelled()) {
            onCancelled(result);
            if (null != mCallback) {
                mCallback.onCancel();
            }
        } else {
            onPostExecute(result);
            if (null != mCallback) {
                mCallback.onFinish();
            }
        }
        mStatus = Status.FINISHED;
    }

    public enum Status {
        PENDING,

        RUNNING,

        FINISHED,
    }

    /**
     * Built on the main looper, so every message is handled on the main thread whichever thread
     * loads the class.
     */
    private static class InternalHandler extends Handler {
        @SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
        @Override
        public void handleMessage(Message msg) {
            TaskResult result = (TaskResult) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // TaskResult stores its varargs as an array, so a single result sits at index
                    // 0.
                    result.task.finishTask(result.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.task.onProgressUpdate(result.data);
                    break;
                default:
                    break;
            }
        }

        InternalHandler() {
            super(Looper.getMainLooper());
        }
    }

    private static abstract class WorkerCallable<Params, Result> implements Callable<Result> {
        Params[] params;

        private WorkerCallable() {
        }
    }

    @SuppressWarnings({"RawUseOfParameterizedType"})
    private static class TaskResult<Data> {
        final BackgroundTask task;
        final Data[] data;

        TaskResult(BackgroundTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    /**
     * With 4 processors, for example, up to 5 tasks go straight to the pool and up to 112 more
     * wait in the deque.
     */
    private static class QueuedExecutor implements Executor {
        private static int MAX_QUEUE_SIZE = (CPU_COUNT + 3) * 16;

        private static int MAX_ACTIVE_COUNT = CPU_COUNT + 1;

        private enum QueuePolicy {LIFO, FIFO}

        ;

        private ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>(MAX_QUEUE_SIZE);

        private QueuePolicy mPolicy = QueuePolicy.LIFO;

        @Override
        public synchronized void execute(final Runnable runnable) {
            // The wrapper pulls one buffered task into the pool when its own task ends, even if
            // that task throws.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } finally {
                        scheduleNext();
                    }
                }
            };

            // getActiveCount is an approximate snapshot, so the cap can be briefly exceeded. When
            // the deque is full, its oldest entry is dropped and logged before the new task is
            // appended.
            if (THREAD_POOL_EXECUTOR.getActiveCount() < MAX_ACTIVE_COUNT) {
                THREAD_POOL_EXECUTOR.execute(r);
            } else {
                if (mTasks.size() >= MAX_QUEUE_SIZE) {
                    mTasks.pollFirst();
                    Logger.info("AsyncTask", "The task is loss");
                }
                mTasks.offerLast(r);
            }
        }

        protected synchronized void scheduleNext() {
            Runnable r;
            // With the LIFO policy the most recently buffered task runs next; with FIFO the oldest
            // does.
            switch (mPolicy) {
                case LIFO:
                    r = mTasks.pollLast();
                    break;
                case FIFO:
                    r = mTasks.pollFirst();
                    break;
                default:
                    r = mTasks.pollLast();
                    break;
            }

            if (r != null) {
                THREAD_POOL_EXECUTOR.execute(r);
            }
        }
    }

    /**
     * Keeps at most one submitted task in the pool at a time. A null mActive means nothing is
     * running, so execute starts the queue. Each finished task then schedules the next in
     * submission order.
     */
    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
        Runnable mActive;

        public synchronized void execute(final Runnable runnable) {
            mTasks.offer(new Runnable() {
                public void run() {
                    try {
                        runnable.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            if (mActive == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            if ((mActive = mTasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(mActive);
            }
        }
    }

    /**
     * Notified in finishTask after onCancelled or onPostExecute, matching which of the two ran.
     */
    interface TaskCallback {
        void onCancel();

        void onFinish();
    }
}
