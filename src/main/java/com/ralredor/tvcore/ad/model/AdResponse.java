package com.ralredor.tvcore.ad.model;

/**
 * Answer of the ad config request: errcode 0 with the config in data.
 */
public class AdResponse {
    private int errcode;
    private Ad data;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public Ad getData() {
        return data;
    }

    public void setData(Ad data) {
        this.data = data;
    }
}
