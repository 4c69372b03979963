/*
 * QR-code login panel that implements LoginStateView: loginManager pushes QR bitmaps and login
 * outcomes into it, and it swaps the QR image for a state icon and tip. The panel has two tabs, 10
 * (wx) and 20 (mobile). Focusing a tab other than the selected one selects it and calls
 * loginManager.reload(), and OK, Enter or a click also reloads unless the click interceptor blocks
 * it. bindViews must run first because the other methods read the views it looks up. showChannel
 * starts the QR login and cancels the menu auto-hide timer on first show, and hide stops
 * loginManager and restarts the timer.
 */
package com.ralredor.newlive.home.menu.tvlive.login;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import androidx.fragment.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralredor.newlive.R;
import com.ralredor.newlive.home.menu.helper.MenuTimeoutHandler;
import com.ralredor.newlive.home.menu.tvlive.BaseCursorPanel;
import com.ralredor.newlive.home.menu.tvlive.ChannelFragment;
import com.ralredor.newlive.home.menu.widget.CursorFrameLayout;
import com.ralredor.tvcore.config.DeviceInfoConfig;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.login.LoginCallback;
import com.ralredor.tvcore.login.LoginStateView;
import com.ralredor.uicompat.scale.ScaleHelper;

/**
 * 扫码登录面板
 */
public class LoginPanel extends BaseCursorPanel implements LoginStateView {

    /**
     * Receives reload on tab change and on OK, startQrLogin from showChannel and stop from hide.
     */
    private LoginCallback loginManager;

    /**
     * Starts at 10; selectTab stores any int, but only 10 and 20 change the tab visuals and
     * content text.
     */
    private int selectedTab = 10;        // 微信(10)、手机(20)二维码TAB
    /**
     * Scaled in bindViews and returned as the focused width.
     */
    private int qrSize;
    /**
     * Pixel size applied to the title from its first line break onward; it stays 0 until bindViews
     * runs.
     */
    private int titleTextSize = 0;
    // 二维码、登录成功、登录失败
    private ImageView qrView;
    private LinearLayout stateLayout;
    private ImageView stateIcon;
    private TextView stateTip;

    private TextView titleView;
    private TextView contentView;
    private LinearLayout wxTab, mobileTab;
    private TextView wxTabTip, mobileTabTip;
    private TextView wxTabText, mobileTabText;
    private ClickInterceptor clickInterceptor;
    /**
     * Gets every key-down on either tab except OK, Enter and that tab's own left/right move; its
     * boolean result is ignored because the tab listeners consume all key-downs anyway.
     */
    private KeyInterceptor keyInterceptor;

    /**
     * Receives tab key-downs that the panel does not handle itself.
     */
    public interface KeyInterceptor {
        boolean handleKey(KeyEvent event, int keyCode);
    }

    /**
     * Returning true from isBlocked stops onOkPressed from reloading the QR code.
     */
    public interface ClickInterceptor {
        boolean isBlocked();
    }

    public LoginPanel(Fragment fragment, CursorFrameLayout container, LoginCallback loginManager) {
        super(container, fragment);
        this.loginManager = loginManager;
    }

    public void setKeyInterceptor(KeyInterceptor keyInterceptor) {
        this.keyInterceptor = keyInterceptor;
    }

    /**
     * Falls back to the login_title string when title is null or empty, then applies titleTextSize
     * from the first newline to the end. For "Scan\nto log in" the span covers index 4 to the end,
     * so the newline and the second line take that size; a title with no newline is shown
     * unstyled.
     */
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            title = view.getResources().getString(R.string.login_title);
        }
        // Guards the case where the fallback resource string is empty as well.
        if (!TextUtils.isEmpty(title)) {
            int startIndex = -1;
            if (title.contains("\n")) {
                startIndex = title.indexOf("\n");
            }
            SpannableString spannable = new SpannableString(title);
            if (startIndex >= 0) {
                // SPAN_EXCLUSIVE_INCLUSIVE means text appended at the end would also take the
                // span.
                spannable.setSpan(new AbsoluteSizeSpan(titleTextSize), startIndex, title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            titleView.setText(spannable);
        }
    }

    @Override
    public void showQrCode(Bitmap bitmap) {
        showQrBitmap(bitmap);
    }

    /**
     * Reset shows the login-failed state, which also hides the QR image.
     */
    @Override
    public void reset() {
        showLoginFailed();
    }

    @Override
    public void showAdError() {
        showWxFailed();
    }

    @Override
    public void showLoginTimeout() {
        showQrInvalid();
    }

    /**
     * Each state method hides the QR image and shows stateLayout with its own icon and tip; only
     * showQrBitmap reverses this.
     */
    private void showQrInvalid() {
        hideQr();
        stateIcon.setImageResource(R.drawable.ic_login_fail);
        stateTip.setText(R.string.qr_invalid);
        stateLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoginSuccess() {
        showLoginSuccess2();
    }

    private void showWxFailed() {
        hideQr();
        stateIcon.setImageResource(R.drawable.ic_login_fail);
        stateTip.setText(R.string.wx_fail);
        stateLayout.setVisibility(View.VISIBLE);
    }

    private void showLoginFailed() {
        hideQr();
        stateIcon.setImageResource(R.drawable.ic_login_fail);
        stateTip.setText(R.string.login_fail);
        stateLayout.setVisibility(View.VISIBLE);
    }

    private void showLoginSuccess2() {
        hideQr();
        stateIcon.setImageResource(R.drawable.ic_login_success);
        stateTip.setText(R.string.login_success);
        stateLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the state layout so a new code never appears together with an earlier outcome.
     */
    private void showQrBitmap(Bitmap bitmap) {
        qrView.setImageBitmap(bitmap);
        stateLayout.setVisibility(View.GONE);
        qrView.setVisibility(View.VISIBLE);
    }

    private void hideQr() {
        qrView.setVisibility(View.GONE);
    }

    /**
     * Held as fields so requestTabFocus posts the same instances, and focus is requested on a
     * later pass of the main thread rather than during the current call.
     */
    private Runnable focusWxTab = new Runnable() {
        @Override
        public void run() {
            wxTab.requestFocus();
        }
    };

    private Runnable focusMobileTab = new Runnable() {
        @Override
        public void run() {
            mobileTab.requestFocus();
        }
    };

    /**
     * Looks up every child view, scales the sizes, and installs the focus, key and click listeners
     * that drive tab switching and reloads.
     */
    public void bindViews(View view) {
        this.view = view;
        titleView = view.findViewById(R.id.tv_login_title);
        qrView = view.findViewById(R.id.iv_login_qr);
        contentView = view.findViewById(R.id.tv_login_content);
        stateLayout = view.findViewById(R.id.linear_login_state);
        stateIcon = view.findViewById(R.id.iv_login_state);
        stateTip = view.findViewById(R.id.tv_login_state_tip);
        wxTab = view.findViewById(R.id.linear_wx_tab);
        mobileTab = view.findViewById(R.id.linear_mobile_tab);
        wxTabTip = view.findViewById(R.id.tv_wx_menu_tab_tip);
        mobileTabTip = view.findViewById(R.id.tv_mobile_menu_tab_tip);
        wxTabText = view.findViewById(R.id.tv_wx_menu_tab);
        mobileTabText = view.findViewById(R.id.tv_mobile_menu_tab);
        qrSize = ScaleHelper.getInstance().scaleWidth((int) view.getResources().getDimension(R.dimen.p_865));
        int lineSpacing = ScaleHelper.getInstance().scaleHeight((int) view.getResources().getDimension(R.dimen.p_15));
        titleView.setLineSpacing(lineSpacing, 1.f);
        contentView.setLineSpacing(lineSpacing, 1.f);
        // The (float)(int) casts truncate the dimension to whole pixels before scaling.
        titleTextSize = ScaleHelper.getInstance().scale((float) (int) view.getResources().getDimension(R.dimen.p_42));
        int stateTipLineSpacing = ScaleHelper.getInstance().scaleHeight((int) view.getResources().getDimension(R.dimen.p_8));
        stateTip.setLineSpacing(stateTipLineSpacing, 1.f);
        wxTab.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean focus) {
                // On gaining focus, a reload happens only if the tab actually changed: moving from
                // 20 to 10 reloads, refocusing 10 does not. On losing focus, reapplying the
                // current tab restores its checked background, since selectTab sets it only while
                // the tab lacks focus.
                if (focus) {
                    boolean update = selectedTab != 10;
                    selectTab(10);
                    if (update) {
                        loginManager.reload();
                    }
                } else {
                    selectTab(selectedTab);
                }
            }
        });
        // Mirrors the wx tab listener with tab 20.
        mobileTab.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean focus) {
                if (focus) {
                    boolean update = selectedTab != 20;
                    selectTab(20);
                    if (update) {
                        loginManager.reload();
                    }
                } else {
                    selectTab(selectedTab);
                }
            }
        });
        mobileTab.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Key-up and other actions pass through. Every key-down is consumed, so the
                // default focus search never moves focus off the tab.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        onOkPressed();
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // LEFT moves focus explicitly to the wx tab; RIGHT and every other key go
                        // to the interceptor.
                        wxTab.requestFocus();
                        break;
                    default:
                        if (null != keyInterceptor) {
                            keyInterceptor.handleKey(event, keyCode);
                        }
                        break;
                }
                // 按下事件均在此消费
                return true;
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
                        onOkPressed();
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // RIGHT moves focus explicitly to the mobile tab; LEFT and every other key
                        // go to the interceptor.
                        mobileTab.requestFocus();
                        break;
                    default:
                        if (null != keyInterceptor) {
                            keyInterceptor.handleKey(event, keyCode);
                        }
                        break;
                }
                // 按下事件均在此消费
                return true;
            }
        });
        // Clicks take the same path as OK and Enter.
        wxTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkPressed();
            }
        });
        mobileTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkPressed();
            }
        });
    }

    /**
     * Registers this panel as the state view with a height-scaled QR size, so later showQrCode and
     * state callbacks land here.
     */
    public void requestQrCode() {
        int size = ScaleHelper.getInstance().scaleHeight((int) view.getResources().getDimension(R.dimen.p_420));
        loginManager.attachView(this, size, false);
    }

    public void show(String channelName, boolean focus) {
        showChannel(null, channelName, focus);
    }

    public void showChannel(Channel channel, String channelName, boolean focus) {
        // The tab from the device config is applied only on the hidden-to-shown transition. The
        // startQrLogin call to loginManager is made on every call.
        if (!isShown()) {
            // getLoginType supplies the starting tab; a value other than 10 or 20 is stored but
            // leaves the visuals unchanged.
            DeviceInfoConfig deviceInfo = DeviceInfoConfig.getInstance(view.getContext());
            selectTab(deviceInfo.getLoginType());
            // 禁用菜单栏自动隐藏
            MenuTimeoutHandler.getInstance().cancelAutoHideTimer();
        }
        if (null != loginManager) {
            loginManager.startQrLogin(channelName, channel);
        }
        // Goes through the override below, which ignores focus.
        show(focus);
    }

    /**
     * Ignores focus and always shows with reset true.
     */
    @Override
    public void show(boolean focus) {
        super.show(true);
    }

    /**
     * Ignores focus and always hides with reset true.
     */
    @Override
    public void hide(boolean focus) {
        // loginManager.stop() and the timer restart run only when the panel was shown, matching
        // the first-show branch in showChannel.
        if (isShown()) {
            MenuTimeoutHandler.getInstance().startAutoHideTimer();
            if (null != loginManager) {
                loginManager.stop();
            }
        }
        super.hide(true);
    }

    /**
     * Posts focus to the tab that matches selectedTab; any value other than 10 goes to the mobile
     * tab. It always returns true.
     */
    public boolean requestTabFocus() {
        if (selectedTab == 10) {
            wxTab.post(focusWxTab);
        } else {
            mobileTab.post(focusMobileTab);
        }
        return true;
    }

    @Override
    public boolean isShown() {
        return super.isShown();
    }

    @Override
    protected int getFocusedWidth() {
        return qrSize;
    }

    @Override
    protected int getUnfocusedWidth() {
        return 0;
    }

    /**
     * Casts fragment to ChannelFragment, so the panel must be built with one; the whole menu is
     * hidden once loading begins.
     */
    @Override
    public void onLoadingStart() {
        ChannelFragment channelFragment = (ChannelFragment) fragment;
        channelFragment.hideMenu();
    }

    /**
     * Lets the login side read which tab is selected.
     */
    @Override
    public int getCurrentTab() {
        return selectedTab;
    }

    @Override
    public void drawBg(Canvas canvas) {
        if (background != null) {
            int[] pos = new int[2];
            // Bounds use screen coordinates, the same way as in the highlight panel.
            view.getLocationOnScreen(pos);
            Rect bounds = new Rect(pos[0], pos[1], pos[0] + view.getWidth(), pos[1] + view.getHeight());
            background.setBounds(bounds);
            background.draw(canvas);
        }
    }

    /**
     * Without an interceptor nothing blocks, and every OK or click reloads.
     */
    private void onOkPressed() {
        boolean blocked = false;
        if (null != clickInterceptor) {
            blocked = clickInterceptor.isBlocked();
        }
        if (!blocked) {
            loginManager.reload();
        }
    }

    /**
     * First resets all four tab backgrounds to their selectors. For tab 10 or 20 it then sets the
     * matching content text and shows only that tab's tip. It gives that tab the checked
     * backgrounds only while the tab lacks focus, leaving the focused look to the selector. Any
     * other value resets the backgrounds and leaves the text and tips unchanged.
     */
    private void selectTab(int tab) {
        selectedTab = tab;
        wxTabText.setBackgroundResource(R.drawable.selector_bg_menu_tab);
        wxTabTip.setBackgroundResource(R.drawable.selector_menu_tab_tip);
        mobileTabText.setBackgroundResource(R.drawable.selector_bg_menu_tab);
        mobileTabTip.setBackgroundResource(R.drawable.selector_menu_tab_tip);
        if (selectedTab == 10) {
            contentView.setText(R.string.wx_qr_info);
            if (!wxTab.hasFocus()) {
                wxTabText.setBackgroundResource(R.drawable.menu_tab_check);
                wxTabTip.setBackgroundResource(R.drawable.ic_tab_tip_checked);
            }
            mobileTabTip.setVisibility(View.GONE);
            wxTabTip.setVisibility(View.VISIBLE);
        } else if (selectedTab == 20) {
            contentView.setText(R.string.mobile_qr_info);
            if (!mobileTab.hasFocus()) {
                mobileTabText.setBackgroundResource(R.drawable.menu_tab_check);
                mobileTabTip.setBackgroundResource(R.drawable.ic_tab_tip_checked);
            }
            wxTabTip.setVisibility(View.GONE);
            mobileTabTip.setVisibility(View.VISIBLE);
        }
    }
}
