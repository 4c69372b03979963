/*
 * Base for member panels: the constructor stores the container and context, then calls initViews
 * and loadData, and show makes the container visible.
 */
package com.ralredor.newlive.home.menu.membercenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class MemberPanel {
    protected Context context;
    protected ViewGroup container;
    protected MemberPanelListener listener;

    public MemberPanel(ViewGroup container, Context context) {
        this.container = container;
        this.context = context;
        // Both run before any subclass constructor body or field initialiser, so subclass fields
        // are not yet set here.
        initViews();
        loadData();
    }

    public void setListener(MemberPanelListener listener) {
        this.listener = listener;
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    public abstract void initViews();

    public abstract void loadData();

    public interface MemberPanelListener {
        void onFocusLeave();

        void onLogoutClick();
    }
}
