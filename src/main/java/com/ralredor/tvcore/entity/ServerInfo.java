package com.ralredor.tvcore.entity;

/**
 * API and login hosts from the cloud config.
 */
public class ServerInfo {
    private String apiHost;
    private String loginHost;

    public String getApiHost() {
        return apiHost;
    }

    public void setApiHost(String apiHost) {
        this.apiHost = apiHost;
    }

    public String getLoginHost() {
        return loginHost;
    }

    public void setLoginHost(String loginHost) {
        this.loginHost = loginHost;
    }
}
