/*
 * Static accessors that give the console fixed app identity values, the market channel and the
 * plugin version read from other components, plus a channel cache refresh.
 */
package com.ralredor.newlive.console;

import com.ralredor.c.plugin.PluginManager;
import com.ralredor.newlive.main.LiveApplication;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.util.AppInfoHolder;

/**
 * App信息
 *
 */
public class AppInfo {

    /**
     * 返回旧包名
     * @return 旧应用包名
     */
    public static String getLegacyPackageName() {
        return "com.belviza.tvlive2.beta";
    }

    /**
     * 返回应用版本号名称
     * @return 版本号名称
     */
    public static String getVersionName() {
        return "1.8.7";
    }

    /**
     * 返回频道源
     * @return 频道源标示
     */
    public static String getChannelSource() {
        return AppInfoHolder.getMarketChannelName();
    }

    /**
     * 返回插件版本
     * @return 插件版本字符串
     */
    public static String getPluginVersion() {
        // The empty-string prefix turns whatever getPluginVersion returns into its string form.
        return "" + PluginManager.getPluginVersion(LiveApplication.getAppContext());
    }

    /**
     * 清理频道缓存
     * @return 固定返回0
     */
    public static int clearChannelCache() {
        ChannelManager.getInstance().refreshConsole();
        return 0;
    }

    /**
     * Always 0; no other state is consulted.
     */
    public static int getDefaultStatus() {
        return 0;
    }
}
