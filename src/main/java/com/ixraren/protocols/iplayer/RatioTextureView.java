package com.ixraren.protocols.iplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.ixraren.protocols.utils.LogUtils;

/**
 * TextureView版的播放窗口，可裁剪画面；窗口目标为Surface
 */
public class RatioTextureView extends TextureView implements IResizeModeView {

    public ResizeMode resizeMode = ResizeMode.RESIZE_MODE_FULL_FILL;
    public float videoAspectRatio;
    public SurfaceEventCallback mCallback;
    public OnSurfaceInVisibleListener onSurfaceInVisibleListener;
    public Surface surface;

    public RatioTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                LogUtils.d("MP--", "RatioTextureView-surfaceCreated hashcode:" + RatioTextureView.this.hashCode());
                surface = new Surface(texture);
                if (mCallback != null) mCallback.onCreate(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                if (mCallback != null) mCallback.onChange(surface, width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                LogUtils.d("MP--", "RatioTextureView-surfaceDestroyed hashcode:" + RatioTextureView.this.hashCode());
                if (surface != null) {
                    surface.release();
                }
                surface = null;
                if (mCallback != null) mCallback.onDestroy(null);
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Same rule as RatioSurfaceView: only FIT shrinks to the video ratio.
        if (videoAspectRatio <= 0 || resizeMode != ResizeMode.RESIZE_MODE_FIT) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float aspectDeformation = videoAspectRatio / ((float) width / height) - 1;
        if (Math.abs(aspectDeformation) <= RatioSurfaceView.MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {
            return;
        }
        if (aspectDeformation > 0) {
            height = (int) (width / videoAspectRatio);
        } else {
            width = (int) (height * videoAspectRatio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        if (onSurfaceInVisibleListener != null) {
            onSurfaceInVisibleListener.onSurfaceInVisible(visibility == View.GONE);
        }
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public Surface getSurfaceTarget() {
        return surface;
    }

    @Override
    public void addCallback(SurfaceEventCallback callback) {
        mCallback = callback;
    }

    @Override
    public void setAspectRatio(float videoAspectRatio) {
        if (this.videoAspectRatio != videoAspectRatio) {
            this.videoAspectRatio = videoAspectRatio;
            requestLayout();
        }
    }

    @Override
    public void setResizeMode(ResizeMode resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

    @Override
    public void setOnSurfaceInVisibleListener(OnSurfaceInVisibleListener listener) {
        this.onSurfaceInVisibleListener = listener;
    }

    @Override
    public void removeSurfaceInVisibleListener() {
        this.onSurfaceInVisibleListener = null;
    }
}
