/*
 * An AdView whose content is a full-size VideoView with a full-size cover ImageView added after
 * it, so the cover draws on top until hideCoverImage fades it out. The video view carries
 * VIDEO_VIEW_TAG, which is how VideoCountDownController finds it through findViewWithTag.
 * releaseWidgets stops playback, detaches the player listeners and clears the cover before the
 * base release. After that, getVideoView returns null.
 */
package com.ralrebex.sdk.ad.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ralrebex.sdk.ad.log.LogUtil;

/**
 * Description: Initialize widgets in VideoAdView <br/>
 */
public class VideoAdView extends AdView {

    private VideoView videoView;

    private ImageView imageView;

    public VideoAdView(Context context) {
        super(context);
        init();
    }

    public VideoAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void init() {
        Context context = getContext();
        videoView = new VideoView(context);
        videoView.setLayoutParams(
                createLayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT, 0, 0, 0, 0));
        addView(videoView);
        // findViewWithTag matches by equals on this string, so the tag must stay identical to the
        // constant VideoCountDownController searches for.
        videoView.setTag(VIDEO_VIEW_TAG);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(
                createLayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT, 0, 0, 0, 0));
        // Added after the video view so it is drawn over it, as the cover that hideCoverImage
        // removes.
        addView(imageView);

        // Base init runs last, once both content views exist.
        super.init();
    }

    @Override
    public void releaseWidgets() {
        if (videoView != null) {
            // Playback is stopped and every listener cleared so the player no longer calls into
            // the listener objects after release.
            videoView.stopPlayback();
            videoView.setOnPreparedListener(null);
            videoView.setOnCompletionListener(null);
            videoView.setOnErrorListener(null);
            // setOnInfoListener on VideoView exists only from API level 17, so older devices skip
            // it.
            if (Build.VERSION.SDK_INT >= 17) {
                videoView.setOnInfoListener(null);
            }
            videoView = null;
        }
        if (imageView != null) {
            imageView.setImageBitmap(null);
            imageView = null;
        }
        super.releaseWidgets();
    }

    public void setImageBitmap(Bitmap bitmap) {
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Fades out the cover image and clears it once the fade has finished.
     */
    public void hideCoverImage() {
        if (imageView != null) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            // Keeps the image at alpha 0 once the fade ends; without this, the image would return
            // to full opacity before the bitmap is cleared.
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setDuration(100);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    LogUtil.debug("VideoAdView", "onAnimationStart");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    LogUtil.debug("VideoAdView", "onAnimationEnd");
                    // The fade lasts 100 ms, and releaseWidgets may null imageView during it,
                    // hence the check.
                    if (imageView != null) {
                        imageView.setImageBitmap(null);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            imageView.startAnimation(alphaAnimation);
        }
    }

    public VideoView getVideoView() {
        return videoView;
    }
}
