/*
 * Draws the cursor onto the host's canvas.
 */
package com.ralredor.newlive.core.ui.widget.cursor;

import android.graphics.Canvas;

public interface CursorRenderer {
    public void draw(Canvas canvas);
}
