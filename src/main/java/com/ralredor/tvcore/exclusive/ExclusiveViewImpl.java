/*
 * Builds the exclusive overlay from layout_exclusive and adds it to the given container on show,
 * then removes it on hide. It owns an ExclusivePresenter configured with itself as the view, a
 * scaled QR size and auto-refresh off. show attaches the layout and either requests a QR through
 * the presenter or hides the content. The presenter's callbacks swap the QR image for a state icon
 * and message, and some failures post delayed retries through requestLoginQr. setChannels picks a
 * title and subtitle from the login config or string resources, depending on how many channels
 * there are.
 */
package com.ralredor.tvcore.exclusive;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralredor.appengine.log.Logger;
import com.ralredor.tvcore.R;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.glide.ImageLoader;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.login.entity.LoginConfigResponse;
import com.ralredor.uicompat.scale.ScaleHelper;

import java.util.List;

public class ExclusiveViewImpl implements ExclusiveView {

    private ExclusivePresenter presenter;

    private Context context;

    private ViewGroup container;

    private View rootView;

    private ImageView bgImage;

    private FrameLayout qrContainer;

    private ImageView qrImage;

    private LinearLayout stateLayout;

    private ImageView stateIcon;

    private TextView stateText;

    private TextView invalidTitle;

    private TextView invalidSubtitle;

    private LinearLayout channelsLayout;

    private TextView channelOne;

    private TextView channelTwo;

    private TextView channelThree;

    private TextView channelFour;

    /**
     * Created once and reused, so hide and release can cancel a pending retry with
     * removeCallbacks.
     */
    private Runnable refreshRunnable;

    /**
     * Counts retry attempts since the last first-time show; scheduleRefresh stops posting once it
     * passes 2.
     */
    private int refreshCount;

    private boolean visible = false;

    /**
     * Set by setChannels; showContent reveals the channel list only when it is true.
     */
    private boolean multiChannel = false;

    /**
     * Pixel size, after scaling, for the part of a title after its first newline.
     */
    private int subtitleTextSize = 0;

    public ExclusiveViewImpl(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;

        // Inflated without a parent; attachView adds it to the container later.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.layout_exclusive, null, false);
        bgImage = (ImageView) rootView.findViewById(R.id.iv_exclusive_bg);
        qrContainer = (FrameLayout) rootView.findViewById(R.id.frame_exclusive_qr_container);
        qrImage = (ImageView) rootView.findViewById(R.id.iv_ad_login_qr);
        stateLayout = (LinearLayout) rootView.findViewById(R.id.linear_ad_login_state);
        stateIcon = (ImageView) rootView.findViewById(R.id.iv_ad_login_state);
        stateText = (TextView) rootView.findViewById(R.id.tv_ad_login_state_tip);

        int titleLineSpacing = (int) rootView.getResources().getDimension(R.dimen.p_15);
        titleLineSpacing = ScaleHelper.getInstance().scaleHeight(titleLineSpacing);
        invalidTitle = (TextView) rootView.findViewById(R.id.tv_invalid_title);
        invalidTitle.setLineSpacing(titleLineSpacing, 1.0f);
        invalidSubtitle = (TextView) rootView.findViewById(R.id.tv_invalid_subtitle);

        channelsLayout = (LinearLayout) rootView.findViewById(R.id.linear_channels);
        channelOne = (TextView) rootView.findViewById(R.id.tv_channel_one);
        channelTwo = (TextView) rootView.findViewById(R.id.tv_channel_two);
        channelThree = (TextView) rootView.findViewById(R.id.tv_channel_three);
        channelFour = (TextView) rootView.findViewById(R.id.tv_channel_four);

        int stateLineSpacing = (int) rootView.getResources().getDimension(R.dimen.p_8);
        stateLineSpacing = ScaleHelper.getInstance().scaleHeight(stateLineSpacing);
        stateText.setLineSpacing(stateLineSpacing, 1.0f);

        // The presenter is created here with the layout's context, so its Handler binds to the
        // constructing thread's Looper.
        presenter = new ExclusivePresenter(rootView.getContext());

        int qrSize = (int) rootView.getResources().getDimension(R.dimen.p_380);
        qrSize = ScaleHelper.getInstance().scaleWidth(qrSize);

        subtitleTextSize = (int) rootView.getResources().getDimension(R.dimen.p_50);
        subtitleTextSize = ScaleHelper.getInstance().scale((float) subtitleTextSize);
        // The scaled QR size is passed to the presenter and used for every QR bitmap it draws.
        presenter.configure(this, qrSize, false);
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean show(Channel channel, boolean reentry) {

        showInternal(channel, reentry);

        return true;
    }

    private void showInternal(Channel channel, boolean reentry) {
        loadBackground();
        // Already showing: only the background is checked, and no QR is requested again.
        if (visible) {
            visible = true;
            return;
        }

        attachView();

        // On reentry the title, channels and QR stay hidden, so scheduleRefresh can post retries,
        // because the QR container is not visible.
        if (!reentry) {
            if (presenter != null) {
                presenter.requestQr("", channel);
            }
            showContent();
        } else {
            hideContent();
        }
        visible = true;
        // Each first-time show resets the retry budget to two.
        refreshCount = 0;
    }

    public void hide() {
        // A pending retry is cancelled before the layout is detached, so it cannot request a QR
        // while the screen is hidden.
        rootView.removeCallbacks(refreshRunnable);
        container.removeView(rootView);
        if (visible && presenter != null) {
            // stopLogin clears the presenter's request flag, so the next show requests a QR again.
            presenter.stopLogin();
        }
        visible = false;
    }

    /**
     * Example: "Title\nSub" gives index 5, and the span from index 5 to the end draws "\nSub" at
     * subtitleTextSize. Empty arguments leave the current text unchanged.
     */
    public void setTitles(String firstTitle, String secondTitle) {
        if (!TextUtils.isEmpty(firstTitle)) {
            int subIndex = -1;
            if (firstTitle.contains("\n")) {
                subIndex = firstTitle.indexOf("\n");
            }
            SpannableString spannableString = new SpannableString(firstTitle);
            if(subIndex >= 0) {
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(subtitleTextSize);
                spannableString.setSpan(absoluteSizeSpan, subIndex, firstTitle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            invalidTitle.setText(spannableString);
        }
        if (!TextUtils.isEmpty(secondTitle)) {
            invalidSubtitle.setText(secondTitle);
        }
    }

    public void setChannels(List<Channel> first) {
        boolean showChannels = false;
        LoginConfigResponse loginConfigResponse = LoginManager.getInstance().getLoginConfig();
        // Only lists with at least two entries can show the channel row; index counts the non-null
        // channels that were placed.
        if (first != null && first.size() > 1) {
            int index = -1;
            for (Channel channel : first) {
                if (channel == null) {
                    continue;
                }
                index++;
                if (index == 0) {
                    channelOne.setText(channel.getName());
                    channelOne.setVisibility(View.VISIBLE);
                } else if (index == 1) {
                    channelTwo.setText(channel.getName());
                    channelTwo.setVisibility(View.VISIBLE);
                } else if (index == 2) {
                    channelThree.setText(channel.getName());
                    channelThree.setVisibility(View.VISIBLE);
                } else {
                    // Any fourth or later non-null channel fills the last slot, and the loop stops
                    // there.
                    channelFour.setText(channel.getName());
                    channelFour.setVisibility(View.VISIBLE);
                    break;
                }
            }

            // Example: three non-null channels end with index 2, so only channelFour is hidden. A
            // list of nulls leaves index at -1 and falls back to the one-channel titles.
            if (index < 0) {
                channelsLayout.setVisibility(View.GONE);
                showChannels = false;
            } else {
                showChannels = true;
                if (index <= 2) {
                    channelFour.setVisibility(View.GONE);
                }
                if (index <= 1) {
                    channelThree.setVisibility(View.GONE);
                }
                if (index <= 0) {
                    channelTwo.setVisibility(View.GONE);
                }
                channelsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            showChannels = false;
        }

        String subTitle = "";
        String title = "";
        boolean empty;
        if (!showChannels) {
            // Covers a null list, an empty list or a null first element, so the single-channel
            // title is built with an empty name.
            empty = first == null || first.isEmpty() || first.get(0) == null;
            if (loginConfigResponse != null && !TextUtils.isEmpty(loginConfigResponse.getOneChannelSubTitle())) {
                subTitle = Html.fromHtml(loginConfigResponse.getOneChannelSubTitle()).toString();
            } else {
                subTitle = rootView.getResources().getString(R.string.login_up_down_one_subtitle);
            }

            if (loginConfigResponse != null && !TextUtils.isEmpty(loginConfigResponse.getOneChannelTitle())) {
                // The literal text "name" in the configured title is replaced by the first
                // channel's name.
                title = Html.fromHtml(loginConfigResponse.getOneChannelTitle()).toString()
                        .replace("name", empty ? "" : first.get(0).getName());
            } else {
                title = rootView.getResources().getString(R.string.login_up_down_one_title,
                        empty ? "" : first.get(0).getName());
            }

            multiChannel = false;
            channelsLayout.setVisibility(View.GONE);
        } else {
            multiChannel = true;
            if (loginConfigResponse != null && !TextUtils.isEmpty(loginConfigResponse.getMoreChannelSubTitle())) {
                subTitle = Html.fromHtml(loginConfigResponse.getMoreChannelSubTitle()).toString();
            } else {
                subTitle = rootView.getResources().getString(R.string.login_up_down_more_subtitle);
            }

            if (loginConfigResponse != null && !TextUtils.isEmpty(loginConfigResponse.getMoreChannelTitle())) {
                title = Html.fromHtml(loginConfigResponse.getMoreChannelTitle()).toString();
            } else {
                title = rootView.getResources().getString(R.string.login_up_down_more_title);
            }
        }
        setTitles(title, subTitle);
    }

    @Override
    public void showQrCode(Bitmap bitmap) {
        setQrImage(bitmap);
    }

    @Override
    public void onLoginStateReset() {
    }

    @Override
    public void onLoginSuccess() {
        showLoginSuccess();
    }

    @Override
    public void onLoginFail() {
        showLoginFail();
        scheduleRefresh();
    }

    @Override
    public void onQrInvalid() {
        showQrInvalid();
    }

    @Override
    public void onWxLoginFail() {
        showWxLoginFail();
        scheduleRefresh();
    }

    public void refreshChannel(Channel channel) {
        if (visible) {
            showContent();
            presenter.requestQr("", channel);
        }
    }

    /**
     * Retries only while shown with the QR container hidden, and at most twice per show, each
     * three seconds after the failure.
     */
    private void scheduleRefresh() {
        if (visible && qrContainer.getVisibility() != View.VISIBLE) {
            refreshCount++;
            if (refreshCount > 2) {
                return;
            }

            if (refreshRunnable == null) {
                refreshRunnable = new Runnable() {
                    @Override
                    public void run() {
                        presenter.requestLoginQr();
                    }
                };
            }
            rootView.postDelayed(refreshRunnable, 3000);
        }
    }

    private void showWxLoginFail() {
        hideQr();
        stateIcon.setImageResource(R.drawable.ic_login_fail);
        stateText.setText(R.string.wx_ad_fail);
        stateLayout.setVisibility(View.VISIBLE);
    }

    private void showLoginFail() {
        hideQr();
        stateIcon.setImageResource(R.drawable.ic_login_fail);
        stateText.setText(R.string.login_ad_fail);
        stateLayout.setVisibility(View.VISIBLE);
    }

    private void showLoginSuccess() {
        hideQr();
        stateIcon.setImageResource(R.drawable.ic_login_success);
        stateText.setText(R.string.login_ad_success);
        stateLayout.setVisibility(View.VISIBLE);
    }

    private void showQrInvalid() {
        hideQr();
        stateIcon.setImageResource(R.drawable.ic_login_fail);
        stateText.setText(R.string.qr_ad_invalid);
        stateLayout.setVisibility(View.VISIBLE);
    }

    private void setQrImage(Bitmap bitmap) {
        qrImage.setImageBitmap(bitmap);
        stateLayout.setVisibility(View.GONE);
        qrImage.setVisibility(View.VISIBLE);
    }

    private void hideQr() {
        qrImage.setVisibility(View.GONE);
    }

    public void release() {
        // Unlike hide, it leaves the layout attached and visible unchanged.
        rootView.removeCallbacks(refreshRunnable);
        hideContent();
        presenter.stopLogin();
    }

    private void hideContent() {
        invalidTitle.setVisibility(View.GONE);
        channelsLayout.setVisibility(View.GONE);
        invalidSubtitle.setVisibility(View.GONE);
        qrContainer.setVisibility(View.GONE);
    }

    private void showContent() {
        invalidTitle.setVisibility(View.VISIBLE);
        if (multiChannel) {
            channelsLayout.setVisibility(View.VISIBLE);
        }
        invalidSubtitle.setVisibility(View.VISIBLE);
        qrContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The layout is removed from the container and from any other parent first, because
     * ViewGroup.addView throws when the child already has a parent.
     */
    public void attachView(){
        container.removeView(rootView);
        try {
            if( rootView.getParent()!=null) {
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        } catch (Exception e) {
            Logger.warnWithThrowable("ExclusiveView", "", e);
        }
        container.addView(rootView);
    }

    private void loadBackground() {
        // Loads only when nothing is drawn yet, so repeated shows do not reload the image.
        if (bgImage.getDrawable() == null) {
            ImageLoader.loadResource(context, bgImage, R.drawable.bg_exclusive);
        }
    }
}
