/*
 * Wraps one TaskInfo under data on top of the inherited BaseJson fields; data stays null until
 * set.
 */
package com.ralredor.newlive.task.entity;

import com.ralredor.tvcore.epg.model.BaseJson;

public class CompleteTaskInfo extends BaseJson {
    public TaskInfo data;

    public TaskInfo getData() {
        return data;
    }

    public void setData(TaskInfo data) {
        this.data = data;
    }

}
