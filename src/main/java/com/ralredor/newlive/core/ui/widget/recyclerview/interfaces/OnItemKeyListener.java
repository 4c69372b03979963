/*
 * Key callback for one item that receives the parent, position, event, key code, view holder and
 * data, and returns a boolean.
 */
package com.ralredor.newlive.core.ui.widget.recyclerview.interfaces;

import androidx.leanback.widget.Presenter;
import android.view.KeyEvent;
import android.view.View;

public interface OnItemKeyListener {
    boolean onKey(View parent, int position, KeyEvent event, int keyCode, Presenter.ViewHolder itemViewHolder, Object item);
}
