package com.ralredor.newlive.core.ui.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ralredor.newlive.core.ui.widget.common.AdapterHost;
import com.ralredor.newlive.core.ui.widget.common.ItemAdapter;
import com.ralredor.newlive.core.ui.widget.common.ItemRange;
import com.ralredor.newlive.core.ui.widget.common.ViewRecycler;
import com.ralredor.newlive.core.ui.widget.wheel.adapter.AbstractWheelAdapter;
import com.ralredor.newlive.core.ui.widget.wheel.listener.ItemClickListener;
import com.ralredor.newlive.core.ui.widget.wheel.listener.OnWheelChangedListener;
import com.ralredor.newlive.core.ui.widget.wheel.listener.OnWheelScrollListener;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel: the adapter's drop-down view as header, then visibleItems rows with the current
 * item on the selected row. Up/down move it one item; rows outside a non-cyclic adapter show the
 * adapter's blank view.
 */
public class WheelView extends LinearLayout implements AdapterHost {
    private AbstractWheelAdapter viewAdapter;
    private int currentItem;
    private boolean cyclic;
    private int visibleItems = 4;
    //当前项所在的行(从可见的第一行数起)
    private int selectItem = 1;
    //为true时当前项停在中间一行
    private boolean selectCenter;
    private int clickItem = -1;

    private View headerView;
    private final LinearLayout itemsLayout;
    //itemsLayout第一行对应的条目位置(循环时未取模)
    private int firstItem;
    private final ViewRecycler recycler = new ViewRecycler(this);

    private ItemClickListener animationUpdateListener;
    private final List<OnWheelChangedListener> changedListeners = new LinkedList<>();
    private final List<OnWheelScrollListener> scrollListeners = new LinkedList<>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }
    };

    public WheelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(VERTICAL);
        addView(itemsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public ItemAdapter getAdapter() {
        return viewAdapter;
    }

    /**
     * A wheel with no items does not wrap.
     */
    @Override
    public boolean isCircular() {
        return cyclic && viewAdapter != null && viewAdapter.getCount() > 0;
    }

    public AbstractWheelAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(AbstractWheelAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerObserver(dataObserver);
        }
        // Views of the old adapter hold its own holders, so none is reused.
        if (headerView != null) {
            removeView(headerView);
            headerView = null;
        }
        clearItems();
        fillItems();
    }

    /**
     * Moves the wheel without telling the listeners.
     */
    public void setCurrentItem(int index) {
        currentItem = index;
        fillItems();
    }

    public void setCyclic(boolean cyclic) {
        if (this.cyclic != cyclic) {
            this.cyclic = cyclic;
            // Item rows and blank rows are pooled by position, which wrapping changes.
            clearItems();
        }
        fillItems();
    }

    /**
     * The row of this item shows pressed; -1 clears it.
     */
    public void setClickItem(int item) {
        clickItem = item;
        fillItems();
    }

    public void setSelectItem(int row) {
        selectItem = row;
        fillItems();
    }

    public void setSelectCenter(boolean selectCenter) {
        this.selectCenter = selectCenter;
        fillItems();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        fillItems();
    }

    public int getHeaderHeight() {
        return headerView == null ? 0 : headerView.getMeasuredHeight();
    }

    /**
     * The tallest row, 0 before the rows are measured.
     */
    public int getItemHeight() {
        int height = 0;
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            height = Math.max(height, itemsLayout.getChildAt(i).getMeasuredHeight());
        }
        return height;
    }

    public void setOnWheelAnimationUpdateView(ItemClickListener listener) {
        animationUpdateListener = listener;
    }

    public void addChangedListener(OnWheelChangedListener listener) {
        changedListeners.add(listener);
    }

    public void addScrollListener(OnWheelScrollListener listener) {
        scrollListeners.add(listener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            moveBy(-1);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            moveBy(1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops at the ends unless the wheel is cyclic. Scroll listeners hear of the move before the
     * rows are rebound, changed listeners after.
     */
    private void moveBy(int delta) {
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getCount();
        int next = currentItem + delta;
        if (isCircular()) {
            next = (next % count + count) % count;
        } else if (next < 0 || next >= count) {
            return;
        }
        int old = currentItem;
        currentItem = next;
        for (OnWheelScrollListener listener : scrollListeners) {
            listener.onValueChanged(this, old, next);
        }
        fillItems();
        for (OnWheelChangedListener listener : changedListeners) {
            listener.onValueSelected(this, next);
        }
        if (animationUpdateListener != null) {
            animationUpdateListener.onItemClick(this);
        }
    }

    private int getSelectedRow() {
        return selectCenter ? visibleItems / 2 : selectItem;
    }

    private void clearItems() {
        itemsLayout.removeAllViews();
        recycler.clear();
    }

    private void fillItems() {
        if (viewAdapter == null) {
            return;
        }
        View header = viewAdapter.getDropDownView(headerView, this);
        if (header != headerView) {
            if (headerView != null) {
                removeView(headerView);
            }
            headerView = header;
            addView(headerView, 0);
        }
        // Every row is rebound: an empty range sends all of them to the pools first.
        recycler.detachOutOfRange(itemsLayout, firstItem, new ItemRange());
        firstItem = currentItem - getSelectedRow();
        for (int i = 0; i < visibleItems; i++) {
            itemsLayout.addView(createItemView(firstItem + i));
        }
    }

    private View createItemView(int position) {
        int count = viewAdapter.getCount();
        if (isCircular()) {
            position = (position % count + count) % count;
        }
        if (position >= 0 && position < count) {
            View view = viewAdapter.getView(position, recycler.getRecycledView(), itemsLayout);
            view.setPressed(position == clickItem);
            return view;
        }
        return viewAdapter.getBlankView(recycler.getScrapView(), itemsLayout);
    }
}
