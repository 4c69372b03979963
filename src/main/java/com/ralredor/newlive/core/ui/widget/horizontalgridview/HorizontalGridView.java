/*
 * A horizontally scrolling strip that keeps only about one screenful of item views in a
 * LinearLayout and sends the rest through a ViewRecycler. On the first measure with a usable
 * width, it works out the viewport width, the item size (measuring item 0 if no width was set),
 * how many views to keep and the full strip width. fillItems then detaches the views outside the
 * current ItemRange and adds the missing ones. Left and right keys change the selection, and
 * applyAlignment picks a scroll target for start, center or end mode. It also shifts the strip's
 * left padding so the kept views sit at their true offsets. Scrolling recomputes the first visible
 * index and refills, and adapter observer callbacks either refill or rebuild.
 */
package com.ralredor.newlive.core.ui.widget.horizontalgridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralredor.appengine.log.Logger;
import com.ralredor.newlive.R;
import com.ralredor.newlive.core.ui.widget.common.AdapterHost;
import com.ralredor.newlive.core.ui.widget.common.ItemRange;
import com.ralredor.newlive.core.ui.widget.common.ViewRecycler;
import com.ralredor.newlive.core.ui.widget.horizontalgridview.adapter.HorizontalGridAdapter;
import com.ralredor.newlive.core.ui.widget.horizontalgridview.listener.OnItemClickListener;
import com.ralredor.newlive.core.ui.widget.horizontalgridview.listener.OnItemSelectedListener;
import com.ralredor.uicompat.scale.ScaleHelper;
import com.ralredor.uicompat.scale.ScaleHorizontalScrollView;

import java.util.LinkedList;
import java.util.List;

/**
 * 自定义的横向滚动列表
 * 只创建可见范围内的条目,超出范围的条目被回收重用
 */
public class HorizontalGridView extends ScaleHorizontalScrollView implements AdapterHost {
    private final static String TAG = "HorizontalGridView";

    //控制器靠前
    public static final int ALIGN_START_SELECTION = 0;
    //控制器居中
    public final static int ALIGN_CENTER_SELECTION = 1;
    //控制器靠后
    public static final int ALIGN_END_SELECTION = 2;

    //容器层
    protected LinearLayout contentLayout;

    //ScrollView可见宽度
    protected int viewportWidth;

    //布局类型
    protected int alignMode = ALIGN_CENTER_SELECTION;

    //每个条目的横向分割距
    protected int itemSpacing = 0;

    //当前选中位置
    protected int selection;

    //靠后对齐时选中条目在屏幕中停留的位置(从屏幕左边数起第几个)
    protected int selectItemLocation;

    //单个条目宽度
    protected int itemWidth;

    //单个条目高度
    protected int itemHeight;

    //第一个可见条目
    protected int firstVisibleIndex;

    //一屏加载的条目个数
    protected int visibleItems;

    /**
     * getItemOffset places item 0 at paddingLeft, and initItemsLayout applies these insets to
     * contentLayout.
     */
    protected int paddingTop = 0;
    protected int paddingLeft = 0;
    protected int paddingRight = 0;
    protected int paddingBottom = 0;

    //条目重使用控制
    protected ViewRecycler recycler = new ViewRecycler(this);

    //数据源适配器
    protected HorizontalGridAdapter adapter;

    //当前加载条目的范围(通过它决定当前可以加载哪些条目)
    protected ItemRange itemsRange;

    /**
     * notifyItemSelected and notifyItemClicked call these listeners in insertion order.
     */
    protected List<OnItemSelectedListener> itemSelectedListeners = new LinkedList<OnItemSelectedListener>();
    protected List<OnItemClickListener> itemClickListeners = new LinkedList<OnItemClickListener>();

    /**
     * The content container is inflated before the attributes are read. Item layout waits until
     * both a measured width and an adapter exist.
     */
    public HorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        readAttributes(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }


    /**
     * The strip is never circular, so ViewRecycler sends views detached at positions outside the
     * adapter's count to the scrap pool, which is where header views are drawn from.
     */
    @Override
    public boolean isCircular() {
        return false;
    }


    /**
     * 加载自定义的layout到ScrollView,并使用contentLayout接收
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout is attached as a child of this view, which lets findViewById locate
        // the horizontal_items container.
        inflater.inflate(R.layout.horizontal_grid_view, this, true);
        contentLayout = (LinearLayout) findViewById(R.id.horizontal_items);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    //接收的布局参数
    private void readAttributes(Context context, AttributeSet set) {
        TypedArray a = context.obtainStyledAttributes(set, R.styleable.HorizontalScrollGridView);
        // When the attribute is absent, alignMode becomes start alignment, overriding the center
        // value the field starts with. itemSpacing is passed through ScaleHelper.
        alignMode = a.getInt(R.styleable.HorizontalScrollGridView_alignMode, ALIGN_START_SELECTION);
        selectItemLocation = a.getInteger(R.styleable.HorizontalScrollGridView_selectItemLocation, 0);
        itemSpacing = (int) a.getDimension(R.styleable.HorizontalScrollGridView_itemSpacing, 0);
        itemSpacing = ScaleHelper.getInstance().scale(itemSpacing);
        a.recycle();
    }


    private void updateViewportWidth() {
        // The width available for items, excluding this view's own padding. It is 0 before the
        // first measure.
        viewportWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * 条目数据不为空且有viewportWidth,才会进行容器宽度,可见item数量的计算
     */
    private void initItemsLayout() {
        Logger.debug(TAG, "initItemsLayout," + viewportWidth + "," + getWidth());

        if (adapter != null && viewportWidth > 0) {
            ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
            contentLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            contentLayout.setClipChildren(false);
            contentLayout.setClipToPadding(false);
            // With no configured width, item 0 is created, added to contentLayout and measured
            // without constraints to learn the item width and height.
            if (itemWidth <= 0) {
                View dummyView = createItemView(0);
                contentLayout.addView(dummyView);

                int measureSpecWidth = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                int measureSpecHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                dummyView.measure(measureSpecWidth, measureSpecHeight);

                itemWidth = dummyView.getMeasuredWidth();
                itemHeight = dummyView.getMeasuredHeight();
            }
            // Keeps three more views than fit in the viewport, capped at the item count. Example:
            // a 1000 viewport with 200-wide items and spacing 20 gives 1000/220 = 4, plus 3, so 7
            // views.
            visibleItems = viewportWidth / (itemWidth + itemSpacing) + 3;
            visibleItems = Math.min(visibleItems, adapter.getCount());

            Logger.debug(TAG, "mCountOneScreen = " + visibleItems + " ,mChildWidth = " + itemWidth);
            // The strip is wide enough for every item, the gaps between them and both insets, and
            // never narrower than this view's measured width. Example: 10 items of 200 with
            // spacing 20 and no insets give 2000 + 180 = 2180.
            params.width = Math.max(itemWidth * adapter.getCount() + itemSpacing * (adapter.getCount() - 1) + paddingLeft + paddingRight, getMeasuredWidth());
            contentLayout.setLayoutParams(params);
            fillItems();
        }
    }

    @Override
    protected void onMeasure(int width, int height) {
        super.onMeasure(width, height);
        int measureModeHeight = MeasureSpec.getMode(height);
        int measureWidth = MeasureSpec.getSize(width);
        int measureHeight;
        // Item layout runs during measuring for as long as viewportWidth is not positive. Once it
        // is, later measures skip this step.
        if (viewportWidth <= 0) {
            updateViewportWidth();
            initItemsLayout();
            // The items were added during this pass, after the strip was measured empty, and a
            // layout request made while measuring is lost: measure the strip again with them.
            super.onMeasure(width, height);
        }

        // Unless the parent fixes the height, the view takes the item height found in
        // initItemsLayout. The width always follows the size in the width spec.
        if (measureModeHeight == MeasureSpec.EXACTLY) {
            measureHeight = getMeasuredHeight();
        } else {
            measureHeight = itemHeight;
        }
        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    public com.ralredor.newlive.core.ui.widget.common.ItemAdapter getAdapter() {
        return adapter;
    }

    /**
     * Unlike setViewAdapter, this registers no data observer and keeps the existing children and
     * pools while refilling.
     */
    public void setAdapter(HorizontalGridAdapter adapter) {
        this.adapter = adapter;
        initItemsLayout();
        refresh(false);
    }


    /**
     * 平滑滚动
     */
    protected void smoothScrollToPosition(int position) {
        setSmoothScrollingEnabled(true);
        smoothScrollTo(position, 0);
    }

    /**
     * Each mode sets firstVisibleIndex and scrollOffset and returns the scroll x to animate to.
     */
    private void applyAlignment() {
        int scrollX = 0;
        switch (alignMode) {
            case ALIGN_CENTER_SELECTION:
                scrollX = centerSelection();
                break;
            case ALIGN_END_SELECTION:
                scrollX = alignEndSelection();
                break;
            case ALIGN_START_SELECTION:
                scrollX = alignStartSelection();
                break;
            default:
                break;
        }

        //设置容器的左边距
        int startPos = getItemOffset(firstVisibleIndex);
        // Each kept view except item 0 carries an itemSpacing left margin, so that spacing is
        // subtracted to land the first view at its real offset. Example: paddingLeft 0, item width
        // 200, spacing 20 and first index 3 give 660 - 20 = 640, so the view starts at 660.
        startPos = firstVisibleIndex != 0 ? startPos - itemSpacing : startPos;
        contentLayout.setPadding(startPos, contentLayout.getPaddingTop(), contentLayout.getPaddingRight(), contentLayout.getPaddingBottom());

        smoothScrollToPosition(scrollX);
    }

    public void setSelectItemLocationIndex(int index) {
        selectItemLocation = index;
    }

    private int centerSelection() {
        // Scrolls so the selected item sits in the middle, with the scroll clamped between 0 and
        // the strip's overflow. Example: width 1000, item 200, spacing 20, selection 5: the centre
        // is 400, the offset is 1100, and the scroll is 700 if the strip is wide enough.
        int scrollCenterX = (getScrollWidth() - itemWidth) / 2;
        int selectedItemOffset = getItemOffset(selection);
        int maxX = selectedItemOffset > scrollCenterX ? selectedItemOffset - scrollCenterX : 0;
        if (maxX > contentLayout.getWidth() - getScrollWidth()) {
            maxX = contentLayout.getWidth() - getScrollWidth();
        }
        // A zero slot width would make the division below fail, so the first index falls back to
        // 0.
        if (itemWidth + itemSpacing == 0) {
            firstVisibleIndex = 0;
        } else if ((selectedItemOffset - maxX) % (itemWidth + itemSpacing) == 0) {
            // Backs off from the selection by the number of whole slots between the viewport's
            // left edge and the selected item, plus one. It adds two instead when that distance
            // has a remainder. In the example, 400/220 = 1 with remainder 180, so the first index
            // is 5 - 3 = 2.
            firstVisibleIndex = selection - ((selectedItemOffset - maxX) / (itemWidth + itemSpacing) + 1);
        } else {
            firstVisibleIndex = selection - ((selectedItemOffset - maxX) / (itemWidth + itemSpacing) + 2);
        }

        // The index is clamped at 0 for selections near the start.
        firstVisibleIndex = firstVisibleIndex < 0 ? 0 : firstVisibleIndex;

        // The selected item's x inside the viewport after the scroll, which
        // getWillScrollToXOnScreen reports.
        scrollOffset = selectedItemOffset - maxX;
        return maxX;
    }

    private int getScrollWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * Keeps the selected item at slot selectItemLocation - 1 from the left. Example: location 3,
     * item 200, spacing 20, no inset gives a target x of 440. Selection 6 sits at 1320, so the
     * scroll is 880 and the first index is 6 - 3 = 3.
     */
    private int alignEndSelection() {
        //选中条目在屏幕中停留的偏移
        int scrollEndSelection = paddingLeft + (itemWidth + itemSpacing) * (selectItemLocation - 1);
        int selectedItemOffset = getItemOffset(selection);
        int maxX = selectedItemOffset > scrollEndSelection ? selectedItemOffset - scrollEndSelection : 0;
        // When the scroll is clamped at the strip's end, the first index is taken from the clamped
        // position: one slot before the item under the left edge.
        if (maxX > contentLayout.getWidth() - getScrollWidth()) {
            maxX = contentLayout.getWidth() - getScrollWidth();
            firstVisibleIndex = getIndexAtOffset(maxX) > 0 ? getIndexAtOffset(maxX) - 1 : 0;
        } else {
            firstVisibleIndex = selection - selectItemLocation;
        }
        firstVisibleIndex = firstVisibleIndex < 0 ? 0 : firstVisibleIndex;

        scrollOffset = selectedItemOffset - maxX;
        return maxX;
    }

    /**
     * 靠前对齐:选中条目超出可见区域时才滚动,使其刚好完整可见
     */
    private int alignStartSelection() {
        int maxX = getScrollX();
        int selectedItemOffset = getItemOffset(selection);

        // The selected item starts left of the current scroll, so the scroll moves to its offset.
        if (selectedItemOffset < getScrollX()) {
            firstVisibleIndex = selection - 1;
            scrollOffset = paddingLeft;
            maxX = selectedItemOffset;
        } else if (selectedItemOffset + itemWidth > getScrollX() + getScrollWidth()) {
            maxX = selectedItemOffset + itemWidth - getScrollWidth();
            firstVisibleIndex++;
            scrollOffset = getScrollWidth() - itemWidth;
        } else {
            // The item is already fully visible, so the scroll stays where it is and only its
            // on-screen x is recorded.
            scrollOffset = selectedItemOffset - maxX;
        }
        return maxX;
    }

    /**
     * When this view has margin layout params, its left margin is added to the selected item's
     * viewport x, giving the x relative to the parent.
     */
    public int getWillScrollToXOnScreen() {
        int leftMargin = 0;
        if (getLayoutParams() != null && getLayoutParams() instanceof MarginLayoutParams) {
            leftMargin = ((MarginLayoutParams) getLayoutParams()).leftMargin;
            return scrollOffset + leftMargin;
        }
        return scrollOffset;
    }

    /**
     * The x of an item within the strip. Example: index 4 with item 200, spacing 20 and no inset
     * gives 880.
     */
    private int getItemOffset(int index) {
        return paddingLeft + (itemWidth + itemSpacing) * index;
    }

    public View getSelectedView() {
        // The selection maps to a child slot by subtracting firstVisibleIndex. The result is null
        // when that item has no view, for example selection 2 with first index 3.
        int selectedIndex = selection - firstVisibleIndex;

        if (contentLayout == null || selectedIndex < 0 || selectedIndex >= contentLayout.getChildCount()) {
            return null;
        }

        return contentLayout.getChildAt(selectedIndex);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        // setSelection ignores moves past either end, yet the key is still reported as handled.
        // Center and Enter fire the click listeners for the current selection.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            setSelection(selection + 1);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            setSelection(selection - 1);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            notifyItemClicked(selection);
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public com.ralredor.newlive.core.ui.widget.horizontalgridview.adapter.HorizontalGridAdapterApi getViewAdapter() {
        return adapter;
    }

    /**
     * Moves the data observer from the old adapter to the new one, then rebuilds from scratch with
     * refresh(true).
     */
    public void setViewAdapter(HorizontalGridAdapter adapter) {

        if (this.adapter != null) {
            this.adapter.unregisterObserver(dataObserver);
        }

        this.adapter = adapter;

        if (this.adapter != null) {
            this.adapter.registerObserver(dataObserver);
        }
        initItemsLayout();
        refresh(true);
    }

    protected void notifyItemSelected(int previouslySelected, int index) {
        Logger.debug(TAG, "notifyItemSelectedChangeListeners:" + index);
        for (OnItemSelectedListener l : itemSelectedListeners) {
            l.onItemSelected(this, previouslySelected, index);
        }
    }

    protected void notifyItemClicked(int index) {
        for (OnItemClickListener l : itemClickListeners) {
            l.onItemClick(this, index);
        }
    }


    /**
     * With sync true, both recycler pools are cleared and every child is removed, so all views are
     * recreated. With false, the children and pools stay and only fillItems runs.
     */
    public void refresh(boolean sync) {
        if (sync) {
            recycler.clear();
            if (contentLayout != null) {
                contentLayout.removeAllViews();
            }
        }
        fillItems();
    }

    /**
     * onChanged keeps the existing views, while onInvalidated drops them all.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            refresh(false);
        }

        @Override
        public void onInvalidated() {
            refresh(true);
        }

    };

    public int getSelection() {
        return selection;
    }

    public void setSelection(final int position) {
        // Out-of-range positions and a missing adapter are ignored without any notification.
        if (position < 0 || adapter == null || position >= adapter.getCount())
            return;

        final int previousSelection = selection;
        selection = position;

        // Alignment has to run first, because it sets the firstVisibleIndex that fillItems builds
        // the range from.
        applyAlignment();
        fillItems();

        //获取焦点
        post(new Runnable() {
            @Override
            public void run() {
                View selectedView = getSelectedView();
                if (selectedView != null) {
                    selectedView.setSelected(true);
                    selectedView.requestFocus();
                    selectedView.requestFocusFromTouch();
                    selectedView.refreshDrawableState();
                }

                notifyItemSelected(previousSelection, selection);
            }
        });
    }

    /**
     * Every item view gets this listener. Presses go to onKeyDown and releases to onKeyUp, so keys
     * pressed while an item holds focus still move the selection.
     */
    private OnKeyListener keyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                HorizontalGridView.this.onKeyDown(keyCode, event);
            } else if (KeyEvent.ACTION_UP == event.getAction()) {
                onKeyUp(keyCode, event);
            }

            //返回false,事件继续传递给view或者activity
            return false;
        }
    };

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        super.setOnKeyListener(l);
    }

    /**
     * If no width is set, the first child's laid-out width is cached and returned. With no child,
     * it returns getWidth() / visibleItems without caching.
     */
    public int getItemWidth() {
        if (itemWidth != 0) {
            return itemWidth;
        }
        if (contentLayout != null && contentLayout.getChildAt(0) != null) {
            itemWidth = contentLayout.getChildAt(0).getWidth();
            return itemWidth;
        } else {
            return getWidth() / visibleItems;
        }
    }

    /**
     * The given width is scaled before item layout re-runs, which only takes effect once an
     * adapter and a viewport width exist.
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        this.itemWidth = ScaleHelper.getInstance().scale(this.itemWidth);
        initItemsLayout();
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {

        if (isEnabled() && getViewAdapter() != null) {
            super.onScrollChanged(x, y, oldX, oldY);
            int firstIndex = 0;
            // The first visible index is one slot before the item under the scroll x, and never
            // below 0. Example: item 200, spacing 20, no inset, x 700 gives 700/220 = 3, so index
            // 2.
            if (getIndexAtOffset(x) > 0) {
                firstIndex = getIndexAtOffset(x) - 1;
            }
            // Padding and children are only updated when the first index actually changes. The
            // padding uses the same rule as applyAlignment.
            if (firstIndex != firstVisibleIndex) {
                firstVisibleIndex = firstIndex;
                int startPos = getItemOffset(firstVisibleIndex);
                startPos = firstVisibleIndex != 0 ? startPos - itemSpacing : startPos;
                contentLayout.setPadding(startPos, contentLayout.getPaddingTop(), contentLayout.getPaddingRight(), contentLayout.getPaddingBottom());
                refresh(false);
            }
        } else {
            super.onScrollChanged(x, y, oldX, oldY);
        }
    }

    /**
     * The selected item's x inside the viewport, as set by the last alignment.
     */
    private int scrollOffset = 0;

    private int getIndexAtOffset(int offset) {
        // Integer division returns the slot under an offset. Negative offsets truncate towards
        // zero.
        return (itemWidth + itemSpacing) != 0 ? (offset - paddingLeft) / (itemWidth + itemSpacing) : 0;
    }

    private ItemRange getItemsRange() {
        // The range is created lazily from the current first index and the view count.
        if (itemsRange == null) {
            itemsRange = new ItemRange(firstVisibleIndex, visibleItems);
        }
        return itemsRange;
    }

    private void fillItems() {
        int previousFirstVisibleIndex = -1;
        // On the first fill there is no previous start, so detachOutOfRange labels the existing
        // children from -1.
        if (itemsRange == null) {
            itemsRange = getItemsRange();
        } else {
            previousFirstVisibleIndex = itemsRange.getStart();
            itemsRange.setStart(firstVisibleIndex);
            itemsRange.setCount(visibleItems);
        }

        // Detach out of viewport views
        recycler.detachOutOfRange(contentLayout, previousFirstVisibleIndex, itemsRange);

        // Scrolled backwards: prepend items before the previous first one
        if (previousFirstVisibleIndex > firstVisibleIndex && firstVisibleIndex <= itemsRange.getEnd()) {
            // Walks down from the old first index to the new range start, inserting each item at
            // the front. firstVisibleIndex follows the last item added, and a null view stops the
            // walk. Example: old first 5 and new start 3 prepend item 4, then item 3.
            int i = previousFirstVisibleIndex - 1;
            while (i >= itemsRange.getStart()) {
                if (addItem(i, true)) {
                    firstVisibleIndex = i;
                    i--;
                } else {
                    break;
                }
            }
        } else {
            // Otherwise the range start becomes the first index, and only appending follows.
            firstVisibleIndex = itemsRange.getStart();
        }

        // Add views in range
        int startIndex = firstVisibleIndex;
        // Children already present count toward the range, so only the remainder is created,
        // starting at firstVisibleIndex plus the current child count. Example: range 3..9 (count
        // 7) with children for 3..7 appends items 8 and 9.
        int countAdded = contentLayout.getChildCount();
        while (countAdded < itemsRange.getCount()) {

            // A failed add while the layout is still empty moves startIndex forward by one.
            if (!addItem(firstVisibleIndex + countAdded, false) && contentLayout.getChildCount() == 0) {
                startIndex++;
            }

            countAdded++;
        }
        firstVisibleIndex = startIndex;

        //条目选中状态需要一一判断
        if (contentLayout != null && contentLayout.getChildCount() > 0) {
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                // Clears the selected state on every child except the one at selection -
                // firstVisibleIndex. That child's state is set only by the task setSelection
                // posts.
                if (contentLayout.getChildAt(i) != null && i != selection - firstVisibleIndex) {
                    contentLayout.getChildAt(i).setSelected(false);
                    contentLayout.getChildAt(i).refreshDrawableState();
                }
            }
        }
    }

    /**
     * When first is true, the view goes in at index 0 for backward filling; otherwise it is
     * appended.
     */
    private boolean addItem(final int position, boolean first) {
        View control = createItemView(position);

        if (control == null) {
            return false;
        }

        if (control != null) {
            // Adding the view once gives a view without params LinearLayout's default params,
            // which are margin params. The view is then removed and re-added at its final slot.
            contentLayout.addView(control);
            //设置margin
            if (control.getLayoutParams() instanceof MarginLayoutParams) {
                MarginLayoutParams params = (MarginLayoutParams) control.getLayoutParams();
                // Item 0 gets no left margin and every other item gets itemSpacing. The width is
                // forced to itemWidth.
                if (position == 0) {
                    params.leftMargin = 0;
                } else {
                    params.leftMargin = itemSpacing;
                }
                params.width = itemWidth;
                control.setLayoutParams(params);
            }

            contentLayout.removeView(control);
            if (first) {
                contentLayout.addView(control, 0);
            } else {
                contentLayout.addView(control);
            }
            return true;

        } else {
            return false;
        }

    }

    /**
     * True only for positions 0..count-1 of a non-empty adapter.
     */
    private boolean isValidPosition(int position) {
        if (adapter == null || adapter.getCount() <= 0) {
            return false;
        }

        if (position < 0 || position >= adapter.getCount()) {
            return false;
        }

        return true;
    }

    /**
     * Returns null when there is no adapter or it has no items. Positions outside 0..count-1 get a
     * header view built from a scrap view. The others get an adapter view built from a recycled
     * one and wired to the shared key listener and a click handler.
     */
    protected View createItemView(int position) {
        View view = null;

        if (adapter == null || adapter.getCount() == 0) {
            return view;
        }

        int itemCount = adapter.getCount();

        if (!isValidPosition(position)) {
            view = adapter.createHeaderView(recycler.getScrapView(), contentLayout);
        } else {
            while (position < 0) {
                position += itemCount;
            }

            position = position % itemCount;

            final int finalPosition = position;
            view = adapter.getView(finalPosition, recycler.getRecycledView(), contentLayout);
            view.setOnKeyListener(keyListener);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clicks report the position captured when this view was bound.
                    HorizontalGridView.this.notifyItemClicked(finalPosition);
                }
            });
        }

        return view;
    }
}
