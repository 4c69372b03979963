/*
 * Wraps a LoginPanel in an inflated "not logged in" layout and puts it into or takes it out of a
 * host container. refresh reattaches the layout and starts the panel's QR login, hide stops it,
 * and the other methods pass listeners and calls through to the panel.
 */
package com.ralredor.tvcore.login.member;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralredor.appengine.log.Logger;
import com.ralredor.tvcore.R;
import com.ralredor.tvcore.login.LoginPanel;

public class MemberLoginView {
    private Context context;
    private ViewGroup container;

    private View view;
    private LoginPanel loginView;

    public MemberLoginView(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        view = LayoutInflater.from(this.context).inflate(R.layout.layout_member_not_logged, null, false);
        // The panel is built once here and drives the child frame of the inflated layout, so every
        // later call acts on this same panel.
        loginView = new LoginPanel(context, view.findViewById(R.id.frame_big_login_container), 0, R.string.login_fail, R.string.qr_invalid);
    }

    /**
     * 刷新登录二维码
     */
    public void refresh() {
        // The view is detached from the container, and then from any other parent, before it is
        // added again, because an Android view that already has a parent cannot be added to
        // another ViewGroup.
        container.removeView(view);
        try {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        } catch (Exception e) {
            Logger.warnWithThrowable("MemberLoginView", "", e);
        }
        loginView.show(null, "vipCenter");
        container.addView(view);
    }

    /**
     * 隐藏二维码
     */
    public void hide() {
        loginView.hide();
        container.removeView(view);
    }

    public boolean isLoginShowing() {
        // Returns the result of asking the panel to take tab focus.
        return loginView.requestTabFocus();
    }

    public void setLoginListener(LoginPanel.KeyListener keyListener) {
        loginView.setKeyListener(keyListener);
    }

    public void setLoginCallback(LoginPanel.LoginSuccessListener callback) {
        loginView.setLoginSuccessListener(callback);
    }

    public void reloadQr() {
        loginView.reloadQr();
    }
}
