package com.ralredor.newlive.core.ui.widget.recyclerview.interfaces;

import androidx.leanback.widget.Presenter;
import android.view.View;

/**
 * Called when a D-pad key would move focus out of the grid. direction: 0 left, 1 up, 2 right,
 * 3 down. Returns whether the key was used.
 */
public interface OverstepBorderListener {
    boolean onOverstepBorder(View itemView, Presenter.ViewHolder itemViewHolder, int direction);
}
