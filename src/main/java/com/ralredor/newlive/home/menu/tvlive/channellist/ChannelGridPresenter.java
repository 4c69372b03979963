/*
 * Shows the channels of the current category in a leanback vertical grid inside the menu's cursor
 * panel, and moves a shared cursor highlight over the focused row. The list presenter decides what
 * to show and calls back through showChannels and reset, while hot-channel data arrives through
 * onDataLoaded. Both paths create the adapter lazily, swap its items and select a row, or else
 * swap in an empty-state layout with a tip. Selection, focus, click, touch and border-overstep
 * events from the grid and the adapter are turned into calls on the presenter. The listener
 * setters must run before bindViews, and bindViews must run before setupGrid and before any data
 * arrives.
 */
package com.ralredor.newlive.home.menu.tvlive.channellist;

import android.graphics.Canvas;
import android.graphics.Rect;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralredor.newlive.R;
import com.ralredor.newlive.core.ui.widget.cursor.CursorController;
import com.ralredor.newlive.core.ui.widget.recyclerview.interfaces.OnItemClickListener;
import com.ralredor.newlive.core.ui.widget.recyclerview.interfaces.OnItemSelectedListener;
import com.ralredor.newlive.core.ui.widget.recyclerview.interfaces.OverstepBorderListener;
import com.ralredor.newlive.home.menu.helper.MenuViewAnimations;
import com.ralredor.newlive.home.menu.tvlive.BaseCursorPanel;
import com.ralredor.newlive.home.menu.tvlive.ChannelFragment;
import com.ralredor.newlive.home.menu.widget.CursorFrameLayout;
import com.ralredor.tvcore.epg.model.Category;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.hot.HotCallbacks;
import com.ralredor.tvcore.hot.HotPresenter;
import com.ralredor.tvcore.hot.entity.HotChannel;
import com.ralredor.tvcore.tracking.UmengEventTracker;
import com.ralredor.uicompat.scale.ScaleHelper;

import java.util.ArrayList;
import java.util.List;

public class ChannelGridPresenter extends BaseCursorPanel implements
        OnChildSelectedListener,
        OverstepBorderListener,
        OnItemClickListener,
        OnItemSelectedListener,
        ChannelListView,
        HotCallbacks.HotDataCallback {
    /**
     * Owns the current category and channel; this class only mirrors that state and forwards user
     * actions to it.
     */
    private ChannelListPresenter controller;

    private ChannelListAdapter adapter;
    /**
     * Shown by reset and hidden by showChannels.
     */
    private HotCallbacks.HotVisibilityCallback loader;

    private RelativeLayout emptyLayout;
    private Button customButton;
    private TextView emptyText;

    private VerticalGridView gridView;

    /**
     * Scaled from dimensions in bindViews, so both stay zero until then.
     */
    private int itemWidth, itemSpacing;

    /**
     * Used from focus and selection callbacks, so it must be set before the grid or button can
     * take focus.
     */
    private CursorController cursor;
    private View.OnClickListener clickListener;
    private View.OnKeyListener keyListener;

    /**
     * The list that reset hands to the adapter.
     */
    private List<Object> items = new ArrayList<>();

    /**
     * bindViews installs this on the custom button, so it has to be set before bindViews; setting
     * it later does not reach the button.
     */
    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setKeyListener(View.OnKeyListener listener) {
        keyListener = listener;
    }

    public void setCursor(CursorController cursor) {
        this.cursor = cursor;
    }

    /**
     * Views are not looked up here; bindViews does that later.
     */
    public ChannelGridPresenter(Fragment fragment, CursorFrameLayout frame, ChannelListPresenter controller) {
        super(frame, fragment);

        this.controller = controller;
    }

    /**
     * Shows the loader and replaces the grid contents with items. It is used when a rebo category
     * is shown, and the adapter must already exist, from setupGrid or an earlier show.
     */
    @Override
    public void reset() {
        loader.onShow();

        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDataLoaded(List<HotChannel> channels) {
        Category category = controller.getCategory();

        // Hot data is ignored unless the presenter's current category is rebo, so late data cannot
        // overwrite another category's rows.
        if (category == null || !category.isRebo()) {
            return;
        }

        if (channels != null && channels.size() > 0) {
            Channel current = controller.getChannel();
            // The row to restore is the presenter's current channel, looked up in the hot list;
            // for example, a channel at index 5 selects row 5, and a channel that is missing or
            // null falls back to row 0.
            int selected = current != null ? HotPresenter.getChannelList().indexOf(current) : -1;

            if (selected <= -1) selected = 0;

            ensureAdapter();

            adapter.setCategory(controller.getCategory());
            adapter.setItems(channels);
            gridView.setSelectedPosition(selected);

            adapter.notifyDataSetChanged();

            gridView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            // Focus is requested after the queued layout with the new items, and only when the
            // cursor layout does not already hold focus, so focus elsewhere in the panel is not
            // taken away.
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    if (!cursorLayout.hasFocus()) {
                        gridView.requestFocus();
                    }
                }
            });
        } else {
            gridView.setVisibility(View.GONE);
            customButton.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.playbill_content_null);
            if (!cursorLayout.hasFocus()) {
                gridView.requestFocus();
                // With nothing to show, key code 0 is handed to the host through the presenter.
                controller.handleKey(0);
            }
        }
    }

    public void setLoader(HotCallbacks.HotVisibilityCallback callback) {
        loader = callback;
    }

    /**
     * Computes the selected row's rect in cursor-layout coordinates and then replaces its
     * horizontal extent with selectedX and itemWidth. For example, selectedX 120 and itemWidth 500
     * give left 120 and right 620. selectedX is reset to 0 so that later selections use the
     * computed position. Nothing moves when offsetRectToParent returns false.
     */
    public void moveCursorToSelectedX() {
        Rect rect = MenuViewAnimations
                .computeItemRect(gridView, adapter.getItemWidth(), gridView.getSelectedPosition());

        if (rect != null && MenuViewAnimations.offsetRectToParent(cursorLayout, gridView, rect)) {
            rect.right = selectedX + itemWidth;
            rect.left = selectedX;
            selectedX = 0;

            cursor.fadeIn();
            cursor.fadeInWithDuration(200L);
            cursor.scheduleMove(null, null, rect);
        }
    }

    /**
     * Stores selectedX for cursor placement and returns whether focus could be placed. A visible
     * grid gets a posted focus request; a visible empty layout with its button shown focuses the
     * button. Otherwise it returns true only for a rebo category.
     */
    public boolean requestChannelFocus(int selectedX) {
        this.selectedX = selectedX;

        if (gridView != null && gridView.getVisibility() == View.VISIBLE) {
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    int position = gridView.getSelectedPosition();
                    Object item = adapter.getItem(position);
                    // Skip the event placeholder at the top of the list
                    if (item != null && item instanceof Channel &&
                            ((Channel) item).isEventChannel()) {
                        // If the selected row is an event placeholder, the row after it is
                        // selected instead.
                        gridView.setSelectedPosition(position + 1);
                    } else {
                        gridView.setSelectedPosition(position);
                    }

                    gridView.requestFocus();
                }
            });

            return true;
        }

        if (emptyLayout.getVisibility() == View.VISIBLE && customButton.getVisibility() == View.VISIBLE) {
            customButton.requestFocus();
            return true;
        }

        Category cat = controller.getCategory();
        return cat != null && cat.isRebo();
    }

    /**
     * Looks up the grid, the empty-state views and the button under parent, and wires the button's
     * listeners and cursor handling.
     */
    public void bindViews(View parent) {
        view = parent;

        gridView = (VerticalGridView) findView(view, R.id.vgv_channel_list);
        emptyLayout = (RelativeLayout) findView(view, R.id.relative_channel_no_data);
        emptyText = (TextView) findView(view, R.id.tv_no_date_content_favorite);
        customButton = (Button) findView(view, R.id.btn_enter_custom);

        customButton.setOnClickListener(clickListener);
        customButton.setOnKeyListener(keyListener);
        customButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                // A focused button gets the cursor faded in and moved over the button itself.
                if (focused) {
                    cursor.fadeIn();
                    cursor.fadeInWithDuration(200L);
                    cursor.moveToView(view);
                }
            }
        });

        itemWidth = ScaleHelper.getInstance()
                .scale((int) parent.getResources().getDimension(R.dimen.p_565));

        itemSpacing = ScaleHelper.getInstance()
                .scale((int) parent.getResources().getDimension(R.dimen.p_140));
    }

    @Override
    protected int getUnfocusedWidth() {
        return 0;
    }

    @Override
    protected int getFocusedWidth() {
        return itemWidth;
    }

    /**
     * When the selected row does not hold focus, for example after a programmatic selection, it is
     * styled as selected but unfocused. The hover is then reported to the presenter, and row
     * alphas are recomputed around the new position.
     */
    @Override
    public void onChildSelected(ViewGroup parent, View view, int position, long id) {
        if (view == null) {
            return;
        }

        if (!view.hasFocus()) {
            adapter.updateItemStyle(adapter.getViewHolder(position), true, false, controller.isProgramFocused());
        }

        Object item = HotPresenter.resolveChannel(adapter.getItem(position), position);
        controller.onChannelHover(item, position);
        adapter.updateAlphas(position);
    }

    @Override
    public void showChannels(final int seleced, final List<Channel> channels) {
        // Nothing happens until the presenter has a category.
        if (controller.getCategory() == null) return;

        loader.onHide();

        if (channels != null && channels.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            ensureAdapter();

            adapter.setCategory(controller.getCategory());
            adapter.setItems(channels);
            gridView.setSelectedPosition(seleced);

            // Items and selection are applied again on a posted runnable using this call's
            // captured values. Posted runnables run in order, so the values of the last call win.
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setCategory(controller.getCategory());
                    adapter.setItems(channels);
                    gridView.setSelectedPosition(seleced);
                }
            });
        } else {
            gridView.setVisibility(View.GONE);
            customButton.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

            // The tip depends on the presenter's category type, and only a user-defined category
            // shows the custom button.
            if (controller.isFrequent()) {
                emptyText.setText(R.string.no_frequent_tip);
            } else if (controller.isFavorite()) {
                emptyText.setText(R.string.no_favorite_tip);
            } else if (controller.isUserDefined()) {
                emptyText.setText(R.string.no_custom_tip);
                customButton.setVisibility(View.VISIBLE);
            } else {
                emptyText.setText(R.string.playbill_content_null);
            }
        }
    }

    /**
     * Creates the adapter once and wires its listeners; setupGrid, showChannels and onDataLoaded
     * all call it, so whichever runs first creates it. A touch goes to onChannelFocus, which the
     * presenter handles like a click.
     */
    private void ensureAdapter() {
        if (adapter == null) {
            adapter = new ChannelListAdapter(view.getContext());
            adapter.setExtraListener(adapterListener);
            adapter.setTouchListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Presenter.ViewHolder holder, Object item) {
                    controller.onChannelFocus(HotPresenter.resolveChannel(item, position), position);
                }
            });
            adapter.setFocusListener((OnItemSelectedListener) this);
            adapter.setItemClickListener(this);
            adapter.setOverstepBorderListener((OverstepBorderListener) this);
        }
    }

    /**
     * When a row is bound or recycled into view, it is restyled by whether it is the grid's
     * selected position and holds focus, and its alpha is set relative to the selected position.
     */
    private ItemBridgeAdapter.AdapterListener adapterListener = new ItemBridgeAdapter.AdapterListener() {
        @Override
        public void onBind(ItemBridgeAdapter.ViewHolder viewHolder) {
            super.onBind(viewHolder);

            int position = viewHolder.getPosition();
            adapter.updateItemStyle(viewHolder.getViewHolder(), position == gridView.getSelectedPosition(),
                    viewHolder.getViewHolder().view.hasFocus(), controller.isProgramFocused());

            adapter.applyAlpha(gridView.getSelectedPosition(), position, viewHolder.getViewHolder());
        }

        @Override
        public void onUnbind(ItemBridgeAdapter.ViewHolder viewHolder) {
            super.onUnbind(viewHolder);
        }
    };

    /**
     * Requires bindViews first. Item animations are turned off, and this class receives the grid's
     * child-selection events.
     */
    public void setupGrid() {
        gridView.setItemAnimator(null);
        gridView.setOnChildSelectedListener(this);

        ensureAdapter();

        gridView.setAdapter(adapter);

    }

    /**
     * The presenter stores this view and shows the category straight away, so the views and the
     * adapter must be ready.
     */
    public void applyCategory(Category category, Channel channel) {
        if (controller != null) {
            controller.attach(this, category, channel);
        }
    }

    @Override
    public void onItemClick(View view, int position, Presenter.ViewHolder holder, Object item) {
        controller.onChannelClick(HotPresenter.resolveChannel(item, position), position);
    }

    @Override
    public void onItemSelected(View view, Presenter.ViewHolder holder, Object item, int position, boolean selected) {
        // The fragment must be a ChannelFragment; its first-focus flag makes the tracking event
        // fire only once.
        if (selected) {
            if (((ChannelFragment) fragment).isFirstFocus()) {
                ((ChannelFragment) fragment).setFirstFocus(false);

                UmengEventTracker.reportIfNotEmpty(fragment.getContext(), "main_menu_channel_focused");
            }

            if (item != null && holder != null) {
                item = HotPresenter.resolveChannel(item, position);

                controller.onChannelHover(item, position);

                ViewParent parent = holder.view.getParent();
                if (parent instanceof VerticalGridView) {
                    Rect rect = MenuViewAnimations.computeItemRect((VerticalGridView) parent,
                            adapter.getItemWidth(), position);
                    if (rect != null) {
                        boolean shouldAnimate = MenuViewAnimations.offsetRectToParent(cursorLayout, (View) parent, rect);

                        // A positive selectedX replaces the horizontal extent, as in
                        // moveCursorToSelectedX, but here selectedX is not reset.
                        if (selectedX > 0) {
                            rect.left = selectedX;
                            rect.right = itemWidth + selectedX;
                        }

                        if (shouldAnimate) {
                            // Play cursor animation only when needed.
                            // Do not show cursor when the item name is empty.
                            if (TextUtils.isEmpty(((Channel) item).getName())) {
                                cursor.fadeOut();
                                cursor.moveToRect(rect);
                            } else {
                                cursor.fadeIn();
                                cursor.fadeInWithDuration(200L);
                                cursor.scheduleMove(null, null, rect);
                            }
                        }
                    }
                }
                adapter.updateItemStyle(holder, true, true, controller.isProgramFocused());
            }
        } else {
            // When a row loses focus but is still the grid's selection, it keeps the selected
            // style.
            if (position == gridView.getSelectedPosition()) {
                adapter.updateItemStyle(holder, true, false, controller.isProgramFocused());
            } else {
                adapter.updateItemStyle(holder, false, false, controller.isProgramFocused());
            }
        }
    }

    @Override
    public boolean onOverstepBorder(View view, Presenter.ViewHolder holder, int code) {
        // The host gets the key first, and a consumed key stops here.
        if (controller.handleKey(code)) {
            return true;
        }

        switch (code) {
            case 0:
            case 2:

                // Shake the recycler view if there does not exist focused views to next side.
                MenuViewAnimations.startShakeAnimation(gridView, code);
                return true;

            case 1:
                // Moving to another category focuses the grid again for the new rows; if there is
                // no such category, the grid shakes.
                if (controller.selectPreviousCategory()) {
                    gridView.requestFocus();
                } else {
                    MenuViewAnimations.startShakeAnimation(gridView, code);
                }
                return true;

            case 3:
                if (controller.selectNextCategory()) {
                    gridView.requestFocus();
                } else {
                    MenuViewAnimations.startShakeAnimation(gridView, code);
                }
                return true;
        }
        return false;
    }

    /**
     * Sets the background's bounds to the panel view's screen rectangle and draws it; for example,
     * a view at (100, 50) sized 600 by 400 gets bounds (100, 50, 700, 450).
     */
    @Override
    public void drawBg(Canvas canvas) {
        if (background != null) {
            int[] loc = new int[2];
            view.getLocationOnScreen(loc);

            Rect rect = new Rect(loc[0], loc[1],
                    loc[0] + view.getWidth(), loc[1] + view.getHeight());

            background.setBounds(rect);

            background.draw(canvas);
        }
    }

    /**
     * Requires the adapter to exist.
     */
    public boolean isFirstItemHotChannel() {
        if (adapter.getItem(0) != null && adapter.getItem(0) instanceof HotChannel) {
            return true;
        } else {
            return false;
        }


    }
}
