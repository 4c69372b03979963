package com.ralredor.tvrecyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView for remote-control use: the focused item is zoomed, item clicks and focus
 * changes are reported with the item's position, and a D-pad key that would move focus out of
 * the list is offered to an OverstepBorderListener.
 */
public class TvRecyclerView extends RecyclerView {
    /**
     * Direction values passed to OverstepBorderListener, as the menu grids use them.
     */
    private static final int[][] DIRECTIONS = {
            {KeyEvent.KEYCODE_DPAD_LEFT, View.FOCUS_LEFT},
            {KeyEvent.KEYCODE_DPAD_UP, View.FOCUS_UP},
            {KeyEvent.KEYCODE_DPAD_RIGHT, View.FOCUS_RIGHT},
            {KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN}};

    /**
     * Zoom of the focused item; setSelectedScale lowers it for dense lists.
     */
    private float selectedScale = 1.1f;
    private final Rect selectPadding = new Rect();
    private OnItemStateListener itemStateListener;
    private OverstepBorderListener overstepBorderListener;
    /**
     * Adapter position of the item that last took focus.
     */
    private int selectedPosition;

    public TvRecyclerView(Context context) {
        super(context);
    }

    public TvRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSelectedScale(float selectedScale) {
        this.selectedScale = selectedScale;
    }

    /**
     * Room kept around the focused item when the list scrolls it into view, so its zoom and
     * highlight stay visible.
     */
    public void setSelectPadding(int left, int top, int right, int bottom) {
        selectPadding.set(left, top, right, bottom);
    }

    public void setOnItemStateListener(OnItemStateListener listener) {
        this.itemStateListener = listener;
    }

    public void setOverstepBorderListener(OverstepBorderListener listener) {
        this.overstepBorderListener = listener;
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemStateListener != null) {
                    itemStateListener.onItemViewClick(v, getChildAdapterPosition(v));
                }
            }
        });
        child.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    selectedPosition = getChildAdapterPosition(v);
                }
                float scale = hasFocus ? selectedScale : 1.0f;
                v.animate().scaleX(scale).scaleY(scale).setDuration(150).start();
                if (itemStateListener != null) {
                    itemStateListener.onItemViewFocusChanged(hasFocus, v, getChildAdapterPosition(v));
                }
            }
        });
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public int getFirstVisiblePosition() {
        return getChildCount() == 0 ? 0 : getChildAdapterPosition(getChildAt(0));
    }

    /**
     * Focuses the item at the adapter position, scrolling it into view first when it is not laid
     * out.
     */
    public void setItemSelected(final int position) {
        selectedPosition = position;
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.itemView.requestFocus();
            return;
        }
        scrollToPosition(position);
        post(new Runnable() {
            @Override
            public void run() {
                ViewHolder laidOut = findViewHolderForAdapterPosition(position);
                if (laidOut != null) {
                    laidOut.itemView.requestFocus();
                }
            }
        });
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
        Rect padded = new Rect(rect.left - selectPadding.left, rect.top - selectPadding.top,
                rect.right + selectPadding.right, rect.bottom + selectPadding.bottom);
        return super.requestChildRectangleOnScreen(child, padded, immediate);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (overstepBorderListener != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            View item = getFocusedChild();
            for (int direction = 0; direction < DIRECTIONS.length; direction++) {
                if (item != null && event.getKeyCode() == DIRECTIONS[direction][0]
                        && FocusFinder.getInstance().findNextFocus(this, findFocus(), DIRECTIONS[direction][1]) == null
                        && overstepBorderListener.onOverstepBorder(item, getChildViewHolder(item), direction)) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public interface OnItemStateListener {
        void onItemViewClick(View view, int position);

        void onItemViewFocusChanged(boolean gainFocus, View view, int position);
    }

    public interface OverstepBorderListener {
        /**
         * Called when no item lies in the key's direction. direction: 0 left, 1 up, 2 right,
         * 3 down. Returning true consumes the key.
         */
        boolean onOverstepBorder(View view, ViewHolder viewHolder, int direction);
    }
}
