/*
 * Menu-style panel with an icon, a menu background, info text and a button. bindChannel fills them
 * from the bound item, picking installed or not-installed texts through isInstalled; refreshButton
 * recomputes only the button text after a download ends or fails. A literal backslash-n in any
 * text becomes a line break.
 */
package com.ralredor.tvcore.recommend;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralredor.tvcore.R;
import com.ralredor.tvcore.app.RecommendItem;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.glide.ImageLoader;

public class RecommendView extends BaseOfflineRecommendView {
    private ImageView iconView;
    private ImageView menuBgView;
    private TextView infoText;

    public RecommendView(Context context, LeftKeyListener listener, int resId) {
        super(context, listener, resId);
    }

    @Override
    protected void initViews() {
        super.initViews();
        iconView = (ImageView) rootView.findViewById(R.id.iv_offline_icon);
        menuBgView = (ImageView) rootView.findViewById(R.id.iv_offline_bg);
        infoText = (TextView) rootView.findViewById(R.id.tv_recommend_info);
        downloadButton = (Button) rootView.findViewById(R.id.btn_recommend_download);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_horizontal);
    }

    /**
     * True only when the last bind had a non-empty menu background URL.
     */
    public boolean isMenuBgShown() {
        return menuBgView.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
    }

    @Override
    public void bindChannel(RecommendItem item, Channel channel) {
        super.bindChannel(item, channel);
        if (appInfo == null) {
            return;
        }
        // Empty or null URLs hide the view instead of loading.
        if (!TextUtils.isEmpty(appInfo.getIcon())) {
            ImageLoader.load(context, iconView, appInfo.getIcon());
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(appInfo.getMenuBgUrl())) {
            ImageLoader.load(context, menuBgView, appInfo.getMenuBgUrl());
            menuBgView.setVisibility(View.VISIBLE);
        } else {
            menuBgView.setVisibility(View.GONE);
        }
        String installInfo;
        String installBtn;
        // An app installed at the required version shows the install texts; otherwise the download
        // texts appear.
        if (isInstalled()) {
            installInfo = appInfo.getInstallInfo();
            installBtn = appInfo.getInstallBtn();
        } else {
            installInfo = appInfo.getInfo();
            installBtn = appInfo.getBtn();
        }
        if (!TextUtils.isEmpty(installInfo)) {
            infoText.setVisibility(View.VISIBLE);
            // Turns the two characters backslash and n into a real newline, so "Watch\nnow" shows
            // on two lines.
            installInfo = installInfo.replace("\\n", "\n");
            infoText.setText(installInfo);
        } else {
            infoText.setVisibility(View.GONE);
        }
        // An empty text leaves the button's previous label unchanged, unlike refreshButton, which
        // always overwrites it.
        if (!TextUtils.isEmpty(installBtn)) {
            installBtn = installBtn.replace("\\n", "\n");
            downloadButton.setText(installBtn);
        }
    }

    @Override
    protected void refreshButton() {
        super.refreshButton();
        if (appInfo == null) {
            return;
        }
        String installBtn;
        if (isInstalled()) {
            installBtn = appInfo.getInstallBtn();
        } else {
            installBtn = appInfo.getBtn();
        }
        if (!TextUtils.isEmpty(installBtn)) {
            installBtn = installBtn.replace("\\n", "\n");
        }
        // A null or empty text leaves the button blank, since TextView shows null as empty.
        downloadButton.setText(installBtn);
    }
}
