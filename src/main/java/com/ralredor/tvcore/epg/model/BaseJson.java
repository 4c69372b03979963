package com.ralredor.tvcore.epg.model;

/**
 * Envelope of the JSON answers that carry only an error code (0 is success); responses with data
 * extend it.
 */
public class BaseJson {
    private int errcode;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }
}
