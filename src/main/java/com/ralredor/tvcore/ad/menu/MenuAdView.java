/*
 * Base class for views shown by MenuAdManager. It inflates a layout, lets subclasses look up their
 * children, and keeps a visible flag plus the container the view was added to. show only sets the
 * flag, so subclasses attach the view and store the container themselves; hide clears the flag and
 * removes the view from that container.
 */
package com.ralredor.tvcore.ad.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ralredor.tvcore.ad.model.AdMenuCorner;

public abstract class MenuAdView {
    protected Context context;

    protected View view;

    protected boolean visible;

    protected FrameLayout container;

    public MenuAdView(int res, Context context) {
        this.context = context;
        view = LayoutInflater.from(this.context).inflate(res, null, false);
        initViews();
    }

    /**
     * Runs inside the base constructor, before subclass field initializers, so fields set here
     * must have no initializers.
     */
    protected abstract void initViews();

    public void show(AdMenuCorner ad, FrameLayout container) {
        this.visible = true;
    }

    public void hide() {
        this.visible = false;
        if (this.container != null) {
            this.container.removeView(view);
            this.container = null;
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }
}
