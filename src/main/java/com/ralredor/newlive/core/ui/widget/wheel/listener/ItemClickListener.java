/*
 * Callback contract with one method receiving the clicked View.
 */
package com.ralredor.newlive.core.ui.widget.wheel.listener;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View v);
}
