/*
 * Groups the exit ad interfaces: a one-method availability check, and the display contract that
 * ExitAdManager implements, covering showing into a container, dismissing, click handling, jump
 * app download and install, and pause/resume hooks.
 */
package com.ralredor.tvcore.ad.exit;

import android.widget.RelativeLayout;

import com.ralredor.appengine.download.DownloadListener2;
import com.ralredor.tvcore.ad.model.ExitRecommend;

import java.io.File;

public class ExitAdContract {

    public interface ExitAdChecker {

        boolean isAvailable();

    }

    public interface ExitAdView {

        void show(RelativeLayout container, ExitAdManager.ExitAdListener listener);

        boolean isShowing();

        void dismiss();

        /**
         * 给显示的广告进行事件处理
         */
        int handleClick(ExitRecommend ad);

        /**
         * 下载
         */
        void downloadAd(ExitRecommend exitRecommend, DownloadListener2 callback);

        /**
         * 下载结束
         */
        void onFileReady(File file, ExitRecommend exitRecommend);

        void onPause();

        void onResume();
    }

}
