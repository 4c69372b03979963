/*
 * Lays out a horizontal row of WheelView columns and paints a table-like frame over them: a group
 * background, a band across the highlighted row, a header-coloured strip behind the selected
 * column, a selected-cell highlight and divider lines. Styling comes from XML attributes that are
 * read once in the constructor, with built-in defaults for anything missing. Geometry is worked
 * out on each draw from the inherited contentLayout children, using the tallest header and item
 * heights among them. Wheel value changes and scrolls go to registered listeners, tagged with the
 * column position captured when that column view was created.
 */
package com.ralredor.newlive.core.ui.widget.setview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ralredor.newlive.R;
import com.ralredor.newlive.core.ui.widget.horizontalgridview.HorizontalGridView;
import com.ralredor.newlive.core.ui.widget.setview.adapter.WheelItem;
import com.ralredor.newlive.core.ui.widget.setview.listener.OnSetViewChangeListener;
import com.ralredor.newlive.core.ui.widget.setview.listener.OnSetViewScrollListener;
import com.ralredor.newlive.core.ui.widget.wheel.WheelView;
import com.ralredor.newlive.core.ui.widget.wheel.listener.ItemClickListener;
import com.ralredor.newlive.core.ui.widget.wheel.listener.OnWheelChangedListener;
import com.ralredor.newlive.core.ui.widget.wheel.listener.OnWheelScrollListener;
import com.ralredor.uicompat.scale.ScaleHelper;

import java.util.LinkedList;
import java.util.List;

public class SetView extends HorizontalGridView {
    /**
     * Fallbacks for absent styled attributes; all are translucent except the selected-cell color,
     * which is fully opaque.
     */
    private static final int DEFAULT_GROUP_BACKGROUND_COLOR = Color.argb(166, 0, 0, 0);
    private static final int DEFAULT_SELECT_ROW_COLOR = Color.argb(140, 19, 26, 36);
    private static final int DEFAULT_HEADER_COLOR = Color.argb(140, 19, 26, 36);
    private static final int DEFAULT_DIVIDER_COLOR = Color.argb(77, 255, 255, 255);
    private static final int DEFAULT_COLUMN_COLOR = Color.argb(38, 151, 151, 151);
    private static final int DEFAULT_SELECT_CELL_COLOR = Color.argb(255, 221, 221, 221);

    private Drawable groupBackground;
    private Drawable selectRowBackground;
    private Drawable headerBackground;
    private Drawable selectCellDrawable;
    private Paint dividerPaint;
    private int dividerWidth;
    private Paint columnPaint;
    private int columnWidth;

    /**
     * Row index inside each wheel that gets the highlight band and is passed to every column
     * through setSelectItem; rows count from zero below the header.
     */
    private int selectedItem = 1;
    private boolean selectCenter = false;
    /**
     * Visible row count given to each wheel; it also decides whether a wheel may stay cyclic.
     */
    private int wheelVisibleItems = 4;


    /**
     * Listeners are kept in plain lists, so registering one twice makes it fire twice; they are
     * called in registration order.
     */
    private List<OnSetViewScrollListener> scrollListeners = new LinkedList<OnSetViewScrollListener>();
    private List<OnSetViewChangeListener> changeListeners = new LinkedList<OnSetViewChangeListener>();

    /**
     * Given to every wheel as its animation callback so the reported view is redrawn; a null view
     * is ignored.
     */
    ItemClickListener animationListener = new ItemClickListener() {

        @Override
        public void onItemClick(View view) {
            if (view != null) {
                view.invalidate();
            }
        }
    };

    public SetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Each styleable index is read into the field it is assigned to, and the matching default is
     * used when the attribute is missing; the typed array is recycled at the end and must not be
     * read afterwards.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SetView);
        ScaleHelper scaleHelper = ScaleHelper.getInstance();
        // Background vars
        groupBackground = typedArray.getDrawable(0);
        if (groupBackground == null) {
            groupBackground = new ColorDrawable(DEFAULT_GROUP_BACKGROUND_COLOR);
        }
        selectRowBackground = typedArray.getDrawable(2);
        if (selectRowBackground == null) {
            selectRowBackground = new ColorDrawable(DEFAULT_SELECT_ROW_COLOR);
        }
        headerBackground = typedArray.getDrawable(1);
        if (headerBackground == null) {
            headerBackground = new ColorDrawable(DEFAULT_HEADER_COLOR);
        }

        int lineColor = typedArray.getColor(6, DEFAULT_DIVIDER_COLOR);
        dividerPaint = new Paint();
        dividerPaint.setColor(lineColor);

        int columnStrokeColor = typedArray.getColor(8, DEFAULT_COLUMN_COLOR);
        columnPaint = new Paint();
        columnPaint.setColor(columnStrokeColor);

        // The attribute value, or 1 pixel when absent, is passed through ScaleHelper.scale before
        // it is stored as a stroke width.
        columnWidth = scaleHelper.scale(typedArray.getDimensionPixelSize(9, 1));
        dividerWidth = scaleHelper.scale(typedArray.getDimensionPixelSize(7, 1));

        selectCellDrawable = typedArray.getDrawable(3);
        if (selectCellDrawable == null) {
            selectCellDrawable = new ColorDrawable(DEFAULT_SELECT_CELL_COLOR);
        }

        // Defaults are row 1, four visible rows and selectCenter off; createItemView copies all
        // three into each column it builds.
        selectedItem = typedArray.getInt(5, 1);
        wheelVisibleItems = typedArray.getInt(10, 4);
        selectCenter = typedArray.getBoolean(4, false);

        typedArray.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On release, every column's clicked item is cleared with -1 and
        // redrawn.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                if (contentLayout.getChildAt(i) != null) {
                    ((WheelView) contentLayout.getChildAt(i)).setClickItem(-1);
                    contentLayout.getChildAt(i).invalidate();
                }
            }
            invalidate();
        }
        // The event still reaches the superclass, so the grid's own touch handling runs after the
        // reset.
        return super.onTouchEvent(event);
    }

    /**
     * Paint order matters: backgrounds first, then the cell highlight, then dividers on top. While
     * the adapter has items, the selected column is given focus on every draw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackgrounds(canvas);
        if (adapter != null && adapter.getCount() > 0) {
            getSelectedView().requestFocusFromTouch();
            drawSelection(canvas);
        }
        drawDividers(canvas);
    }

    /**
     * Covers content wider than the view; for example, 1200 against 900 gives 1200.
     */
    private int getBackgroundWidth() {
        return Math.max(contentLayout.getMeasuredWidth(), getMeasuredWidth());
    }

    /**
     * The highlight spans the selected column's width and runs vertically from getSelectStartDy to
     * getSelectStopDy.
     */
    private void drawSelection(Canvas canvas) {
        canvas.save();
        View selectedView = getSelectedView();
        if (selectedView != null) {
            if(selectCellDrawable != null){
                selectCellDrawable.setBounds(selectedView.getLeft(), getSelectStartDy(), selectedView.getLeft() + selectedView.getMeasuredWidth(), getSelectStopDy());
                selectCellDrawable.draw(canvas);
            }else{
                canvas.drawRect(new Rect(selectedView.getLeft(), getSelectStartDy(), selectedView.getLeft() + selectedView.getMeasuredWidth(), getSelectStopDy()), createPaint(Color.WHITE, Paint.Style.STROKE, 3));
            }

            canvas.restore();
        }
    }

    /**
     * The group and row backgrounds start at minus the centring offset, so they reach past the
     * left edge when the content is centred; the header background fills the selected column from
     * the top padding to the bottom.
     */
    private void drawBackgrounds(Canvas canvas) {
        canvas.save();
        groupBackground.setBounds(-getGroupStartDx(), getGroupStartDy(), getBackgroundWidth(), getHeight());
        groupBackground.draw(canvas);
        selectRowBackground.setBounds(-getGroupStartDx(), getSelectStartDy(), getBackgroundWidth(), getSelectStopDy());
        selectRowBackground.draw(canvas);
        View selectedView = getSelectedView();
        if (selectedView != null) {
            headerBackground.setBounds(selectedView.getLeft(), getGroupStartDy(), selectedView.getLeft() + selectedView.getMeasuredWidth(), getHeight());
            headerBackground.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * Draws one horizontal line under the header across the full width, then vertical lines
     * between columns, skipping both edges of the selected column.
     */
    private void drawDividers(Canvas canvas) {
        dividerPaint.setStrokeWidth(dividerWidth);
        canvas.drawLine(0, getGroupStartDy() + getHeaderHeight(), getWidth(), getGroupStartDy() + getHeaderHeight(), dividerPaint);
        int firstPart = firstVisibleIndex;
        int childCount = contentLayout.getChildCount();
        // Position of the selected column among the laid-out children, which begin at
        // firstVisibleIndex.
        int selectionPart = selection - firstPart;
        View selectedView = getSelectedView();
        columnPaint.setStrokeWidth(columnWidth);
        // Column separators to the right of the selected column
        for (int i = 1; i + selectionPart < (childCount - 1); i++) {
            int left = selectedView.getLeft() + itemWidth * (i + 1);
            canvas.drawLine(left, getGroupStartDy(), left, getGroupStartDy() + getHeight(), columnPaint);

        }
        // Column separators to the left of the selected column
        for (int i = 1; selectionPart - i > 0; i++) {
            int left = selectedView.getLeft() - itemWidth * i;
            canvas.drawLine(left, getGroupStartDy(), left, getGroupStartDy() + getHeight(), columnPaint);
        }
    }

    /**
     * Builds a new Paint on each call; only the outline branch of drawSelection uses it.
     */
    private Paint createPaint(int color, Paint.Style style, int strokeWidth) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(style);
        paint.setStrokeWidth(strokeWidth);
        return paint;
    }

    /**
     * Half the spare width when the view is wider than its columns, otherwise 0; for example,
     * width 1000 and content 600 give 200.
     */
    private int getGroupStartDx() {
        return getWidth() > calculateContentWidth(contentLayout) ? (getWidth() - calculateContentWidth(contentLayout)) / 2 : 0;
    }

    private int getGroupStartDy() {
        return contentLayout.getPaddingTop();
    }

    /**
     * Top of the highlight band; with top padding 10, header 40, item height 50 and selectedItem 1
     * it is 100, and getSelectStopDy gives 150.
     */
    private int getSelectStartDy() {
        return getGroupStartDy() + getHeaderHeight() + getItemHeight() * selectedItem;
    }

    private int getSelectStopDy() {
        return getGroupStartDy() + getHeaderHeight() + getItemHeight() * (selectedItem + 1);
    }

    /**
     * Largest header height among the WheelView children, or 0 when there are none.
     */
    private int getHeaderHeight() {
        int height = 0;
        if (contentLayout != null && contentLayout.getChildCount() > 0) {
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                if (contentLayout.getChildAt(i) != null && contentLayout.getChildAt(i) instanceof WheelView) {
                    int childHeight = ((WheelView) contentLayout.getChildAt(i)).getHeaderHeight();
                    if (childHeight > height) {
                        height = childHeight;
                    }
                }
            }
        }
        return height;
    }

    /**
     * Same rule for rows: the tallest WheelView item wins, so 40 and 48 give 48; with no columns
     * it is 0 and the band collapses.
     */
    private int getItemHeight() {
        int height = 0;
        if (contentLayout != null && contentLayout.getChildCount() > 0) {
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                if (contentLayout.getChildAt(i) != null && contentLayout.getChildAt(i) instanceof WheelView) {
                    int childHeight = ((WheelView) contentLayout.getChildAt(i)).getItemHeight();
                    if (childHeight > height) {
                        height = childHeight;
                    }
                }
            }
        }
        return height;
    }

    /**
     * Adds up the measured width of every child, then takes at least the suggested minimum width;
     * a null or empty layout yields that minimum.
     */
    private int calculateContentWidth(LinearLayout layout) {
        int width = 0;
        if (layout != null && layout.getChildCount() > 0) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                width += layout.getChildAt(i).getMeasuredWidth();
            }
        }
        return Math.max(width, getSuggestedMinimumWidth());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setSelection(int itemIndex) {
        // Wrap the index into the adapter's range
        int sNumber = adapter.getCount();
        // With 5 columns, -1 becomes 4 and 7 becomes 2; indices below -5 stay negative because
        // Java's % keeps the sign, and an empty adapter makes the modulo throw
        // ArithmeticException.
        int position = (sNumber + itemIndex) % sNumber;
        // All columns are unmarked before the move, so only the newly selected column's WheelItem
        // ends up flagged as selected.
        initView();
        super.setSelection(position);
        if (getSelectedView() != null) {
            ((WheelItem) ((WheelView) getSelectedView()).getAdapter()).setSelected(true);
        }
        invalidate();
    }

    /**
     * Every child must be a WheelView whose adapter is a WheelItem, otherwise the casts throw
     * ClassCastException.
     */
    private void initView() {
        if (contentLayout != null && contentLayout.getChildCount() > 0) {
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                if (contentLayout.getChildAt(i) != null) {
                    ((WheelItem) ((WheelView) contentLayout.getChildAt(i)).getAdapter()).setSelected(false);
                }
            }
        }
    }

    /**
     * The view the superclass builds must be a WheelView; it receives the shared wheel settings
     * and is made focusable.
     */
    @Override
    protected View createItemView(final int position) {
        View view = super.createItemView(position);
        WheelView wheelView = (WheelView) view;
        wheelView.setOnWheelAnimationUpdateView(animationListener);
        wheelView.setSelectItem(selectedItem);
        wheelView.setSelectCenter(selectCenter);
        wheelView.setVisibleItems(wheelVisibleItems);
        wheelView.setFocusable(true);
        wheelView.setFocusableInTouchMode(true);
        // A wheel with fewer entries than visible rows is made non-cyclic; for example, 3 entries
        // with 4 visible rows.
        if (wheelVisibleItems > wheelView.getViewAdapter().getCount()) {
            ((WheelView)view).setCyclic(false);
        }
        wheelView.addChangedListener(new OnWheelChangedListener() {
            @Override
            public void onValueSelected(WheelView wheel, int newIndex) {
                // position is the column index captured when this view was created, which tells
                // listeners which column changed.
                notifyItemChanged(newIndex, position);
            }
        });
        wheelView.addScrollListener(new OnWheelScrollListener() {
            @Override
            public void onValueChanged(WheelView wheel, int oldValue, int newValue) {
                // The WheelItem's index is updated before listeners are notified, so they see the
                // new value already stored.
                if(wheel.getViewAdapter() instanceof WheelItem){
                    ((WheelItem)wheel.getViewAdapter()).setIndex(newValue);
                }
                notifyScrollChanged( oldValue, newValue, position);
            }
        });
        return wheelView;
    }

    @Override
    protected void notifyItemClicked(int index) {
    }

    @Override
    protected void notifyItemSelected(int oldIndex, int newIndex) {
        // Movement of the selection between columns is reported through onScrolled, which has no
        // column argument, unlike the per-wheel onScrollChanged.
        notifyScrolled(oldIndex, newIndex);
    }

    protected void notifyScrolled(int selected, int newSelected) {
        for (OnSetViewScrollListener listener : scrollListeners) {
            listener.onScrolled(this, selected, newSelected);
        }
    }

    protected void notifyScrollChanged(int selected, int newSelected, int column) {
        for (OnSetViewScrollListener listener : scrollListeners) {
            listener.onScrollChanged(this, selected, newSelected, column);
        }
    }

    protected void notifyItemChanged(int newIndex, int column) {
        for (OnSetViewChangeListener listener : changeListeners) {
            listener.onItemChanged(this, newIndex, column);
        }
    }

    /**
     * Listeners added here receive onItemChanged from every column.
     */
    public void addChangeListener(OnSetViewChangeListener listener) {
        changeListeners.add(listener);
    }

    public void addScrollListener(OnSetViewScrollListener listener) {
        scrollListeners.add(listener);
    }
}
