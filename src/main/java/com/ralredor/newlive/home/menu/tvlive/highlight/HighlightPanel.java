/*
 * Cursor panel that draws its background over the bound view's on-screen rectangle. It reports a
 * scaled dimension as its focused width and 0 as its unfocused width. bindView supplies the view
 * that drawBg measures and creates the EventView that show refreshes. Showing a hidden panel
 * cancels the menu auto-hide timer and hiding a shown one restarts it, so the timer stays off
 * while the panel is visible.
 */
package com.ralredor.newlive.home.menu.tvlive.highlight;

import android.graphics.Canvas;
import android.graphics.Rect;
import androidx.fragment.app.Fragment;
import android.view.View;

import com.ralredor.newlive.R;
import com.ralredor.newlive.home.menu.helper.MenuTimeoutHandler;
import com.ralredor.newlive.home.menu.tvlive.BaseCursorPanel;
import com.ralredor.newlive.home.menu.widget.CursorFrameLayout;
import com.ralredor.tvcore.event.ui.EventView;
import com.ralredor.uicompat.scale.ScaleHelper;

public class HighlightPanel extends BaseCursorPanel {

    private EventView focusBorder;

    private int radius;

    public HighlightPanel(Fragment fragment, CursorFrameLayout container) {
        super(container, fragment);
    }

    public void bindView(View view) {
        this.view = view;
        // The EventView is created once and reused; later calls only rebind it to the new view.
        if (null == focusBorder) {
            focusBorder = new EventView();
        }
        focusBorder.bindViews(view);
        // Despite its name, radius is used only as the focused width.
        radius = ScaleHelper.getInstance().scaleWidth((int) view.getResources().getDimension(R.dimen.p_865));
    }

    public void reset() {

    }

    @Override
    public void drawBg(Canvas canvas) {
        if (background != null) {
            int[] pos = new int[2];
            // Bounds use screen coordinates, so a 300x200 view at (40, 60) gets bounds (40,
            // 60)-(340, 260).
            view.getLocationOnScreen(pos);
            Rect bounds = new Rect(pos[0], pos[1], pos[0] + view.getWidth(), pos[1] + view.getHeight());
            background.setBounds(bounds);
            background.draw(canvas);
        }
    }

    @Override
    protected int getFocusedWidth() {
        return radius;
    }

    @Override
    protected int getUnfocusedWidth() {
        return 0;
    }

    @Override
    public void show(boolean reset) {
        if (!isShown()) {
            // 禁用菜单栏自动隐藏
            MenuTimeoutHandler.getInstance().cancelAutoHideTimer();
        }
        if (focusBorder != null) {
            focusBorder.refresh();
        }
        super.show(reset);
    }

    @Override
    public void hide(boolean reset) {
        if (isShown()) {
            // 开启菜单栏自动隐藏
            MenuTimeoutHandler.getInstance().startAutoHideTimer();
        }
        super.hide(reset);
    }
}
