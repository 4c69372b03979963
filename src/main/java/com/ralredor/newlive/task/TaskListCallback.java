/*
 * Receives the merged task map from loadTasks, or onEmpty when no tasks are available.
 */
package com.ralredor.newlive.task;

import com.ralredor.newlive.task.entity.TaskInfo;

import java.util.HashMap;

public interface TaskListCallback {

    void onLoaded(HashMap<String, TaskInfo> map);

    void onEmpty();
}
