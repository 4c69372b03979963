package com.ralredor.tvcore.entity;

import java.util.List;

/**
 * /api/v2/offProgram 返回值：{"data":[OfflineProgram...]}
 */
public class OfflineResponse {
    private List<OfflineProgram> data;

    public List<OfflineProgram> getData() {
        return data;
    }

    public void setData(List<OfflineProgram> data) {
        this.data = data;
    }
}
