/*
 * Supplies the item count that ViewRecycler compares detached positions against.
 */
package com.ralredor.newlive.core.ui.widget.common;

public interface ItemAdapter {
    int getCount();
}
