/*
 * Manages a full-screen overlay that is inflated once and added to a container. It shows either a
 * LoginPanel with its own login QR (the channel state), or a standalone QR image with a subtitle
 * (the QR state), along with a title and up to four channel names. changeChannel, onStreamInvalid
 * and showOffline choose the state. visible and loginQrShown record what is attached, so hide,
 * refresh and later state switches know whether the panel must be hidden. Titles and QR paths come
 * from LoginManager or OfflineProgramManager config when non-empty, and from string resources
 * otherwise. A true hideQr attaches the overlay with its content hidden, and refresh can show the
 * content later.
 */
package com.ralredor.tvcore.login.fullscreen;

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
import com.ralredor.tvcore.app.OfflineProgramManager;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.entity.OfflineConfigResponse;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.login.LoginPanel;
import com.ralredor.tvcore.login.entity.LoginConfigResponse;
import com.ralredor.tvcore.util.QRUtils;
import com.ralredor.uicompat.scale.ScaleHelper;

import java.util.List;

public class FullScreenLoginView {

    private Context context;
    private View rootView;
    /**
     * Parent that attach adds the root view to and hide removes it from.
     */
    private ViewGroup container;

    /**
     * Panel built on frame_big_login_container, and its back interceptor never intercepts. It is
     * shown only in the channel state.
     */
    private LoginPanel loginController;

    private LinearLayout channelsLayout;
    private TextView channelOneView;
    private TextView channelTwoView;
    private TextView channelThreeView;
    private TextView channelFourView;

    private ImageView backgroundView;
    private TextView invalidTitleView;

    private FrameLayout qrContainer;
    private ImageView noLoginQrView;
    private TextView noLoginSubtitleView;
    /**
     * Whether showContent should make channelsLayout visible. setChannels sets it, and showOffline
     * and showInvalid clear it.
     */
    private boolean multiChannel = false;

    /**
     * True from any show call until hide, meaning the root view is attached.
     */
    private boolean visible;
    /**
     * True in the channel state, where the LoginPanel is used. False in the QR state, where
     * noLoginQrView is used.
     */
    private boolean loginQrShown;
    /**
     * Last URL given to loadQr and the bitmap drawn from it. This class owns the bitmap and
     * recycles it when it is replaced.
     */
    private String qrUrl;
    private Bitmap qrBitmap;
    private int qrSize;
    /**
     * Pixel size applied by setTitle from a title's first newline to its end.
     */
    private int titleTextSize = 0;

    /**
     * Stays -1 until showOffline runs. While it is set, refresh replays showOffline with the
     * stored region and type.
     */
    private int offlineRegion = -1;

    private boolean offlineShowing = false;

    public boolean isOfflineShowing() {
        return offlineShowing;
    }

    private int offlineType = -1;

    public boolean isLoginQrShown() {
        return loginQrShown;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Passed to LoginPanel.show. The value "streamInvalid" makes refresh look up the channel's HD
     * counterpart.
     */
    private String changeReason = "";

    public FullScreenLoginView(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;

        // Inflated without a parent. attach adds it to the container.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_full_screen_login, null, false);

        invalidTitleView = (TextView) rootView.findViewById(R.id.tv_invalid_title);
        int lineSpace = ScaleHelper.getInstance().scaleHeight((int) rootView.getResources().getDimension(R.dimen.p_15));
        invalidTitleView.setLineSpacing(lineSpace, 1);

        channelsLayout = (LinearLayout) rootView.findViewById(R.id.linear_channels);
        channelOneView = (TextView) rootView.findViewById(R.id.tv_channel_one);
        channelTwoView = (TextView) rootView.findViewById(R.id.tv_channel_two);
        channelThreeView = (TextView) rootView.findViewById(R.id.tv_channel_three);
        channelFourView = (TextView) rootView.findViewById(R.id.tv_channel_four);
        backgroundView = (ImageView) rootView.findViewById(R.id.iv_bg);

        qrContainer = (FrameLayout) rootView.findViewById(R.id.frame_qr_container);

        loginController = new LoginPanel(context, rootView.findViewById(R.id.frame_big_login_container), 2, R.string.login_ad_fail, R.string.qr_ad_invalid);
        loginController.setBackInterceptor(new LoginPanel.BackInterceptor() {
            @Override
            public boolean shouldIntercept() {
                return false;
            }
        });

        // Both sizes come from dimension resources scaled by ScaleHelper, so the title size and
        // the QR bitmap size follow the screen.
        titleTextSize = ScaleHelper.getInstance().scale((float) (int) rootView.getResources().getDimension(R.dimen.p_50));
        qrSize = ScaleHelper.getInstance().scaleWidth((int) rootView.getResources().getDimension(R.dimen.p_420));

        noLoginQrView = (ImageView) rootView.findViewById(R.id.iv_no_login_qr);
        noLoginSubtitleView = (TextView) rootView.findViewById(R.id.tv_no_login_subtitle);
    }

    public boolean changeChannel(Channel channel, boolean hideQr) {
        offlineShowing = false;
        changeReason = "changeChannel";
        showChannelState(channel, hideQr);
        // Always returns true.
        return true;
    }

    public void onStreamInvalid(Channel channel, boolean hideQr) {
        offlineShowing = false;
        changeReason = "streamInvalid";
        showChannelState(channel, hideQr);
    }

    /**
     * Region 2 shows the close-region title, subtitle and QR in the QR state. Any other region
     * uses the QR state on devices with login capability and the channel state otherwise. For
     * example, region 1 with type 2 and no login capability sets changeReason to
     * "offlineRiskRegion" and uses the risk-region title, or the default title if that is empty.
     */
    public void showOffline(int offlineRegion, int offlineType, Channel channel, boolean hideQr) {
        offlineShowing = true;
        this.offlineRegion = offlineRegion;
        this.offlineType = offlineType;
        multiChannel = false;
        channelsLayout.setVisibility(View.GONE);
        OfflineConfigResponse offlineConfigResponse = OfflineProgramManager.getInstance().getConfig();
        String title;
        String defaultLoginTitle = rootView.getResources().getString(R.string.offline_title);
        String defaultLoginSubtitle = rootView.getResources().getString(R.string.offline_subtitle);
        String subtitle;

        if (offlineRegion == 2) {
            //关闭
            if (offlineConfigResponse != null) {
                title = offlineConfigResponse.getCloseTitle();
                subtitle = offlineConfigResponse.getCloseSubtitle();
            } else {
                title = "";
                subtitle = "";
            }
            if (TextUtils.isEmpty(title)) {
                title = defaultLoginTitle;
            }
            if (TextUtils.isEmpty(subtitle)) {
                subtitle = defaultLoginSubtitle;
            }
            if (!TextUtils.isEmpty(subtitle)) {
                noLoginSubtitleView.setText(subtitle);
            }
            setTitle(title);

            String qrCodePath;
            if (offlineConfigResponse != null) {
                qrCodePath = offlineConfigResponse.getCloseOperateRegionQrCode();
            } else {
                qrCodePath = "";
            }

            // An empty path makes loadQr fall back to its fixed URL.
            showQrState(qrCodePath, hideQr);
        } else {
            if (LoginManager.getInstance().hasLoginCapability()) {
                //打开,登录
                String qrCodePath;
                if (offlineConfigResponse != null) {
                    // Types 1 to 3 each pick their own QR path. Any other type, 0 included, gives
                    // an empty path.
                    if (offlineType == 1) {
                        qrCodePath = offlineConfigResponse.getLoginOperateRegionQrCode();
                    } else if (offlineType == 2) {
                        qrCodePath = offlineConfigResponse.getLoginRiskRegionQrCode();
                    } else if (offlineType == 3) {
                        qrCodePath = offlineConfigResponse.getLoginRiskUserQrCode();
                    } else {
                        qrCodePath = "";
                    }
                    title = offlineConfigResponse.getTitle();
                    subtitle = offlineConfigResponse.getSubtitle();
                } else {
                    //登录版本设备，展示二维码页面，没有配置
                    title = "";
                    subtitle = "";
                    qrCodePath = "";
                }
                if (TextUtils.isEmpty(title)) {
                    title = defaultLoginTitle;
                }
                if (TextUtils.isEmpty(subtitle)) {
                    subtitle = defaultLoginSubtitle;
                }

                setTitle(title);

                if (!TextUtils.isEmpty(subtitle)) {
                    noLoginSubtitleView.setText(subtitle);
                }
                showQrState(qrCodePath, hideQr);
            } else {
                //不是登录版本
                if (offlineType == 1) {
                    // Type 0 only sets changeReason here. Its title below is always the default
                    // one.
                    changeReason = "offlineOperationRegion";
                } else if (offlineType == 2) {
                    changeReason = "offlineRiskRegion";
                } else if (offlineType == 3) {
                    changeReason = "offlineRiskUser";
                } else if (offlineType == 0) {
                    changeReason = "offlineOpenRegion";
                }

                if (offlineConfigResponse != null) {
                    if (offlineType == 1) {
                        title = offlineConfigResponse.getLoginOperateRegionTitle();
                    } else if (offlineType == 2) {
                        title = offlineConfigResponse.getLoginRiskRegionTitle();
                    } else if (offlineType == 3) {
                        title = offlineConfigResponse.getLoginRiskUserTitle();
                    } else {
                        title = "";
                    }
                } else {
                    title = "";
                }

                if (TextUtils.isEmpty(title)) {
                    title = defaultLoginTitle;
                }

                setTitle(title);

                // The channel state keeps the title set just above, because it does not change the
                // title.
                showChannelState(channel, hideQr);
            }
        }
    }

    private void showChannelState(Channel channel, boolean hideQr) {
        // 隐藏没有登录态二维码
        noLoginQrView.setVisibility(View.GONE);
        noLoginSubtitleView.setVisibility(View.GONE);

        // When the overlay is already visible it is left as it is and only the flags are set, so
        // the panel is not shown again here. refresh re-shows it.
        if (visible) {
            visible = true;
            loginQrShown = true;
        } else {
            // attach re-adds the root view, making it the container's last child so it draws on
            // top.
            attach();
            if (!hideQr) {
                if (loginController != null) {
                    loginController.show(channel, changeReason);
                }

                showContent();
                // Focus is requested after showContent so that the panel's tabs are visible.
                loginController.requestTabFocus();
            } else {
                // The overlay stays attached but blank. loginQrShown is still set, so a later
                // refresh knows which state to restore.
                hideContent();
            }

            visible = true;
            loginQrShown = true;
        }
    }

    private void showQrState(String url, boolean hideQr) {
        // Already visible with the QR image on screen: nothing is redrawn, and only the state
        // flags change.
        if (visible && noLoginQrView.getVisibility() == View.VISIBLE) {
            visible = true;
            loginQrShown = false;
        } else {
            // Switching from the channel state hides the LoginPanel before the standalone QR takes
            // its place.
            if (visible && loginQrShown && loginController != null) {
                loginController.hide();
            }
            attach();

            if (!hideQr) {
                showContent();
                noLoginSubtitleView.setVisibility(View.VISIBLE);
                loadQr(url);
            } else {
                hideContent();
            }

            visible = true;
            loginQrShown = false;
        }
    }

    public void hide() {
        offlineShowing = false;
        // The panel is hidden only if it was showing. loginQrShown is left as it is, and the next
        // show call resets it.
        container.removeView(rootView);
        if (visible && loginQrShown && loginController != null) {
            loginController.hide();
        }
        visible = false;
    }

    public void showInvalid(Channel channel) {
        LoginConfigResponse response = LoginManager.getInstance().getLoginConfig();
        String title;
        if (response != null) {
            // A non-empty invalid title is HTML-decoded twice. For example, "&lt;b&gt;x&lt;/b&gt;"
            // becomes "<b>x</b>" and then "x".
            String titleTemp = Html.fromHtml(response.getInvalidTitle()).toString();
            if (TextUtils.isEmpty(titleTemp)) {
                title = "";
            } else {
                // The title is decoded a second time only when the first pass is non-empty.
                title = Html.fromHtml(titleTemp).toString();
            }
        } else {
            title = "";
        }

        // The resource default covers both a missing config and an empty decoded title.
        if (TextUtils.isEmpty(title)) {
            title = rootView.getResources().getString(R.string.login_invalid_title);
        }

        multiChannel = false;
        channelsLayout.setVisibility(View.GONE);
        setTitle(title);
    }

    public void setTitle(String title) {
        // An empty title is ignored, so the previous text stays. For "Title\nSub" the index is 5,
        // and the span covers "\nSub" in titleTextSize.
        if (!TextUtils.isEmpty(title)) {
            int index = -1;
            if (title.contains("\n")) {
                index = title.indexOf("\n");
            }
            Spannable span = new SpannableString(title);
            if (index >= 0) {
                span.setSpan(new AbsoluteSizeSpan(titleTextSize), index, title.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            invalidTitleView.setText(span);
        }
    }

    public void setChannels(List<Channel> channels) {
        // This local shadows the field. The field is set further down, from the local's final
        // value.
        boolean multiChannel = false;
        LoginConfigResponse response = LoginManager.getInstance().getLoginConfig();
        // Lists of zero or one channel skip the loop and use the single-channel title.
        if (channels != null && channels.size() > 1) {
            int i = -1;
            // Null entries are skipped without using a slot, and i ends as the index of the last
            // filled slot. For [A, null, B], i is 1: slots one and two are filled, and three and
            // four are hidden.
            for (Channel c : channels) {
                if (c == null) {
                    continue;
                }

                i++;

                if (i == 0) {
                    channelOneView.setText(c.getName());
                    channelOneView.setVisibility(View.VISIBLE);
                } else if (i == 1) {
                    channelTwoView.setText(c.getName());
                    channelTwoView.setVisibility(View.VISIBLE);
                } else if (i == 2) {
                    channelThreeView.setText(c.getName());
                    channelThreeView.setVisibility(View.VISIBLE);
                } else {
                    channelFourView.setText(c.getName());
                    channelFourView.setVisibility(View.VISIBLE);
                    // The loop stops after the fourth name, so any further channels are not shown.
                    break;
                }
            }

            // A list with no non-null entry falls back to the single-channel title.
            if (i < 0) {
                multiChannel = false;
                channelsLayout.setVisibility(View.GONE);
            } else {
                multiChannel = true;
                if (i <= 2) {
                    channelFourView.setVisibility(View.GONE);
                }
                if (i <= 1) {
                    channelThreeView.setVisibility(View.GONE);
                }
                if (i <= 0) {
                    channelTwoView.setVisibility(View.GONE);
                }
                channelsLayout.setVisibility(View.VISIBLE);
            }
        }

        String title;
        if (!multiChannel) {
            // Only the first element supplies the name. When it is null, an empty name is used.
            boolean nameEmpty = (channels == null || channels.isEmpty() || channels.get(0) == null);

            if (response != null && !TextUtils.isEmpty(response.getOneChannelTitle())) {
                String templet = Html.fromHtml(response.getOneChannelTitle()).toString();
                // The literal text "name" in the config title is replaced. For example, "Watch
                // name" with channel "News" becomes "Watch News".
                title = templet.replace("name", nameEmpty ? "" : channels.get(0).getName());
            } else {
                title = rootView.getResources().getString(R.string.login_up_down_one_title, nameEmpty ? "" : channels.get(0).getName());
            }

            this.multiChannel = false;
            channelsLayout.setVisibility(View.GONE);
        } else {
            this.multiChannel = true;
            if (response != null && !TextUtils.isEmpty(response.getMoreChannelTitle())) {
                title = Html.fromHtml(response.getMoreChannelTitle()).toString();
            } else {
                title = rootView.getResources().getString(R.string.login_up_down_more_title);
            }
        }

        setTitle(title);
    }

    public void refresh(Channel channel) {
        // Does nothing while the overlay is not attached.
        if (visible) {
            if (loginQrShown) {
                // In the channel state, the panel and its content are shown again only on devices
                // without login capability. With capability the content is hidden.
                if (!LoginManager.getInstance().hasLoginCapability()) {
                    showContent();
                    Channel oChannel = channel;
                    if (channel != null && "streamInvalid".equals(changeReason)) {
                        // Lookup by the channel's HD id. The result replaces the channel given.
                        oChannel = ChannelManager.getInstance().getChannelById(channel.getChannelHd());
                    }
                    loginController.show(oChannel, changeReason);
                    loginController.requestTabFocus();

                    noLoginSubtitleView.setVisibility(View.GONE);
                    noLoginQrView.setVisibility(View.GONE);
                } else {
                    hideContent();
                }
            } else {
                showContent();
                noLoginSubtitleView.setVisibility(View.VISIBLE);
                // For the QR state, showOffline runs again to reload the titles from the current
                // config.
                if (offlineRegion != -1) {
                    showOffline(offlineRegion, offlineType, channel, false);
                }
            }
        }
    }

    /**
     * noLoginQrView itself is left as it is. Only its container, the title, the channel names and
     * the subtitle are hidden.
     */
    private void hideContent() {
        invalidTitleView.setVisibility(View.GONE);
        channelsLayout.setVisibility(View.GONE);
        qrContainer.setVisibility(View.GONE);

        noLoginSubtitleView.setVisibility(View.GONE);
    }

    /**
     * The subtitle is not touched here, so each caller decides whether it shows.
     */
    private void showContent() {
        invalidTitleView.setVisibility(View.VISIBLE);
        if (multiChannel) {
            channelsLayout.setVisibility(View.VISIBLE);
        }
        qrContainer.setVisibility(View.VISIBLE);
    }

    public void attach() {
        // Removing the root view from any parent first keeps addView from failing for a view that
        // already has a parent. Re-adding it also moves it to the top of the container.
        container.removeView(rootView);
        try {
            if (rootView.getParent() != null) {
                ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
                parentViewGroup.removeView(rootView);
            }
        } catch (Exception e) {
            Logger.warnWithThrowable("FullScreenLoginView", "", e);
        }
        container.addView(rootView);
    }

    public void release() {
        // The root view stays attached and visible is unchanged. Only the content and the panel
        // are hidden.
        hideContent();
        loginController.hide();
    }

    public void loadQr(String url) {
        // Empty or null paths fall back to one fixed URL, so a code is always drawn.
        if (TextUtils.isEmpty(url)) {
            url = "http://weixin.qq.com/r/YOUR_ACCOUNT_CODE";
        }

        if (url.equals(qrUrl) && qrBitmap != null) {
            showQrImage();
        }

        // The old bitmap is recycled only after the ImageView has been given the new one, which is
        // null if drawing failed.
        Bitmap oldQrBitmap = qrBitmap;
        qrUrl = url;
        try {
            qrBitmap = QRUtils.createCroppedQrCode(url, qrSize, 0);
        } catch (Exception e) {
            qrBitmap = null;
        }

        showQrImage();
        recycleBitmap(oldQrBitmap);
    }

    private void showQrImage() {
        // Also makes the view visible when the bitmap is null, which leaves the image area empty.
        noLoginQrView.setImageBitmap(qrBitmap);
        noLoginQrView.setVisibility(View.VISIBLE);
    }

    /**
     * Errors from recycle are ignored, because the bitmap is no longer needed either way.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (null != bitmap) {
            try {
                bitmap.recycle();
            } catch (Exception e) {
                //ignored
            }
        }
    }
}
