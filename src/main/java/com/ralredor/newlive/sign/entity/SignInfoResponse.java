/*
 * Wraps one SignInfo under data on top of the inherited BaseJson fields; data stays null until
 * set.
 */
package com.ralredor.newlive.sign.entity;

import com.ralredor.tvcore.epg.model.BaseJson;

public class SignInfoResponse extends BaseJson {
    public SignInfo data;

    public SignInfo getData() {
        return data;
    }

    public void setData(SignInfo data) {
        this.data = data;
    }

}
