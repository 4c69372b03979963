package com.ralrebex.sdk.ad.ui.binder;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.widget.VideoView;

import com.ralrebex.sdk.ad.log.RalrebexUtils;
import com.ralrebex.sdk.ad.log.LogUtil;
import com.ralrebex.sdk.ad.ui.data.VideoAdData;
import com.ralrebex.sdk.ad.ui.view.VideoAdView;
import com.ralrebex.sdk.api.exception.KyException;

/**
 * Playback starts at bind time, but display and countdown wait for onPrepared. The cover stays
 * visible until it is removed after a delay.
 */
public class VideoViewBinder extends AdViewBinder<VideoAdView, VideoAdData>
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {

    private static final String TAG = VideoViewBinder.class.getSimpleName();

    private static final int DELAY_SHORT_MS = 100;
    private static final int DELAY_MEDIUM_MS = 600;
    private static final int DELAY_LONG_MS = 1200;

    private VideoAdView videoView;

    public VideoViewBinder() {
    }

    @Override
    @Nullable
    public VideoAdView createView(@NonNull Context context) {
        return createVideoView(context);
    }

    @Override
    protected boolean bindViewData(VideoAdView view, VideoAdData data) {
        return bindVideo(view, data);
    }

    @Override
    public void releaseView(VideoAdView view) {
        releaseVideo(view);
    }

    @Nullable
    public VideoAdView createVideoView(@NonNull Context context) {
        return new VideoAdView(context);
    }

    /**
     * The cover is shown first, if usable, so it hides the video area until rendering starts. The
     * listeners are registered before setVideoPath and start.
     */
    protected boolean bindVideo(VideoAdView view, VideoAdData data) {
        if (data == null || view == null) {
            return false;
        }

        this.videoView = view;

        Bitmap bitmap = data.getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            videoView.setImageBitmap(bitmap);
        }

        VideoView videoView = this.videoView.getVideoView();
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);

        videoView.setVideoPath(data.getVideoPath());

        videoView.start();

        return true;
    }

    /**
     * 释放广告视频
     */
    public void releaseVideo(VideoAdView view) {
        if (view != null) {
            view.releaseWidgets();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtil.debug(TAG, "onCompletion");

        if (listener != null) {
            listener.onCompletion("video ad play completed");
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.debug(TAG, "onError");

        if (listener != null) {
            listener.onFail(new KyException("media player error"));
        }

        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogUtil.debug(TAG, "onPrepared, time = " + System.currentTimeMillis());

        if (listener != null) {
            listener.onAdDisplay();
        }

        // 用固定延时移除封面，否则等待开始渲染的通知
        if (RalrebexUtils.isXiaomiDevice()) {
            removeCoverDelayed(DELAY_LONG_MS);
        } else {
            if (Build.VERSION.SDK_INT < 17) {
                removeCoverDelayed(DELAY_MEDIUM_MS);
            } else {
                mp.setOnInfoListener(this);
            }
        }

        // The duration must be set before startCountDown, because skippability and the controller
        // both read it. The milliseconds are rounded to seconds, so 14600 becomes 15.
        int duration = mp.getDuration();
        LogUtil.debug(TAG, "duration = " + duration);
        adData.setDuration(Math.round(duration / 1000f));

        startCountDown();
    }

    /**
     * Uses the view stored by bindVideo, so it must only run after a successful bind.
     */
    private void removeCoverDelayed(int delay) {
        LogUtil.debug(TAG, "removeCover, delay = " + delay);
        videoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(TAG, "remove cover");
                videoView.hideCoverImage();
            }
        }, delay);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        LogUtil.debug(TAG, "onInfo, what = " + what + ", time = " + System.currentTimeMillis());

        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            removeCoverDelayed(DELAY_SHORT_MS);
        }

        //不消耗事件
        return false;
    }
}
