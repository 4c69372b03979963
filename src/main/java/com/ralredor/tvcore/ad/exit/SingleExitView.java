/*
 * Shows one exit recommendation: a background picture, a pulsing prompt button and, when a click
 * asks for it, a download with a progress bar. bindData stores the recommend and resets the views,
 * and later clicks, download callbacks and text updates all read that stored field. Focus on the
 * button stops the pulse, and losing focus restarts it unless the progress bar is showing. The
 * download listener is built once and reused for every later download. Its success and failure
 * callbacks reset the bar and button text only when callback.isExitAllowed() returns true.
 */
package com.ralredor.tvcore.ad.exit;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ralredor.appengine.download.DownloadListener2;
import com.ralredor.tvcore.R;
import com.ralredor.tvcore.ad.model.ExitRecommend;
import com.ralredor.tvcore.glide.ImageLoader;
import com.ralredor.uicompat.scale.ScaleHelper;

import java.io.File;

public class SingleExitView extends AbstractExitView {
    private ExitRecommend recommend;
    private ImageView bgImage;
    private RelativeLayout promptLayout;
    private RelativeLayout recommendLayout;
    private ImageView iconView;
    private Button promptButton;
    private ProgressBar progressBar;
    /**
     * Length of one leg of the pulse; with reverse repeat the icon grows for 400 ms, then shrinks
     * for 400 ms.
     */
    private final int durationMs = 400;
    private Animation scaleAnimation;
    private DownloadListener2 downloadListener;

    public SingleExitView(Context context, ExitAdManager.ExitAdListener l) {
        super(R.layout.single_exit_ad, context, l);
    }

    @Override
    protected void initViews() {
        bgImage = rootView.findViewById(R.id.iv_dialog_exit_bg);
        promptLayout = rootView.findViewById(R.id.relative_prompt_layout);
        recommendLayout = rootView.findViewById(R.id.relative_recommend);
        iconView = rootView.findViewById(R.id.iv_exit_prompt);
        promptButton = rootView.findViewById(R.id.btn_exit_prompt);
        progressBar = rootView.findViewById(R.id.pb_vertical);

        // Start in the idle state, with no progress bar and the prompt visible; bindData repeats
        // this reset for each new recommend.
        progressBar.setVisibility(View.GONE);
        promptLayout.setVisibility(View.VISIBLE);

        promptButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    //获取焦点，按钮动画停止
                    stopRecommendAnimation();
                } else {
                    //失去焦点，未在下载时按钮动画开始
                    callback.onAdExit();
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        startRecommendAnimation();
                    }
                }
            }
        });

        promptButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 拦截上、下、右方向键，焦点不离开按钮
                return event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
            }
        });

        promptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecommendAnimation();
                // Only a result of 3 changes this view; any other value leaves the button text and
                // bar as they were.
                int result = listener.handleClick(recommend);
                // 返回3时开始下载
                if (result == 3) {
                    // While downloading, the button shows the recommend's "up" texts. Progress is
                    // zeroed first so a bar left at 100 by an earlier download does not flash.
                    promptButton.setText(buildPromptText(recommend.getBtnUpText(), recommend.getBtnUpSubText()));
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.VISIBLE);
                    startDownload();
                }
            }
        });
    }

    private void startDownload() {
        if (downloadListener == null) {
            // Created on the first download and then kept. It reads the recommend field when each
            // callback fires, so a rebind during a download makes later callbacks use the new
            // recommend.
            downloadListener = new DownloadListener2() {
                @Override
                public void onStart() {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onSuccess(File file) {
                    // Progress is set to 100 even when exit is not allowed, and in that case the
                    // bar stays visible and full. The file is passed on in both cases.
                    progressBar.setProgress(100);
                    if (callback.isExitAllowed()) {
                        progressBar.setVisibility(View.GONE);
                        promptButton.setText(buildPromptText(recommend.getBtnText(), recommend.getBtnSubText()));
                    }
                    listener.onFileReady(file, recommend);
                }

                @Override
                public void onProgress(long downloadSize, long totalSize) {
                    // The ratio is computed in float before scaling, so 512 of 2048 bytes gives
                    // 0.25 * 100 = 25, where integer division would give 0.
                    int progress = (int) ((((float) downloadSize) / totalSize) * 100);
                    // Skips redundant updates when several byte counts map to the same percentage.
                    if (progressBar.getProgress() != progress) {
                        progressBar.setProgress(progress);
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    if (callback.isExitAllowed()) {
                        progressBar.setVisibility(View.GONE);
                        // On failure the button shows the download-failed text with the retry
                        // hint, and a later click goes through the same click path again.
                        promptButton.setText(buildPromptText(context.getString(R.string.download_fail), context.getString(R.string.ok_repeat)));
                    }
                }
            };
        }
        listener.downloadAd(recommend, downloadListener);
    }

    @Override
    protected void bindData(Object data) {
        recommend = (ExitRecommend) data;
        progressBar.setVisibility(View.GONE);
        promptLayout.setVisibility(View.VISIBLE);
        bgImage.setImageBitmap(null);
        // The old bitmap is cleared first so the previous recommend's background is not seen
        // meanwhile, and the new picture load is posted to the view's queue rather than run
        // inline.
        bgImage.post(new Runnable() {
            @Override
            public void run() {
                ImageLoader.load(context, bgImage, recommend.getBgPicUrl());
            }
        });
        // Without a button the prompt layout is hidden, which makes isAvailable return false and
        // stops startRecommendAnimation from running.
        if (recommend.isShowBtn()) {
            startRecommendAnimation();
            setPromptText(recommend.getBtnText(), recommend.getBtnSubText());
        } else {
            promptLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the prompt is visible, and in that case also moves focus to the
     * button, so callers should expect focus to change.
     */
    @Override
    public boolean isAvailable() {
        boolean result = false;
        if (promptLayout.getVisibility() == View.VISIBLE) {
            result = true;
            promptButton.requestFocusFromTouch();
        }
        return result;
    }

    private void setPromptText(String btnText, String subText) {
        promptButton.setText(buildPromptText(btnText, subText));
    }

    /**
     * 停止引导动画
     */
    private void stopRecommendAnimation() {
        if (recommendLayout != null) {
            recommendLayout.clearAnimation();
            ((AnimationDrawable) iconView.getDrawable()).stop();
        }
    }

    /**
     * 开始按钮动画
     */
    private void startRecommendAnimation() {
        if (promptLayout.getVisibility() == View.VISIBLE) {
            ((AnimationDrawable) iconView.getDrawable()).start();
            // The scale animation is built once and reused. It runs from 60% to 90% size around
            // the layout's centre, decelerating, and Integer.MAX_VALUE repeats keep it going until
            // clearAnimation.
            if (scaleAnimation == null) {
                scaleAnimation = new ScaleAnimation(0.6f, 0.9f, 0.6f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(durationMs);
                scaleAnimation.setRepeatMode(Animation.REVERSE);
                scaleAnimation.setRepeatCount(Integer.MAX_VALUE);
                scaleAnimation.setInterpolator(new DecelerateInterpolator(2.0f));
            }
            recommendLayout.startAnimation(scaleAnimation);
        }
    }

    /**
     * Builds "btnText\nsubText", with nulls as empty strings, and gives the second part its own
     * size. The span starts at the newline, so for "Install" and "Press OK" it covers indexes 7 to
     * 16. A sub text over five characters gets the p_23 size instead of p_25, and
     * SPAN_EXCLUSIVE_INCLUSIVE lets text appended at the end take the same size.
     */
    private android.text.SpannableString buildPromptText(String btnText, String subText) {
        String text = orEmpty(btnText) + "\n" + orEmpty(subText);
        android.text.SpannableString ss = new android.text.SpannableString(text);
        int subSize;
        if (subText != null && subText.length() > 5) {
            subSize = ScaleHelper.getInstance().scale(context.getResources().getDimension(R.dimen.p_23));
        } else {
            subSize = ScaleHelper.getInstance().scale(context.getResources().getDimension(R.dimen.p_25));
        }
        ss.setSpan(
                new android.text.style.AbsoluteSizeSpan(subSize),
                orEmpty(btnText).length(),
                text.length(),
                android.text.Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        );
        return ss;
    }

    private String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Hiding also stops the pulse and the frame animation so they do not keep running on a hidden
     * view.
     */
    @Override
    public void hide() {
        super.hide();
        stopRecommendAnimation();
    }
}
