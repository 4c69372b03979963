/*
 * Inflates the hot-channel layout into the given dialog and fills it from a HotInfo. show animates
 * the dialog in and schedules an automatic hide after 20 seconds. hide cancels that pending hide
 * and sets the dialog to GONE.
 */
package com.ralredor.tvcore.ad.hot;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralredor.tvcore.R;
import com.ralredor.tvcore.glide.ImageLoader;
import com.ralredor.tvcore.service.hot.model.HotInfo;

public class HotAdView {

    private Context context;
    private LinearLayout container;

    private ImageView imageView;
    private TextView titleView;
    private TextView subTitleView;

    private Button actionButton;

    private Animation fadeIn;

    public HotAdView(LinearLayout dialog) {
        context = dialog.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        container = dialog;
        // attachToRoot is true, so the child views are looked up on the container itself.
        inflater.inflate(R.layout.hot_dialog, container, true);
        imageView = container.findViewById(R.id.iv_hot_img);
        titleView = container.findViewById(R.id.tv_hot_title);
        subTitleView = container.findViewById(R.id.tv_hot_sub_title);
        actionButton = container.findViewById(R.id.btn_hot);
    }

    public void setActionListener(View.OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }

    /**
     * type is not used, and the button text is always the same string.
     */
    public void bind(HotInfo info, int type) {
        ImageLoader.load(context, imageView, info.getImgUrl());
        titleView.setText(info.getTitle());
        subTitleView.setText(info.getSubTitle());
        actionButton.setText(R.string.ok_long_launch);
    }

    public void show() {
        // Does nothing when the dialog is already visible, so repeated calls neither restart the
        // animation nor post a second timer.
        if (container.getVisibility() != View.VISIBLE) {
            if (fadeIn == null) {
                fadeIn = AnimationUtils.loadAnimation(context, R.anim.right_in);
            }

            container.startAnimation(fadeIn);
            container.setVisibility(View.VISIBLE);
            actionButton.clearFocus();

            // 20秒后自动隐藏
            container.postDelayed(hideRunnable, 20 * 1000);
        }
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public void hide() {
        Log.i("appHot", "hide");
        // Removing the pending runnable keeps a timer from an earlier showing from hiding a later
        // one early.
        container.removeCallbacks(hideRunnable);
        container.setVisibility(View.GONE);
    }
}
