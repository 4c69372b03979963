/*
 * Polls one URL on its own thread until the server reports a final errCode or time runs out, then
 * tells a PollingListener on the main thread. Each reply's errCode decides the outcome: 0 stores
 * the parser's result and stops, 5 stops as expired, and anything else, or a failed request, waits
 * and tries again. The final code passes through SafeTask to handleResult, which picks onResult,
 * onExpired or onFailed. Setters must be called before start.
 */
package ralredor.com.tvqrpolling.polling;

import android.text.TextUtils;
import android.util.Log;

import ralredor.com.tvqrpolling.task.SafeTask;
import ralredor.com.tvqrpolling.net.ResponseParser;
import ralredor.com.tvqrpolling.net.HttpUtils;

import java.util.Map;

import org.json.JSONObject;

public class PollingTask<T> extends SafeTask {

    private Map<String, String> params;
    private String url;
    /**
     * Used when setTimeoutMinutes is never called; 5 gives a limit of 300000 ms in the loop
     * condition.
     */
    private int timeoutMinutes = 5;
    private int intervalSeconds;
    private long startTime;
    private PollingListener listener;
    private ResponseParser<T> parser;
    private T result;

    /**
     * Marked volatile because cancel is called from outside this thread while poll and
     * handleResult read the flag.
     */
    private volatile boolean cancelled = false;

    @Override
    protected void onPostExecute(Object o) {
        // The Integer is the code that poll returned, delivered here on the main thread.
        handleResult((Integer) o);
    }

    @Override
    protected Object doInBackground() {
        return poll();
    }

    public PollingTask setListener(PollingListener listener) {
        this.listener = listener;
        return this;
    }

    public PollingTask setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public PollingTask setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * 设置轮询超时时间，单位：分钟
     */
    public PollingTask setTimeoutMinutes(int timeoutMinutes) {
        this.timeoutMinutes = timeoutMinutes;
        return this;
    }

    /**
     * 设置轮询间隔时间，单位：秒
     */
    public PollingTask setIntervalSeconds(int intervalSeconds) {
        this.intervalSeconds = intervalSeconds;
        return this;
    }

    /**
     * 设置轮询结果处理器
     */
    public PollingTask setParser(ResponseParser<T> parser) {
        this.parser = parser;
        return this;
    }

    public void cancel() {
        cancelled = true;
    }

    protected Integer poll() {
        startTime = System.currentTimeMillis();
        // Stays -1 if no response is ever parsed, and is set back to -1 if the data of a done
        // response cannot be parsed. Otherwise it holds the last errCode read. Either way, values
        // other than 0 and 5 end in onFailed.
        int code = -1;
        do {
            try {
                // params are sent as request headers rather than query parameters, because
                // HttpUtils.get adds each entry with addRequestProperty.
                String response = HttpUtils.get(url, params);
                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        code = jsonObject.getInt("errCode");
                        if (code == 0) {
                            // If parsing throws, polling stops and the task reports failure.
                            try {
                                result = parser.parse(response);
                            } catch (Exception e) {
                                Log.e("PollingTask", "", e);
                                code = -1;
                                break;
                            }
                        }
                        if (code == 5 || code == 0) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("PollingTask", "", e);
            }
            try {
                // Reached only after a non-final reply or a failed request. cancel does not
                // interrupt this sleep, so the thread ends at most one interval plus one request
                // after cancel.
                Thread.sleep(intervalSeconds * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (!cancelled && System.currentTimeMillis() - startTime < timeoutMinutes * 60 * 1000);
        return code;
    }

    protected void handleResult(Integer code) {
        // After cancel no listener method runs, even if poll already ended with a final code.
        if (!cancelled) {
            if (code == 5) {
                if (listener != null) {
                    listener.onExpired();
                }
            } else if (code == 0) {
                if (listener != null) {
                    listener.onResult(result);
                }
            } else {
                if (listener != null) listener.onFailed();
            }
        }
    }
}
