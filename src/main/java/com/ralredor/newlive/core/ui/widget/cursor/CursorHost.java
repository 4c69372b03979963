/*
 * Host view that receives the renderer, repaints regions and reports its screen location.
 */
package com.ralredor.newlive.core.ui.widget.cursor;

public interface CursorHost {
    void setCursorManager(CursorRenderer mRenderer);

    void invalidate(int left, int top, int right, int bottom);

    void getLocationOnScreen(int[] location);
}
