/*
 * Measures countdown progress from the ad's video when the host's view holds a VideoView tagged
 * VIDEO_VIEW_TAG, taking its duration and position through refreshFromVideo. When no such view is
 * found, it falls back to the elapsed time computed by the base class.
 */
package com.ralrebex.sdk.ad.ui.callback;

import android.widget.VideoView;

import com.ralrebex.sdk.ad.log.LogUtil;
import com.ralrebex.sdk.ad.ui.view.AdView;

/**
 * Count down that follows the ad video's playback position, falling back to elapsed time <br/>
 */
public class VideoCountDownController extends CountDownController {

    private static final String TAG = VideoCountDownController.class.getSimpleName();

    @Override
    protected void refreshTime() {
        VideoView videoView = null;
        AdView adView = host.getView();
        if (adView != null) {
            LogUtil.debug(TAG, "ad view is not null");
            videoView = (VideoView) adView.findViewWithTag(AdView.VIDEO_VIEW_TAG);
        }
        if (videoView == null) {
            LogUtil.debug(TAG, "video view is null");
            super.refreshTime();
        } else {
            refreshFromVideo(videoView);
        }
    }
}
