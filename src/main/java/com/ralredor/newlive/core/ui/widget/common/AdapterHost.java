/*
 * Lets a ViewRecycler read the item count and the circular flag from the view that owns it.
 */
package com.ralredor.newlive.core.ui.widget.common;

public interface AdapterHost {
    ItemAdapter getAdapter();

    boolean isCircular();
}
