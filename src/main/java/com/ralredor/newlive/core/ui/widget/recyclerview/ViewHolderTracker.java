/*
 * Adapter listener that keeps a list of the bridge adapter's bound view holders and, on each bind,
 * wires the item view's touch, click, focus and key events to optional callback listeners.
 * Positions and items are found by scanning that list, so they resolve only for holders bound at
 * the time of the call. Key handling first offers each event to the key listener. For D-pad
 * presses inside a VerticalGridView, it then either moves the selection by whole rows or reports a
 * border crossing. Each lifecycle callback is passed to an optional wrapped listener after the
 * tracker's own work.
 */
package com.ralredor.newlive.core.ui.widget.recyclerview;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.ralredor.newlive.core.ui.widget.recyclerview.interfaces.OnItemBindListener;
import com.ralredor.newlive.core.ui.widget.recyclerview.interfaces.OnItemClickListener;
import com.ralredor.newlive.core.ui.widget.recyclerview.interfaces.OnItemKeyListener;
import com.ralredor.newlive.core.ui.widget.recyclerview.interfaces.OnItemSelectedListener;
import com.ralredor.newlive.core.ui.widget.recyclerview.interfaces.OverstepBorderListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ViewHolderTracker extends ItemBridgeAdapter.AdapterListener {

    /**
     * Item选中的监听器
     */
    private OnItemSelectedListener focusListener;

    /**
     * Item点击监听器
     */
    private OnItemClickListener clickListener;

    /**
     * Fires on a touch release that stays near the touch-down point; this is separate from
     * clickListener, and one tap can trigger both.
     */
    private OnItemClickListener touchListener;

    /**
     * 子项选中位置变化的监听器
     */
    private OnItemBindListener childSelectedListener;

    /**
     * Item的按键事件处理
     */
    private OnItemKeyListener keyListener;

    /**
     * 上下左右 越界的监听器
     */
    private OverstepBorderListener overstepBorderListener;

    /**
     * 列表的列数
     */
    private int columnCount;

    /**
     * 所有的ViewHolder
     */
    private List<ItemBridgeAdapter.ViewHolder> viewHolders;

    public ViewHolderTracker(int columnCount){
        this.columnCount = columnCount;
        this.viewHolders = new ArrayList<>();
    }

    public ViewHolderTracker() {
        this(1);
    }

    /**
     * Returns the internal list itself, so callers see later binds and unbinds and should not
     * modify it.
     */
    public List<ItemBridgeAdapter.ViewHolder> getViewHolders() {
        return viewHolders;
    }

    /**
     * Returns the parent of the holder's itemView, not the itemView itself; a null holder gives
     * null.
     */
    public static View getItemView(ItemBridgeAdapter.ViewHolder viewHolder) {
        return viewHolder != null ? (View) viewHolder.itemView.getParent() : null;
    }

    @Override
    public void onBind(final ItemBridgeAdapter.ViewHolder viewHolder) {
        super.onBind(viewHolder);

        // 将ViewHolder添加到列表当中
        if (!viewHolders.contains(viewHolder)) {
            viewHolders.add(viewHolder);
        }

        // 调整焦点的效果
        View view = viewHolder.getViewHolder().view;
        view.setClickable(true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setSelected(true);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The down coordinates live in this anonymous listener's own fields, so each bound
                // view tracks its own gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    this.downX = event.getX();
                    this.downY = event.getY();
                }

                boolean handled = false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap means the release is under 50 on both axes from the press. Down at
                    // (100,100) and up at (130,140) fires the callback, while up at (160,100) does
                    // not.
                    if (Math.abs(this.downX - event.getX()) < 50 && Math.abs(this.downY - event.getY()) < 50) {
                        if (touchListener != null) {
                            touchListener.onItemClick(getItemView(viewHolder), viewHolder.getPosition(), viewHolder.getViewHolder(), viewHolder.getItem());
                        }
                    }
                }
                // The handler always returns false, so the view still processes the touch,
                // including its own click handling.
                return handled;
            }
            private float downX, downY;
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(getItemView(viewHolder), viewHolder.getPosition(), viewHolder.getViewHolder(), viewHolder.getItem());
                }
            }
        });
        // Unwraps an earlier FocusChainListener so that rebinding does not nest wrappers; the
        // chain always wraps the listener that was present before the tracker.
        View.OnFocusChangeListener previousFocusListener = view.getOnFocusChangeListener();
        if (previousFocusListener instanceof FocusChainListener) {
            previousFocusListener = ((FocusChainListener) previousFocusListener).getOriginalListener();
        }
        // The tracker's focus callback runs first, then the original listener.
        view.setOnFocusChangeListener(new FocusChainListener(previousFocusListener) {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (focusListener != null) {
                    focusListener.onItemSelected(getItemView(viewHolder), viewHolder.getViewHolder(), viewHolder.getItem(), viewHolder.getPosition(), hasFocus);
                }
                super.onFocusChange(v, hasFocus);
            }
        });

        // The child-selected listener is installed only when the presenter view's direct parent is
        // a VerticalGridView, and each bind replaces whatever listener that grid had.
        VerticalGridView gridView = null;
        if (view.getParent() instanceof VerticalGridView) {
            gridView = (VerticalGridView) view.getParent();
        }
        if (gridView != null) {
            final VerticalGridView finalGridView = gridView;
            gridView.setOnChildSelectedListener(new OnChildSelectedListener() {
                @Override
                public void onChildSelected(ViewGroup viewGroup, View view1, int i, long l) {
                    RecyclerView.ViewHolder viewHolder = null;
                    if (view1 != null) {
                        viewHolder = finalGridView.getChildViewHolder(view1);
                    }
                    int previous = -1;
                    if (viewHolder != null) {
                        // previous comes from the old position of the newly selected child's
                        // holder, and stays -1 when there is no child view.
                        previous = viewHolder.getOldPosition();
                    }
                    if (childSelectedListener != null) {
                        // Holder and item for position i are looked up in the bound list, so
                        // either is null if i is not bound.
                        childSelectedListener.onItemBind(getViewHolder(i), getItem(i), i, previous);
                    }
                }
            });
        }

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean handled = false;
                int position = viewHolder.getPosition();
                if (keyListener != null) {
                    // The key listener gets the first chance; if it returns true, the border and
                    // row-move logic is skipped.
                    handled = keyListener.onKey(getItemView(viewHolder), position,
                            keyEvent, keyCode, viewHolder.getViewHolder(), viewHolder.getItem());
                }

                if (!handled) {

                    ViewParent parent = viewHolder.itemView.getParent();
                    // Only key-down events are handled here; key-up events pass through unhandled.
                    if (overstepBorderListener != null
                            && keyEvent.getAction() == KeyEvent.ACTION_DOWN
                            && parent instanceof VerticalGridView) {
                        VerticalGridView verticalGridView = (VerticalGridView) parent;
                        // 方向值：0 left, 1 top, 2 right, 3 bottom
                        int columnCount = ViewHolderTracker.this.columnCount;
                        int size = verticalGridView.getLayoutManager().getItemCount();
                        if (columnCount > 0) {
                            switch (keyCode) {
                                // left
                                case KeyEvent.KEYCODE_DPAD_LEFT: {
                                    // 如果越界
                                    if (position % columnCount == 0) {
                                        overstepBorderListener.onOverstepBorder(getItemView(viewHolder), viewHolder.getViewHolder(),
                                                0);
                                        handled = true;
                                    }
                                    break;
                                }

                                // right
                                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                                    // 如果越界
                                    if ((position + 1) % columnCount == 0) {
                                        overstepBorderListener.onOverstepBorder(getItemView(viewHolder), viewHolder.getViewHolder(),
                                                2);
                                        handled = true;
                                    }
                                    break;
                                }

                                // top
                                case KeyEvent.KEYCODE_DPAD_UP: {
                                    // 如果越界
                                    if (position < columnCount) {
                                        overstepBorderListener.onOverstepBorder(getItemView(viewHolder), viewHolder.getViewHolder(),
                                                1);
                                        handled = true;
                                    } else {
                                        verticalGridView.setSelectedPositionSmooth(position - columnCount);
                                        handled = true;
                                    }
                                    break;
                                }

                                // bottom
                                case KeyEvent.KEYCODE_DPAD_DOWN: {
                                    // 如果越界
                                    int lastRow = size % columnCount > 0 ? size % columnCount : size > columnCount ? columnCount : size;
                                    if (position >= size - lastRow) {
                                        overstepBorderListener.onOverstepBorder(getItemView(viewHolder), viewHolder.getViewHolder(),
                                                3);
                                        handled = true;
                                    } else {
                                        // The target is clamped to the last item. With size 10 and
                                        // 3 columns, position 8 moves to min(11, 9) = 9.
                                        verticalGridView.setSelectedPositionSmooth(Math.min(position + columnCount, size - 1));
                                        handled = true;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

                // Unhandled keys, such as left or right within a row, fall through to the view's
                // normal focus handling.
                return handled;
            }
        });

        if (wrappedListener != null) {
            wrappedListener.onBind(viewHolder);
        }
    }

    /**
     * Matches by identity against each bound holder's inner presenter holder, and returns -1 when
     * that holder is not currently bound.
     */
    public int getPosition(Presenter.ViewHolder viewHolder) {
        if (viewHolders != null && viewHolders.size() > 0) {
            for (ItemBridgeAdapter.ViewHolder vh : viewHolders) {
                if (vh == null) {
                    continue;
                }
                if (vh.getViewHolder() == viewHolder) {
                    return vh.getPosition();
                }
            }
        }
        return -1;
    }

    /**
     * The first bound holder whose adapter position matches wins; null means position is not bound
     * right now.
     */
    public Presenter.ViewHolder getViewHolder(int position) {
        if (viewHolders != null && viewHolders.size() > 0) {
            for (ItemBridgeAdapter.ViewHolder viewHolder : viewHolders) {
                if (viewHolder == null) {
                    continue;
                }
                if (viewHolder.getPosition() == position) {
                    return viewHolder.getViewHolder();
                }
            }
        }
        return null;
    }

    public Object getItem(int position) {
        if (viewHolders != null && viewHolders.size() > 0) {
            for (ItemBridgeAdapter.ViewHolder viewHolder : viewHolders) {
                if (viewHolder == null) {
                    continue;
                }
                if (viewHolder.getPosition() == position) {
                    return viewHolder.getItem();
                }
            }
        }
        return null;
    }

    /**
     * Only the focus listener is restored here; the touch, click and key listeners set in onBind
     * remain on the view until the next bind replaces them.
     */
    @Override
    public void onUnbind(ItemBridgeAdapter.ViewHolder viewHolder) {
        super.onUnbind(viewHolder);
        View view = viewHolder.getViewHolder().view;
        View.OnFocusChangeListener originalList = view.getOnFocusChangeListener();
        if (originalList instanceof FocusChainListener) {
            view.setOnFocusChangeListener(((FocusChainListener) originalList).getOriginalListener());
        }
        if (wrappedListener != null) {
            wrappedListener.onUnbind(viewHolder);
        }
        // Removal comes last, so the wrapped listener still finds the holder in the list during
        // its own onUnbind.
        viewHolders.remove(viewHolder);
    }

    /**
     * This callback and the creation and attach/detach callbacks below do no tracking of their
     * own; they run the base behaviour and then forward to the wrapped listener.
     */
    @Override
    public void onAddPresenter(Presenter presenter, int type) {
        super.onAddPresenter(presenter, type);
        if (wrappedListener != null) {
            wrappedListener.onAddPresenter(presenter, type);
        }
    }

    @Override
    public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
        super.onCreate(viewHolder);
        if (wrappedListener != null) {
            wrappedListener.onCreate(viewHolder);
        }
    }

    @Override
    public void onAttachedToWindow(ItemBridgeAdapter.ViewHolder viewHolder) {
        super.onAttachedToWindow(viewHolder);
        if (wrappedListener != null) {
            wrappedListener.onAttachedToWindow(viewHolder);
        }
    }

    @Override
    public void onDetachedFromWindow(ItemBridgeAdapter.ViewHolder itemViewHolder) {
        super.onDetachedFromWindow(itemViewHolder);
        if (wrappedListener != null) {
            wrappedListener.onDetachedFromWindow(itemViewHolder);
        }
    }

    /**
     * Marks a focus listener installed by the tracker and remembers the one it replaced, so onBind
     * and onUnbind can detect and unwrap it.
     */
    public static class FocusChainListener implements View.OnFocusChangeListener {
        private final View.OnFocusChangeListener originalListener;

        public FocusChainListener(View.OnFocusChangeListener originalListener) {
            this.originalListener = originalListener;
        }

        public View.OnFocusChangeListener getOriginalListener() {
            return originalListener;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // A view with no earlier listener simply gets nothing forwarded.
            if (originalListener != null) originalListener.onFocusChange(v, hasFocus);
        }
    }

    /**
     * Optional; while null, no lifecycle callbacks are forwarded. The value is read at each
     * callback, so it can be set at any time.
     */
    private ItemBridgeAdapter.AdapterListener wrappedListener;

    public void setWrappedListener(ItemBridgeAdapter.AdapterListener wrappedListener) {
        this.wrappedListener = wrappedListener;
    }

    /**
     * The handlers set up in onBind read these fields at event time, so each setter also takes
     * effect for views that are already bound.
     */
    public void setItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setFocusListener(OnItemSelectedListener listener) {
        this.focusListener = listener;
    }

    public void setKeyListener(OnItemKeyListener listener) {
        this.keyListener = listener;
    }

    public void setTouchListener(OnItemClickListener listener) {
        this.touchListener = listener;
    }

    public OverstepBorderListener getOverstepBorderListener() {
        return overstepBorderListener;
    }

    public void setOverstepBorderListener(OverstepBorderListener overstepBorderListener) {
        this.overstepBorderListener = overstepBorderListener;
    }
}
