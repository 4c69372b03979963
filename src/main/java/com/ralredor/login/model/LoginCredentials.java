package com.ralredor.login.model;

/**
 * Result of a QR or mobile login poll. The login managers fill userName with the server's
 * "authorization", token with "userid" and expireTime with "loginTime".
 */
public class LoginCredentials {
    private String userName;
    private String token;
    private long expireTime;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
