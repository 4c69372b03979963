/*
 * Runs doInBackground on a plain Thread and passes its return value to onPostExecute on the main
 * thread through one static Handler; subclasses override both methods and launch with start(). If
 * doInBackground throws, the exception is logged and onPostExecute never runs, so no listener
 * callback follows.
 */
package ralredor.com.tvqrpolling.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class SafeTask<Result> extends Thread {

    /**
     * Bound to the main looper when the class loads, so tasks started from any thread deliver
     * their results on the main thread.
     */
    private static Handler handler = new ResultHandler();

    @Override
    public void run() {
        try {
            Result result = doInBackground();
            handler.obtainMessage(1, new TaskResult<Result>(this, result)).sendToTarget();
        } catch (Exception e) {
            Log.e("SafeTask", "", e);
        }
        super.run();
    }

    protected Result doInBackground() {
        return null;
    }

    protected void onPostExecute(Result result) {
    }

    private static class TaskResult<Data> {

        final SafeTask task;
        final Data result;

        TaskResult(SafeTask task, Data result) {
            this.task = task;
            this.result = result;
        }
    }

    private static class ResultHandler extends Handler {

        public ResultHandler() {
            super(Looper.getMainLooper());
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            TaskResult taskResult = (TaskResult) msg.obj;
            switch (msg.what) {
                case 1:
                    try {
                        // An exception from a subclass callback is logged instead of crashing the
                        // main thread.
                        taskResult.task.onPostExecute(taskResult.result);
                    } catch (Exception e) {
                        Log.e("SafeTask", "", e);
                    }
                    break;
            }
        }
    }
}
