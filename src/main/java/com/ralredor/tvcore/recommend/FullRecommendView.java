/*
 * Full-screen variant of the panel: it finds its own background image, button and progress bar,
 * shows the item's background image only when a URL is present, and always leaves the button text
 * empty after a refresh.
 */
package com.ralredor.tvcore.recommend;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralredor.tvcore.R;
import com.ralredor.tvcore.app.RecommendItem;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.glide.ImageLoader;

public class FullRecommendView extends BaseOfflineRecommendView {
    private ImageView bgImage;

    public FullRecommendView(Context context, LeftKeyListener listener, int resId) {
        super(context, listener, resId);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bgImage = (ImageView) rootView.findViewById(R.id.iv_full_recommend_bg);
        downloadButton = (Button) rootView.findViewById(R.id.btn_full_recommend_download);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_full_recommend_horizontal);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
    }

    @Override
    public void bindChannel(RecommendItem item, Channel channel) {
        super.bindChannel(item, channel);
        // When item was null, super keeps the previous appInfo, so this returns only if no item
        // was ever bound.
        if (appInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(appInfo.getBgUrl())) {
            bgImage.setVisibility(View.VISIBLE);
            ImageLoader.load(context, bgImage, appInfo.getBgUrl());
        } else {
            bgImage.setVisibility(View.GONE);
        }
        refreshButton();
    }

    @Override
    protected void refreshButton() {
        super.refreshButton();
        // Clearing the text also removes any percentage left from a download.
        downloadButton.setText("");
    }

    /**
     * Lets callers end the download state without detaching the view, unlike detach.
     */
    public void resetDownloadState() {
        downloading = false;
        progressBar.setVisibility(View.GONE);
        refreshButton();
    }
}
