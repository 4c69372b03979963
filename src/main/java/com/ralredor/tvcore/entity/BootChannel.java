package com.ralredor.tvcore.entity;

/**
 * The channel to start with while the server time is in one of the periods of time, "start-end#start-end".
 */
public class BootChannel {
    private String id;
    private String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
