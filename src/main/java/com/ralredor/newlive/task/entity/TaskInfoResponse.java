package com.ralredor.newlive.task.entity;

import com.ralredor.tvcore.epg.model.BaseJson;

import java.util.List;

public class TaskInfoResponse extends BaseJson {
    private List<TaskInfo> data;

    public List<TaskInfo> getData() {
        return data;
    }

    public void setData(List<TaskInfo> data) {
        this.data = data;
    }
}
