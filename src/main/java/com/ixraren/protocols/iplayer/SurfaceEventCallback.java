package com.ixraren.protocols.iplayer;

/**
 * 播放窗口的生命周期回调，参数为SurfaceHolder或Surface
 */
public interface SurfaceEventCallback {

    void onCreate(Object glues);

    void onChange(Object glues, int width, int height);

    void onDestroy(Object glues);
}
