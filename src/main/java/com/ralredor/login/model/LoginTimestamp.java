package com.ralredor.login.model;

/**
 * Result of the exclusive-equity poll: the server's "exclusiveTime".
 */
public class LoginTimestamp {
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
