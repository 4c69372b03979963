package com.ralredor.newlive.task;

import com.ralredor.newlive.task.entity.TaskInfo;

/**
 * Outcome of refreshTask, decided by comparing doneStatus with the cached entry.
 */
public interface TaskWatchCallback {

    void onTaskUpdated(TaskInfo info);

    void onTaskUnchanged();
}
