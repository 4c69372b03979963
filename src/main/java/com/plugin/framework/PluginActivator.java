package com.plugin.framework;

import android.content.Context;
import android.os.Bundle;

/**
 * @description:插件生命周期;使用时，需在apk中生成该类
 */
public interface PluginActivator {
    /**
     * apk初始化工作
     */
    public void onPreLaunch(Context ctx, Bundle bundle);

    /**
     * apk启动
     */
    public void onLaunch(Context ctx, Bundle bundle);

    /**
     * apk停止
     */
    public void onExit();
}
