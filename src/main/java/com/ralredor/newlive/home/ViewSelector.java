/*
 * Declares checks for whether an item view can be selected, plus a reset.
 */
package com.ralredor.newlive.home;

import android.view.View;

public interface ViewSelector {

    boolean isSelectable(View itemView);

    boolean isSelectableAt(View itemView, int orientation);

    void reset();
}
