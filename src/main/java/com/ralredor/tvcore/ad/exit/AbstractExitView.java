/*
 * Base class for exit-ad panels that inflates one layout and reuses it. The constructor inflates
 * the layout once and calls initViews. show binds the data, moves that same root view into the
 * given container at index 0 and sets attached; hide clears attached and removes the view again.
 * Because initViews runs inside the super constructor, subclass field initializers have not run
 * yet when it is called.
 */
package com.ralredor.tvcore.ad.exit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Base for exit-ad layouts. The root view is inflated once and moved into whatever container show
 * is given. The attached flag follows show and hide.
 */
public abstract class AbstractExitView implements ExitAdContract.ExitAdChecker {
    protected Context context;
    protected View rootView;
    protected RelativeLayout containerLayout;
    protected ExitAdManager.ExitAdListener callback;
    protected ExitAdContract.ExitAdView listener;
    protected boolean attached;

    public AbstractExitView(int res, Context context, ExitAdManager.ExitAdListener callback) {

        this.context = context;
        this.callback = callback;
        rootView = LayoutInflater.from(this.context).inflate(res, null, false);
        initViews();

    }

    public void setCallback(ExitAdManager.ExitAdListener callback) {
        this.callback = callback;
    }

    public void show(Object obj, RelativeLayout root) {
        attached = true;
        bindData(obj);
        containerLayout = root;
        // addView throws if the child still has a parent, so the view is first taken out of this
        // container and then out of any other parent it was left in.
        containerLayout.removeView(rootView);
        try {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        } catch (Exception e) {}

        // Index 0 puts the panel first among the container's children, so it is drawn beneath the
        // container's other children.
        containerLayout.addView(rootView, 0);
    }

    /**
     * Call show first. containerLayout is only set there.
     */
    public void hide() {
        attached = false;
        containerLayout.removeView(rootView);
    }

    public void setListener(ExitAdContract.ExitAdView viewCallback) {
        this.listener = viewCallback;
    }

    protected abstract void initViews();

    protected abstract void bindData(Object obj);
}
