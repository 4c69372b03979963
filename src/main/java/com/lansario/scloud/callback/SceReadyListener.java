package com.lansario.scloud.callback;

/**
 * SCE服务可用的回调
 */
public interface SceReadyListener
{
    void onReady();
}
