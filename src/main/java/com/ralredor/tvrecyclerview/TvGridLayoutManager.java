package com.ralredor.tvrecyclerview;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Lays out every item of a small list on a grid of fixed cells. Item i is placed by items.get(i):
 * its 1-based start cell and how many columns and rows it covers. VERTICAL fills rows of
 * "columns" cells and scrolls up and down; HORIZONTAL fills columns of "columns" cells and scrolls
 * sideways. Cells are itemWidth x itemHeight with the spacings between them.
 */
public class TvGridLayoutManager extends RecyclerView.LayoutManager {
    private int columns;
    private int orientation;
    private int itemWidth;
    private int itemHeight;
    private int horizontalSpacing;
    private int verticalSpacing;
    private List<? extends ItemLayoutProvider> items;
    private int scrollOffset;

    public TvGridLayoutManager(int columns, int orientation, int itemWidth, int itemHeight) {
        setGridParams(columns, orientation, itemWidth, itemHeight);
    }

    public void setGridParams(int columns, int orientation, int itemWidth, int itemHeight) {
        this.columns = columns;
        this.orientation = orientation;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        requestLayout();
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        requestLayout();
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
        requestLayout();
    }

    public void setItems(List<? extends ItemLayoutProvider> items) {
        this.items = items;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll(state.getItemCount())));
        Rect insets = new Rect();
        for (int i = 0; i < state.getItemCount(); i++) {
            Rect cell = cellOf(i);
            View child = recycler.getViewForPosition(i);
            addView(child);
            calculateItemDecorationsForChild(child, insets);
            child.measure(View.MeasureSpec.makeMeasureSpec(cell.width(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(cell.height(), View.MeasureSpec.EXACTLY));
            int left = getPaddingLeft() + cell.left - (isVertical() ? 0 : scrollOffset);
            int top = getPaddingTop() + cell.top - (isVertical() ? scrollOffset : 0);
            layoutDecorated(child, left, top, left + cell.width() + insets.left + insets.right,
                    top + cell.height() + insets.top + insets.bottom);
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return !isVertical();
    }

    @Override
    public boolean canScrollVertically() {
        return isVertical();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int consumed = consumeScroll(dx, state);
        offsetChildrenHorizontal(-consumed);
        return consumed;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int consumed = consumeScroll(dy, state);
        offsetChildrenVertical(-consumed);
        return consumed;
    }

    private int consumeScroll(int delta, RecyclerView.State state) {
        int target = Math.max(0, Math.min(scrollOffset + delta, maxScroll(state.getItemCount())));
        int consumed = target - scrollOffset;
        scrollOffset = target;
        return consumed;
    }

    private int maxScroll(int itemCount) {
        int end = 0;
        for (int i = 0; i < itemCount; i++) {
            Rect cell = cellOf(i);
            end = Math.max(end, isVertical() ? cell.bottom : cell.right);
        }
        int visible = isVertical() ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
        return Math.max(0, end - visible);
    }

    private boolean isVertical() {
        return orientation == OrientationHelper.VERTICAL;
    }

    /**
     * The cell area of item i, before scrolling. An item beyond the items list takes the next
     * single cell.
     */
    private Rect cellOf(int position) {
        ItemLayoutProvider item = items != null && position < items.size() ? items.get(position) : null;
        int start = (item != null ? item.getItemStartIndex() : position + 1) - 1;
        int columnSize = item != null ? Math.max(1, item.getItemColumnSize()) : 1;
        int rowSize = item != null ? Math.max(1, item.getItemRowSize()) : 1;
        int line = start / columns;
        int place = start % columns;
        int column = isVertical() ? place : line;
        int row = isVertical() ? line : place;
        int left = column * (itemWidth + horizontalSpacing);
        int top = row * (itemHeight + verticalSpacing);
        return new Rect(left, top, left + columnSize * itemWidth + (columnSize - 1) * horizontalSpacing,
                top + rowSize * itemHeight + (rowSize - 1) * verticalSpacing);
    }
}
