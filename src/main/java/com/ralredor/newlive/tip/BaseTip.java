/*
 * Base for tip views: inflates the given layout without a parent, then calls initViews so
 * subclasses can look up their child views.
 */
package com.ralredor.newlive.tip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseTip {

    protected View rootView;
    protected Context context;

    public BaseTip(int layouId, Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(layouId, null, false);
        // Runs inside this constructor, before subclass field initializers, so subclass view
        // fields must stay without initializers or those would overwrite what initViews set.
        initViews();
    }

    protected abstract void initViews();

    public View getView() {
        return rootView;
    }

}
