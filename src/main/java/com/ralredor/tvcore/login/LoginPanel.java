/*
 * Drives a two-tab TV login screen for WeChat and mobile QR login, wiring views found in the root
 * layout to a LoginPresenterImpl that it creates and attaches with itself as the LoginStateView.
 * Tab focus expands the focused tab, moves the arrow tip and, when the tab actually changes, asks
 * the controller to reload. The controller's reports either show the QR image or replace it with a
 * success or fail state. reset and showAdError also schedule a reload after 3000 ms, limited by a
 * retry count that a fresh QR image resets. A handler message posted 1500 ms after a tab is shown
 * starts the scan-line animation, and any tab switch cancels it first.
 */
package com.ralredor.tvcore.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralredor.tvcore.R;
import com.ralredor.tvcore.config.DeviceInfoConfig;
import com.ralredor.tvcore.epg.OfficialDataSource;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.glide.ImageLoader;
import com.ralredor.tvcore.util.ViewAnimator;
import com.ralredor.uicompat.scale.ScaleHelper;

public class LoginPanel implements LoginStateView {

    /**
     * Value of the show() reason that makes a successful login request an HD play refresh.
     */
    private static final String REASON_STREAM_INVALID = "streamInvalid";

    private View rootView;
    private Context context;
    /**
     * True between show and hide; it gates starting and stopping the controller and auto-refresh
     * scheduling.
     */
    private boolean visible = false;
    private int retryCount;//记录重试次数
    /**
     * The constructor overwrites this default with its maxTime argument.
     */
    private int maxRetries = 2;//最大重试次数
    /**
     * Source passed to show(); it is forwarded to startQrLogin and checked in showLoginSuccess.
     */
    private String reason = "";
    private LoginPresenterImpl controller;
    /**
     * When set and shouldIntercept returns true, confirm keys and clicks no longer reload the QR
     * code.
     */
    public interface BackInterceptor {
        boolean shouldIntercept();
    }
    private BackInterceptor backInterceptor;

    // icons
    private ImageView tabTipIcon;
    private ImageView wxIcon;
    private ImageView mobileIcon;
    private ImageView qrBackground;
    private ImageView scanIcon;
    private Animation arrowAnimation;
    private Animation scanAnimation;

    /**
     * Tab shown as selected; selectTab overwrites it, and the focus listeners compare against it
     * before doing so.
     */
    private int currentTab = LoginManager.WX;

    // tabs
    private LinearLayout wxTab;
    private LinearLayout mobileTab;
    private RelativeLayout wxTabInfo;
    private RelativeLayout mobileTabInfo;
    private RelativeLayout wxVipInfo;
    private RelativeLayout mobileVipInfo;
    private View wxLine;
    private View mobileLine;

    // qr
    private FrameLayout qrContainer;
    private ImageView qrImage;
    private TextView qrTip;

    // state
    private LinearLayout stateLayout;
    private ImageView stateIcon;
    private TextView stateText;
    /**
     * String resource ids supplied by the caller, used as the text of the expired and failed
     * states.
     */
    private int expiredText;
    private int failText;
    /**
     * Created on first use and reused; despite its name it asks the controller to reload.
     */
    private Runnable hideRunnable;

    /**
     * Scaled sizes applied as tab heights: the expanded size for the active tab, the collapsed
     * size for the other, and the arrow's downward shift when mobile is active.
     */
    private int expandedWidth;
    private int collapsedWidth;
    private int arrowOffset;

    private KeyListener keyListener;
    private LoginSuccessListener loginSuccessListener;

    public interface KeyListener {
        boolean onKey(KeyEvent event, int keyCode);
    }
    public interface LoginSuccessListener {
        void onLoginSuccess();
    }

    /**
     * Message 1 is the delayed scan-animation start from postFocusDelay, and stopScanAnimation
     * removes it while still pending.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                startScanAnimation();
                return;
            }
            super.handleMessage(msg);
        }
    };

    public void setKeyListener(KeyListener keyListener) {
        this.keyListener = keyListener;
    }

    public void setLoginSuccessListener(LoginSuccessListener loginSuccessListener) {
        this.loginSuccessListener = loginSuccessListener;
    }

    public void setBackInterceptor(BackInterceptor backInterceptor){
        this.backInterceptor = backInterceptor;
    }

    /**
     * maxTime becomes the retry limit; expiredText and failText are resource ids for the fail
     * states. The controller is created and attached before any listener is installed, so focus
     * and key events always find it.
     */
    public LoginPanel(Context context, View root, int maxTime, int expiredText, int failText) {
        this.context = context;
        this.rootView = root;
        this.expiredText = expiredText;
        this.failText = failText;
        this.maxRetries=maxTime;

        tabTipIcon = root.findViewById(R.id.iv_member_tab_tip);
        wxIcon = root.findViewById(R.id.iv_tab_wx_icon);
        mobileIcon = root.findViewById(R.id.iv_tab_mobile_icon);
        qrBackground = root.findViewById(R.id.iv_member_login_qr_bg);
        scanIcon = root.findViewById(R.id.iv_qr_scan);

        wxTab = root.findViewById(R.id.relative_tab_wx);
        mobileTab = root.findViewById(R.id.relative_tab_mobile);
        wxTabInfo = root.findViewById(R.id.relative_tab_wx_info);
        mobileTabInfo = root.findViewById(R.id.relative_tab_mobile_info);
        wxVipInfo = root.findViewById(R.id.relative_tab_wx_vip_info);
        mobileVipInfo = root.findViewById(R.id.relative_tab_mobile_vip_info);
        wxLine = root.findViewById(R.id.view_member_line_wx);
        mobileLine = root.findViewById(R.id.view_member_line_mobile);

        qrContainer = root.findViewById(R.id.frame_member_login_container);
        qrImage = root.findViewById(R.id.iv_member_login_qr);
        qrTip = root.findViewById(R.id.tv_member_login_qr_tip);

        stateLayout = root.findViewById(R.id.linear_member_login_state);
        stateIcon = root.findViewById(R.id.iv_member_login_state);
        stateText = root.findViewById(R.id.tv_member_login_state_tip);
        // Line spacing is scaled from the p_8 dimension with multiplier 1.
        stateText.setLineSpacing(ScaleHelper.getInstance().scaleHeight((int) root.getResources().getDimension(R.dimen.p_8)), 1);

        controller = new LoginPresenterImpl();
        // Attached with a QR size scaled from p_400 and autoShow false.
        controller.attachView(this, ScaleHelper.getInstance().scaleWidth((int) root.getResources().getDimension(R.dimen.p_400)), false);

        collapsedWidth = ScaleHelper.getInstance().scaleHeight((int) root.getResources().getDimension(R.dimen.p_160));
        expandedWidth = ScaleHelper.getInstance().scaleHeight((int) root.getResources().getDimension(R.dimen.p_397));
        arrowOffset = ScaleHelper.getInstance().scaleHeight((int) root.getResources().getDimension(R.dimen.p_180));

        // Initial layout: WX expanded and mobile collapsed, matching the WX tab selected next.
        ViewAnimator.setHeight(wxTab, expandedWidth);
        ViewAnimator.setHeight(mobileTab, collapsedWidth);
        selectTab(LoginManager.WX);

        wxTab.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // changed must be computed before selectTab overwrites currentTab. showWxTab
                // cancels any pending scan message before postFocusDelay queues a new one. For
                // example, with MOBILE current, focusing WX expands WX and reloads, while
                // refocusing WX only restarts the animations.
                if (hasFocus) {
                    boolean changed = currentTab != LoginManager.WX;
                    showWxTab(changed);
                    postFocusDelay();
                    selectTab(LoginManager.WX);
                    if (changed) {
                        controller.reload();
                    }
                } else {
                    // On focus loss the tab no longer has focus, so selectTab can apply the
                    // checked background to the still-selected tab.
                    selectTab(currentTab);
                }
            }
        });

        mobileTab.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    boolean changed = currentTab != LoginManager.MOBILE;
                    showMobileTab(changed);
                    postFocusDelay();
                    selectTab(LoginManager.MOBILE);
                    if (changed) {
                        controller.reload();
                    }
                } else {
                    selectTab(currentTab);
                }
            }
        });

        // Only ACTION_DOWN is handled. Center and Enter confirm, Up moves focus to the WX tab, and
        // other keys go to keyListener, staying unhandled if none is set.
        mobileTab.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        onConfirm();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        wxTab.requestFocus();
                        return true;
                    default:
                        return keyListener != null && keyListener.onKey(event, keyCode);
                }
            }
        });

        wxTab.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        onConfirm();
                        return true;
                    // Down moves focus to the mobile tab; other keys are routed as on the mobile
                    // tab.
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        mobileTab.requestFocus();
                        return true;
                    default:
                        return keyListener != null && keyListener.onKey(event, keyCode);
                }
            }
        });

        // Clicks confirm in the same way as Center and Enter.
        wxTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });

        mobileTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
    }

    /**
     * The tab comes from DeviceInfoConfig's login type. Focus scheduling and startQrLogin run only on
     * the hidden-to-visible transition, so repeated show() calls start it once. reason is kept for
     * showLoginSuccess.
     */
    public void show(Channel channel, String from) {
        this.reason = from;
        loadIcons();
        int type = DeviceInfoConfig.getInstance(context).getLoginType();
        // Compared before selectTab changes currentTab, so updateTab animates only when the
        // configured type differs from the current tab.
        boolean changed = type != currentTab;
        selectTab(type);
        updateTab(changed);
        rootView.setVisibility(View.VISIBLE);
        if (!visible) {
            postFocusDelay();
            // The channel is passed to the controller as its shared data.
            controller.startQrLogin(reason, channel);
        }
        visible = true;
    }

    /**
     * Both tab backgrounds are reset to the selector first, so at most one tab ends up with the
     * checked drawable, and only when that tab lacks focus so the selector's focused look wins. A
     * type other than WX or MOBILE resets the backgrounds and leaves the lines and tip text
     * unchanged.
     */
    private void selectTab(int tabType) {
        currentTab = tabType;
        wxTabInfo.setBackgroundResource(R.drawable.selector_big_login_tab_bg);
        mobileTabInfo.setBackgroundResource(R.drawable.selector_big_login_tab_bg);
        if (currentTab == LoginManager.WX) {
            wxLine.setVisibility(View.VISIBLE);
            mobileLine.setVisibility(View.GONE);
            if (!wxTab.hasFocus()) {
                wxTabInfo.setBackgroundResource(R.drawable.bg_big_login_tab_checked);
            }
            qrTip.setText(R.string.wx_qr_info);
        } else if (currentTab == LoginManager.MOBILE) {
            wxLine.setVisibility(View.GONE);
            mobileLine.setVisibility(View.VISIBLE);
            if (!mobileTab.hasFocus()) {
                mobileTabInfo.setBackgroundResource(R.drawable.bg_big_login_tab_checked);
            }
            qrTip.setText(R.string.mobile_qr_info);
        }
    }

    /**
     * controller.stop runs only if the panel was visible, so a second hide does not call it again.
     */
    public void hide() {
        rootView.setVisibility(View.GONE);
        if (visible && controller!=null) {
            controller.stop();
        }
        visible = false;
    }

    @Override
    public void showQrCode(Bitmap bitmap) {
        // A fresh QR image restores the full retry budget for scheduleAutoRefresh.
        retryCount = 0;
        showQr(bitmap);
    }

    @Override
    public void showLoginSuccess() {
        showLoginSuccessState();
        // The stream-refresh flag is set only when a login panel is registered with LoginManager
        // and the reason is "streamInvalid".
        if (LoginManager.getInstance().getLoginPanel() != null) {
            if (REASON_STREAM_INVALID.equals(reason)) {
                OfficialDataSource.setRefreshPlayHd(true);
            }
        }
    }

    @Override
    public void reset() {
        // The expired-state text is shown, then a reload may be scheduled.
        showLoginFailState();
        scheduleAutoRefresh();
    }

    @Override
    public void showLoginTimeout() {
        // A timeout shows the fail text but schedules no retry.
        showFailState();
    }

    @Override
    public void showAdError() {
        // The ad-failure state is shown, then a reload may be scheduled, the same as reset.
        showAdFailState();
        scheduleAutoRefresh();
    }

    @Override
    public void onLoadingStart() {
    }

    @Override
    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Nothing is scheduled while hidden or while qrContainer is visible. With maxRetries 2, the
     * first and second failures each post a reload after 3000 ms, and the third posts none until
     * showQrCode sets retryCount back to 0.
     */
    private void scheduleAutoRefresh() {
        if (!visible || qrContainer.getVisibility() == View.VISIBLE) {
            return;
        }

        // Increment retry count
        retryCount++;

        // Only schedule a retry if we haven't reached the maximum
        if (retryCount <= maxRetries) {
            if (hideRunnable == null) {
                hideRunnable = new Runnable() {
                    @Override
                    public void run() {
                        controller.reload();
                    }
                };
            }
            // Each call posts the same Runnable again, so a second post while one is pending
            // queues another reload.
            rootView.postDelayed(hideRunnable, 3000);
        }
    }


    /**
     * Each state helper hides the QR image and tip, then sets the icon and text and shows the
     * state layout.
     */
    private void showAdFailState() {
        hideQr();
        stateIcon.setImageResource(R.drawable.ic_login_fail);
        stateText.setText(R.string.wx_ad_fail);
        stateLayout.setVisibility(View.VISIBLE);
    }

    private void showLoginFailState() {
        hideQr();
        stateIcon.setImageResource(R.drawable.ic_login_fail);
        stateText.setText(expiredText);
        stateLayout.setVisibility(View.VISIBLE);
    }

    private void showLoginSuccessState() {
        hideQr();
        stateIcon.setImageResource(R.drawable.ic_login_success);
        stateText.setText(R.string.login_ad_success);
        stateLayout.setVisibility(View.VISIBLE);
        // The listener is told after the success state is already visible.
        if (loginSuccessListener != null) {
            loginSuccessListener.onLoginSuccess();
        }
    }

    private void showFailState() {
        hideQr();
        stateIcon.setImageResource(R.drawable.ic_login_fail);
        stateText.setText(failText);
        stateLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The reverse of the state helpers: it hides the state layout and shows the QR image and tip.
     */
    private void showQr(Bitmap bitmap) {
        qrImage.setImageBitmap(bitmap);
        stateLayout.setVisibility(View.GONE);
        qrImage.setVisibility(View.VISIBLE);
        qrTip.setVisibility(View.VISIBLE);
    }

    private void hideQr() {
        qrImage.setVisibility(View.GONE);
        qrTip.setVisibility(View.GONE);
    }

    /**
     * Kept as fields so the same instance is posted on each focus request.
     */
    private Runnable focusWxTabRunnable = new Runnable() {
        @Override
        public void run() {
            wxTab.requestFocus();
        }
    };

    private Runnable focusMobileTabRunnable = new Runnable() {
        @Override
        public void run() {
            mobileTab.requestFocus();
        }
    };

    /**
     * Focus is posted so it applies after pending view work; any tab other than WX focuses mobile.
     * The result is always true.
     */
    public boolean requestTabFocus() {
        if (currentTab == LoginManager.WX) {
            wxTab.post(focusWxTabRunnable);
        } else {
            mobileTab.post(focusMobileTabRunnable);
        }
        return true;
    }

    /**
     * An empty wxIcon is taken as the sign that the five icons have not been loaded yet.
     */
    private void loadIcons() {
        if (wxIcon.getDrawable() == null) {
            ImageLoader.loadResource(context, scanIcon, R.drawable.ic_scan_qr);
            ImageLoader.loadResource(context, wxIcon, R.drawable.ic_wx);
            ImageLoader.loadResource(context, mobileIcon, R.drawable.ic_mobile);
            ImageLoader.loadResource(context, tabTipIcon, R.drawable.ic_tab_tip);
            ImageLoader.loadResource(context, qrBackground, R.drawable.bg_big_login_qr);
        }
    }

    private void updateTab(boolean changed) {
        if (currentTab == LoginManager.WX) {
            showWxTab(changed);
        } else {
            showMobileTab(changed);
        }
    }

    /**
     * The scan animation is stopped first. On a change, WX height animates to expanded, its VIP
     * info fades in, and both heights are then set directly. The arrow returns to offset 0, and
     * the animation is loaded once and restarted on every call.
     */
    private void showWxTab(boolean changed) {
        stopScanAnimation();
        if (changed) {
            ViewAnimator.animateHeight(wxTab, expandedWidth);
            ViewAnimator.fadeIn(wxVipInfo);
            ViewAnimator.setHeight(wxTab, expandedWidth);
            ViewAnimator.setHeight(mobileTab, collapsedWidth);
        }

        tabTipIcon.clearAnimation();
        tabTipIcon.setTranslationY(0);
        if (arrowAnimation == null) {
            arrowAnimation = AnimationUtils.loadAnimation(context, R.anim.arrow_translation);
        }
        tabTipIcon.startAnimation(arrowAnimation);
    }

    /**
     * Mobile expands at once while WX animates down to collapsed and its VIP info fades out. The
     * arrow is shifted down by arrowOffset before its animation restarts.
     */
    private void showMobileTab(boolean changed) {
        stopScanAnimation();
        if (changed) {
            ViewAnimator.setHeight(mobileTab, expandedWidth);
            ViewAnimator.animateHeight(wxTab, collapsedWidth);
            ViewAnimator.fadeOut(wxVipInfo);
        }

        tabTipIcon.clearAnimation();
        tabTipIcon.setTranslationY(arrowOffset);
        if (arrowAnimation == null) {
            arrowAnimation = AnimationUtils.loadAnimation(context, R.anim.arrow_translation);
        }
        tabTipIcon.startAnimation(arrowAnimation);
    }

    /**
     * sendEmptyMessageDelayed does not replace an earlier message, so callers run
     * stopScanAnimation first to clear any pending one.
     */
    private void postFocusDelay() {
        handler.sendEmptyMessageDelayed(1, 1500);
    }

    /**
     * The animation is created once, with a listener that hides the scan icon when it ends. The
     * icon is made visible again before every start.
     */
    private void startScanAnimation() {
        if (scanAnimation == null) {
            scanAnimation = AnimationUtils.loadAnimation(context, R.anim.scan_translation);
            scanAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    scanIcon.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        scanIcon.setVisibility(View.VISIBLE);
        scanIcon.startAnimation(scanAnimation);
    }

    /**
     * Clears the pending start message as well as any running animation, and leaves the icon
     * hidden.
     */
    private void stopScanAnimation() {
        handler.removeMessages(1);
        if (scanAnimation != null) {
            scanAnimation.cancel();
        }
        scanIcon.clearAnimation();
        scanIcon.setVisibility(View.GONE);
    }

    public void reloadQr() {
        controller.reload();
    }

    /**
     * Reloads unless a BackInterceptor is set and asks to intercept.
     */
    private void onConfirm() {
        if(backInterceptor == null || !backInterceptor.shouldIntercept()) {
            controller.reload();
        }
    }
}
