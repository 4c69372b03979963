package com.ralredor.tvcore.net.json;

/**
 * One action of a ResponseJson. data is kept as JSON text; an object given there is stored as its
 * JSON text.
 */
public class ActionJson {
    private String version;
    private String data;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
