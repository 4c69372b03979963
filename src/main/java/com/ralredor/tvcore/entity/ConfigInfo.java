package com.ralredor.tvcore.entity;

import java.util.Set;

/**
 * /api/v1/cloudConfig 返回值：{"server":{..},"bootChannel":{..},"blackMarkets":[..],"updateConfig":{..}}
 */
public class ConfigInfo {
    private ServerInfo server;
    private BootChannel bootChannel;
    private Set<String> blackMarkets;
    private UpdateConfig updateConfig;

    public ServerInfo getServer() {
        return server;
    }

    public void setServer(ServerInfo server) {
        this.server = server;
    }

    public BootChannel getBootChannel() {
        return bootChannel;
    }

    public void setBootChannel(BootChannel bootChannel) {
        this.bootChannel = bootChannel;
    }

    public Set<String> getBlackMarkets() {
        return blackMarkets;
    }

    public void setBlackMarkets(Set<String> blackMarkets) {
        this.blackMarkets = blackMarkets;
    }

    public UpdateConfig getUpdateConfig() {
        return updateConfig;
    }

    public void setUpdateConfig(UpdateConfig updateConfig) {
        this.updateConfig = updateConfig;
    }

    /**
     * How updates are offered.
     */
    public static class UpdateConfig {
        private int updateType;

        public int getUpdateType() {
            return updateType;
        }

        public void setUpdateType(int updateType) {
            this.updateType = updateType;
        }
    }
}
