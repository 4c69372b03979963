/*
 * Lets a hosting layout delegate background painting onto its own canvas.
 */
package com.ralredor.newlive.home.menu.widget;

import android.graphics.Canvas;

public interface CursorChildViewBg {
    void drawBg(Canvas canvas);
}
