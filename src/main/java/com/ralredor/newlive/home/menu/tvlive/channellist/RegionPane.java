/*
 * Panel that shows the region grid and a view for when there is no data. bindViews must run first,
 * and then reset, which creates the adapter and registers this panel with the RegionController;
 * after that the controller's selectRegion fills the grid through showRegions. Grid selection,
 * focus, click and border-key events go to the controller. Gaining focus also moves the focus
 * highlighter to the row, and every rebind recolours titles and recomputes alphas from the grid's
 * selected position.
 */
package com.ralredor.newlive.home.menu.tvlive.channellist;

import android.graphics.Canvas;
import android.graphics.Rect;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.ralredor.newlive.R;
import com.ralredor.newlive.core.ui.widget.cursor.CursorController;
import com.ralredor.newlive.core.ui.widget.recyclerview.interfaces.OnItemClickListener;
import com.ralredor.newlive.core.ui.widget.recyclerview.interfaces.OnItemSelectedListener;
import com.ralredor.newlive.core.ui.widget.recyclerview.interfaces.OverstepBorderListener;
import com.ralredor.newlive.home.menu.helper.MenuViewAnimations;
import com.ralredor.newlive.home.menu.tvlive.BaseCursorPanel;
import com.ralredor.newlive.home.menu.widget.CursorFrameLayout;
import com.ralredor.tvcore.entity.Region;
import com.ralredor.uicompat.scale.ScaleHelper;

import java.util.List;

public class RegionPane extends BaseCursorPanel implements OnChildSelectedListener, OverstepBorderListener, OnItemClickListener, OnItemSelectedListener, RegionListView {

    private RelativeLayout noDataView;
    private VerticalGridView gridView;
    private RegionListAdapter regionAdapter;
    /**
     * When positive, the cursor rectangle is placed at this horizontal position instead of the
     * row's own position.
     */
    protected int leftOffset;
    /**
     * Scaled width used both as the focused panel width and as the cursor rectangle's width.
     */
    private int itemWidth;
    private CursorController focusHighlighter;
    private RegionController controller;

    public RegionPane(Fragment context, CursorFrameLayout cursorLayout, RegionController controller) {
        super(cursorLayout, context);
        this.controller = controller;

    }

    public void setFocusHighlighter(CursorController focusHighlighter) {
        this.focusHighlighter = focusHighlighter;
    }

    @Override
    public void showRegions(final int position, List<Region> regions) {
        // With no regions the grid is hidden, but the adapter still gets the list (possibly null)
        // and the grid gets the position, which is -1 from the controller in this case.
        if (regions == null || regions.size() <= 0) {
            noDataView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
        regionAdapter.setItems(regions);
        gridView.setSelectedPosition(position);
        // The full rebind is posted so it runs after the new selected position is set. Each rebind
        // passes through adapterListener, which recolours rows and sets their alpha for that
        // position.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                regionAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Returns true only when the grid is visible. The focus change itself happens later in a
     * posted runnable.
     */
    public boolean requestGridFocus(int leftOffset) {
        this.leftOffset = leftOffset;
        // If the panel's width differs from the item width, the rows are rebound right away,
        // before focus moves.
        if (view.getWidth() != itemWidth) {
            regionAdapter.notifyDataSetChanged();
        }
        if (gridView != null && gridView.getVisibility() == View.VISIBLE) {
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    // Sets the current selection again, then sets the alphas for it, takes focus
                    // and rebinds, so the colours match the focused state.
                    gridView.setSelectedPosition(gridView.getSelectedPosition());
                    regionAdapter.updateAlphas(gridView.getSelectedPosition());
                    gridView.requestFocus();
                    regionAdapter.notifyDataSetChanged();
                }
            });
            return true;
        }
        return false;
    }

    public void bindViews(View view) {


        this.view = view;

        gridView = (VerticalGridView) findView(this.view, R.id.vgv_region_list);
        noDataView = (RelativeLayout) findView(this.view, R.id.relative_region_no_data);
        // itemWidth comes from this view's resources. bindViews must run before reset, because
        // ensureAdapter uses view.getContext().
        itemWidth = ScaleHelper.getInstance().scale((int) view.getResources().getDimension(R.dimen.p_260));
    }

    public void reset() {

        // With no item animator, rebinds after notifyDataSetChanged do not animate rows.
        gridView.setItemAnimator(null);
        gridView.setOnChildSelectedListener(this);
        ensureAdapter();
        gridView.setAdapter(regionAdapter);
        if (controller != null) {
            controller.setListener(this);
        }
    }

    /**
     * The adapter and its listeners are created only once, so reset can run again without
     * registering the listeners twice. A touch on a row goes to controller.onItemSelected.
     */
    private void ensureAdapter() {
        if (regionAdapter == null) {
            regionAdapter = new RegionListAdapter(view.getContext());
            regionAdapter.setExtraListener(adapterListener);
            regionAdapter.setTouchListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Presenter.ViewHolder holder, Object item) {
                    controller.onItemSelected(item, position);
                }
            });
            regionAdapter.setFocusListener(this);
            regionAdapter.setItemClickListener(this);
            regionAdapter.setOverstepBorderListener(this);
        }
    }

    private ItemBridgeAdapter.AdapterListener adapterListener = new ItemBridgeAdapter.AdapterListener() {
        @Override
        public void onBind(ItemBridgeAdapter.ViewHolder viewHolder) {
            super.onBind(viewHolder);
            int itemPos = viewHolder.getPosition();

            // The selected colour is used only while the focus is right of the categories, so
            // otherwise every row renders in the normal colour.
            regionAdapter.updateTitle(viewHolder.getViewHolder(),
                    itemPos == gridView.getSelectedPosition() && controller.isFocusRightOfCategories(),
                    viewHolder.getViewHolder().view.hasFocus());

            // The alpha uses the grid's selected position, so rows rebound away from the selection
            // fade by their distance from it.
            regionAdapter.applyAlpha(gridView.getSelectedPosition(), itemPos, viewHolder.getViewHolder());
        }

        @Override
        public void onUnbind(ItemBridgeAdapter.ViewHolder viewHolder) {
            super.onUnbind(viewHolder);
        }
    };

    @Override
    public void hide(boolean should) {
        super.hide(should);
    }

    @Override
    protected int getUnfocusedWidth() {
        return 0;
    }

    @Override
    protected int getFocusedWidth() {
        return itemWidth;
    }

    @Override
    public void drawBg(Canvas canvas) {
        // The background is drawn over the rectangle that the panel's view occupies on screen.
        if (background != null) {
            int loc[] = new int[2];
            view.getLocationOnScreen(loc);
            Rect rect = new Rect(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
            background.setBounds(rect);
            background.draw(canvas);
        }
    }

    @Override
    public boolean onOverstepBorder(View view, Presenter.ViewHolder holder, int keyCode) {
        // Returns true when the controller takes the key, or when the key code is 0 to 3, which
        // shakes the grid. Any other code that the controller does not take returns false.
        boolean ret = true;
        if (!controller.handleKey(keyCode)) {
            switch (keyCode) {
                case 0:
                case 1:
                case 2:
                case 3:
                    MenuViewAnimations.startShakeAnimation(gridView, keyCode);
                    break;
                default:
                    ret = false;
                    break;
            }
        }
        return ret;
    }

    @Override
    public void onItemClick(View itemView, int position, Presenter.ViewHolder holder, Object item) {
        controller.onItemFocused(item, position);
    }

    @Override
    public void onItemSelected(View view, Presenter.ViewHolder holder, Object item, int position, boolean hasFocus) {
        if (hasFocus) {
            if (item != null && holder != null) {
                controller.onItemClicked(item, position);
                ViewParent parent = holder.view.getParent();
                if (parent instanceof VerticalGridView) {
                    // The row's rectangle comes from the fixed item height and the position, moved
                    // into cursorLayout's coordinates. A positive leftOffset then sets its
                    // horizontal extent: leftOffset 300 and itemWidth 260 give left 300 and right
                    // 560.
                    Rect rect = MenuViewAnimations.computeItemRect((VerticalGridView) parent, regionAdapter.getItemHeight(), position);
                    if (rect != null) {
                        boolean changed = MenuViewAnimations.offsetRectToParent(cursorLayout, (View) parent, rect);
                        if (leftOffset > 0) {
                            rect.left = leftOffset;
                            rect.right = itemWidth + leftOffset;
                        }
                        // The highlighter moves only when offsetRectToParent reports a change.
                        // setFocusHighlighter must have been called, because focusHighlighter is
                        // used without a null check.
                        if (changed) {
                            focusHighlighter.fadeIn();
                            focusHighlighter.fadeInWithDuration(200L);
                            focusHighlighter.scheduleMove(null, null, rect);
                        }
                    }
                }
                regionAdapter.updateTitle(holder, true, true);
            }
        } else {
            // On losing focus, a row keeps the selected colour only if it is still the grid's
            // selection and the focus is right of the categories.
            regionAdapter.updateTitle(holder, position == gridView.getSelectedPosition() && controller.isFocusRightOfCategories(), false);

        }
    }

    @Override
    public void onChildSelected(ViewGroup parent, View view, int position, long id) {
        if (view == null) {
            return;
        }

        if (!view.hasFocus()) {
            regionAdapter.updateTitle(regionAdapter.getViewHolder(position), controller.isFocusRightOfCategories(), false);
        }
        controller.onItemClicked(regionAdapter.getItem(position), position);
        regionAdapter.updateAlphas(position);
    }

}
