/*
 * Keeps a single process-wide cache of tasks keyed by task code and reaches the task endpoints
 * through asynchronous HttpHelper calls. loadTasks merges a list response into the cache.
 * refreshTask re-fetches one code and replaces the cached entry only when its done status differs.
 * claimTask chains into refreshTask, so its success depends on that change. completeTask only
 * reports the server's errcode and leaves the cache untouched, while getTask, getClockInTask and
 * findWatchTask read the cache synchronously and return null until a load or refresh has stored
 * matching entries.
 */
package com.ralredor.newlive.task;

import okhttp3.Response;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.ralredor.appengine.log.Logger;
import com.ralredor.newlive.task.entity.TaskInfo;
import com.ralredor.newlive.task.entity.TaskInfoResponse;
import com.ralredor.tvcore.epg.model.BaseJson;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.HttpHelper;
import com.ralredor.tvcore.net.JsonUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class TaskManager {

    private final String TAG = "TaskManager";

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static TaskManager instance = new TaskManager();

    /**
     * Shared cache keyed by task code; loadTasks and refreshTask add or replace entries, and
     * nothing here ever removes them.
     */
    private HashMap<String, TaskInfo> taskMap = new HashMap<>();

    private TaskManager() {

    }

    /**
     * Returns the live map rather than a copy, so callers see later loads, and any change they
     * make alters the cache itself.
     */
    public HashMap<String, TaskInfo> getTaskMap() {
        return taskMap;
    }

    public TaskInfo getTask(String code) {
        return taskMap == null ? null : taskMap.get(code);
    }

    public static TaskManager getInstance() {
        return instance;
    }

    /**
     * params goes unchanged to the task-list request builder; every outcome reaches the callback
     * through dispatch below.
     */
    public void loadTasks(String params, final TaskListCallback callback) {
        HttpHelper.enqueueWithCallback(ApiConfig.getInstance().buildGetTasksRequest(params), new HttpHelper.SafeCallback() {
            @Override
            public void onResponseSafely(okhttp3.Call call, Response response) throws IOException {
                String str = response.body().string();
                // An empty body is handled like a network failure and reported through onEmpty.
                if (TextUtils.isEmpty(str)) {
                    dispatch(null);
                    return;
                }
                try {
                    TaskInfoResponse taskInfoResponse = JsonUtil.fromJson(str, TaskInfoResponse.class);
                    // Null or empty data leaves the cache as it was; entries without a code are
                    // skipped because the code is the map key.
                    if (taskInfoResponse != null && taskInfoResponse.getData() != null && !taskInfoResponse.getData().isEmpty()) {
                        for (TaskInfo info : taskInfoResponse.getData()) {
                            if (info == null || TextUtils.isEmpty(info.getCode())) {
                                continue;
                            }
                            // This merges rather than replaces: codes from earlier loads that this
                            // response lacks stay cached, and a code repeated in the response
                            // keeps its last occurrence.
                            taskMap.put(info.getCode(), info);
                        }
                    }
                } catch (JSONException e) {
                    Logger.warn(TAG, "net:" + e);
                } finally {
                    // Runs after a successful parse and after a JSONException alike, so a
                    // malformed body still reports whatever the cache already held; for example,
                    // three tasks from an earlier load give onLoaded with those three.
                    dispatch(taskMap);
                }
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Logger.warn(TAG, "onFailure");
                dispatch(null);
            }

            // Passes the live cache map; null or empty becomes onEmpty, so onLoaded is only ever
            // called with a non-empty map.
            private void dispatch(HashMap<String, TaskInfo> tasks) {
                if (tasks == null || tasks.isEmpty()) {
                    if (callback != null) callback.onEmpty();
                } else {
                    if (callback != null) callback.onLoaded(tasks);
                }
            }
        });
    }

    /**
     * Sends the code as a "code=" parameter string, and success means the body parsed with errcode
     * 0. The task cache is not touched here, so refreshTask or loadTasks is needed to see the new
     * status.
     */
    public void completeTask(String code, final TaskCompleteCallback callback) {
        HttpHelper.enqueueWithCallback(ApiConfig.getInstance().buildCompleteTaskRequest("code=" + code), new HttpHelper.SafeCallback() {
            @Override
            public void onResponseSafely(okhttp3.Call call, Response response) throws IOException {
                String str = response.body().string();
                if (TextUtils.isEmpty(str)) {
                    notifyFailure();
                    return;
                }
                try {
                    BaseJson result = JsonUtil.fromJson(str, BaseJson.class);
                    // A nonzero errcode such as 1 and a null parse result both end in onFailure,
                    // just like an unparseable body.
                    if (result != null && result.getErrcode() == 0) {
                        Logger.info(TAG, "completeTask success");
                        notifySuccess();
                    } else {
                        notifyFailure();
                    }
                } catch (JSONException e) {
                    notifyFailure();
                    Logger.warn(TAG, "completeTask:" + e);
                }
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Logger.warn(TAG, "onFailure");
                notifyFailure();
            }

            private void notifySuccess() {
                if (callback != null) callback.onSuccess();
            }

            private void notifyFailure() {
                if (callback != null) callback.onFailure();
            }
        });
    }

    /**
     * Claims the task's reward and then confirms the claim by refreshing the task. onSuccess fires
     * only when the refreshed done status differs from the cached one, or when nothing was cached.
     * An accepted claim whose status did not change still ends in onFailure.
     */
    public void claimTask(final String code, final TaskDoneCallback callback) {
        HttpHelper.enqueueWithCallback(ApiConfig.getInstance().buildGetCoinRequest("code=" + code), new HttpHelper.SafeCallback() {
            @Override
            public void onResponseSafely(okhttp3.Call call, Response response) throws IOException {
                String str = response.body().string();
                if (TextUtils.isEmpty(str)) {
                    notifyFailure();
                    return;
                }
                try {
                    BaseJson result = JsonUtil.fromJson(str, BaseJson.class);
                    if (result != null && result.getErrcode() == 0) {
                        // The refresh callback is nested here, so the claim's outcome arrives only
                        // after a second network round trip.
                        refreshTask(code, new TaskWatchCallback() {
                            @Override
                            public void onTaskUpdated(TaskInfo info) {
                                notifySuccess();
                            }

                            @Override
                            public void onTaskUnchanged() {
                                notifyFailure();
                            }
                        });
                    } else {
                        notifyFailure();
                    }
                } catch (JSONException e) {
                    notifyFailure();
                    Logger.warn(TAG, "net:" + e);
                }
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Logger.warn(TAG, "onFailure");
                notifyFailure();
            }

            private void notifySuccess() {
                if (callback != null) callback.onSuccess();
            }

            private void notifyFailure() {
                if (callback != null) callback.onFailure();
            }
        });
    }

    /**
     * Requests the task list filtered by "code=" plus the code and treats the first data element
     * as that task.
     */
    public void refreshTask(final String code, final TaskWatchCallback callback) {
        HttpHelper.enqueueWithCallback(ApiConfig.getInstance().buildGetTasksRequest("code=" + code), new HttpHelper.SafeCallback() {
            @Override
            public void onResponseSafely(okhttp3.Call call, Response response) throws IOException {
                String str = response.body().string();
                if (TextUtils.isEmpty(str)) {
                    if (callback != null) callback.onTaskUnchanged();
                    return;
                }
                try {
                    TaskInfoResponse taskInfoResponse = JsonUtil.fromJson(str, TaskInfoResponse.class);
                    if (taskInfoResponse == null || taskInfoResponse.getData() == null
                            || taskInfoResponse.getData().isEmpty()) {
                        if (callback != null) callback.onTaskUnchanged();
                        return;
                    }
                    // Only the first element is used; any further elements in the response are
                    // ignored.
                    TaskInfo info = taskInfoResponse.getData().get(0);
                    if (info == null) {
                        if (callback != null) callback.onTaskUnchanged();
                        return;
                    }
                    // The comparison uses done status alone. For example, cached 3 and fetched 2
                    // stores the new info and calls onTaskUpdated, while cached 3 and fetched 3
                    // keeps the old object and calls onTaskUnchanged. With no cached entry, the
                    // fetched info is always stored.
                    TaskInfo cache = taskMap.get(code);
                    if (cache != null && cache.getDoneStatus() == info.getDoneStatus()) {
                        if (callback != null) callback.onTaskUnchanged();
                    } else {
                        // Stored under the requested code, not under info.getCode().
                        taskMap.put(code, info);
                        if (callback != null) callback.onTaskUpdated(info);
                    }
                } catch (JSONException e) {
                    Logger.warn(TAG, "net:" + e);
                    if (callback != null) callback.onTaskUnchanged();
                }
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                if (callback != null) callback.onTaskUnchanged();
                Logger.warn(TAG, "onFailure");
            }
        });
    }

    /**
     * Returns null until a load or refresh has cached the task whose code is CODE_CLOCK_IN.
     */
    public TaskInfo getClockInTask() {
        return taskMap == null || taskMap.isEmpty() ? null : taskMap.get(TaskInfo.CODE_CLOCK_IN);
    }

    // chaTag holds a JSON list of tags; returns the first watch task whose tag appears in the comma-separated chaName
    public TaskInfo findWatchTask(String chaName) {
        try {
            if (taskMap == null || taskMap.isEmpty() || TextUtils.isEmpty(chaName)) {
                return null;
            }

            // HashMap iteration order is unspecified, so when several watch tasks match, which one
            // is returned is not fixed.
            for (TaskInfo value : taskMap.values()) {
                if (value != null && value.isWatchTask() && !TextUtils.isEmpty(value.getChaTag())) {
                    // chaTag is parsed again on every call; any exception here is caught below and
                    // makes the method return null.
                    List<String> chats = JsonUtil.fromJsonList(value.getChaTag().getBytes(), String.class);
                    if (chats == null || chats.isEmpty()) continue;

                    for (String chat : chats) {
                        if (TextUtils.isEmpty(chat)) continue;
                        // A tag matches only a whole comma-separated entry: chaName "a,CCTV1",
                        // "CCTV1,b" or a bare "CCTV1" matches tag "CCTV1", while "CCTV10" does not.
                        if (("," + chaName + ",").contains("," + chat + ",")) {
                            return value;
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }

        return null;
    }

}
