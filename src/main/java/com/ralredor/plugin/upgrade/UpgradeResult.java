/*
 * Carries the outcome of one upgrade check: a status, an optional failure reason, the module name
 * and the plugin info behind a successful install, filled in by PluginUpgradeAgent while
 * checkUpgrade runs.
 */
package com.ralredor.plugin.upgrade;

/**
 * @Des 插件更新结果类
 */
public class UpgradeResult {

    /**
     * None means the installed file was kept; the three Failed values name the step that failed.
     */
    public enum UpgradeStatus {
        None,
        Success,
        DownloadFailed,
        ExtractFailed,
        CheckFailed,
        UnKnownError
    }

    private UpgradeStatus status;
    private String reason;
    private String module;
    private PluginInfo pluginInfo;

    public UpgradeResult(UpgradeStatus status) {
        this.status = status;
    }

    public UpgradeStatus getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }

    public String getModule() {
        return module;
    }

    public PluginInfo getPluginInfo() {
        return pluginInfo;
    }

    public void setStatus(UpgradeStatus status) {
        this.status = status;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setPluginInfo(PluginInfo pluginInfo) {
        this.pluginInfo = pluginInfo;
    }
}
