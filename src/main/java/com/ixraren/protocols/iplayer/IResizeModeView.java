package com.ixraren.protocols.iplayer;

import android.view.View;

/**
 * 可按视频比例调整大小的播放窗口
 */
public interface IResizeModeView {

    View getView();

    /** SurfaceHolder或Surface，未创建时为null */
    Object getSurfaceTarget();

    void addCallback(SurfaceEventCallback callback);

    void setAspectRatio(float videoAspectRatio);

    void setResizeMode(ResizeMode resizeMode);

    void setOnSurfaceInVisibleListener(OnSurfaceInVisibleListener listener);

    void removeSurfaceInVisibleListener();

    enum ResizeMode {
        /** 铺满 */
        RESIZE_MODE_FULL_FILL,
        /** 按视频比例适应 */
        RESIZE_MODE_FIT
    }

    interface OnSurfaceInVisibleListener {
        void onSurfaceInVisible(boolean inVisible);
    }
}
