package com.ralredor.newlive.home.menu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.ralredor.newlive.core.ui.widget.cursor.CursorHost;
import com.ralredor.newlive.core.ui.widget.cursor.CursorRenderer;
import com.ralredor.uicompat.scale.ScaleFrameLayout;

/**
 * Frame layout that paints its background, optional child backgrounds and a cursor, all beneath
 * its children.
 */
public class CursorFrameLayout extends ScaleFrameLayout implements CursorHost {
    private CursorRenderer cursorManager;
    private CursorChildViewBg childViewBg;

    public CursorFrameLayout(Context context) {
        super(context);
        // ViewGroups skip onDraw() by default; without this the onDraw() override below would not
        // run and the cursor would never be painted.
        setWillNotDraw(false);
    }

    public CursorFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public CursorFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public void setICursorChildViewBg(CursorChildViewBg ICursorChildViewBg) {
        childViewBg = ICursorChildViewBg;
    }

    /**
     * @param cursorManager the cursor manager to set
     */
    @Override
    public void setCursorManager(CursorRenderer cursorManager) {
        this.cursorManager = cursorManager;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs after draw() has painted the background and before the children, so child
        // backgrounds and the cursor lie between the two.
        super.onDraw(canvas);

        // Both painters are optional; when either is unset its layer is skipped and the rest still
        // draw.
        if (childViewBg != null) {
            childViewBg.drawBg(canvas);
        }

        if (cursorManager != null) {
            cursorManager.draw(canvas);
        }
    }

    @Override
    public void invalidate(Rect dirty) {
        super.invalidate(dirty);
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        super.invalidate(l, t, r, b);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }
}
