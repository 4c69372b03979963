/*
 * Drives the category column of the channel menu: a panel that widens to show a list of categories
 * and narrows to an icon container. initViews finds the views and widths, setupGrid installs the
 * adapter, and updateCategories fills it. show and hide swap the list and icon while
 * BaseCursorPanel resizes the panel. Selection, click, key and border events from the grid go to
 * the CategoryController. Each selection also moves the shared focus cursor onto the row and
 * restyles rows through CategoryListAdapter.bindSelection and applyAlpha.
 */
package com.ralredor.newlive.home.menu.tvlive.category;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.fragment.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ralredor.appengine.log.Logger;
import com.ralredor.newlive.R;
import com.ralredor.newlive.core.ui.widget.cursor.CursorController;
import com.ralredor.newlive.core.ui.widget.recyclerview.interfaces.OnItemClickListener;
import com.ralredor.newlive.core.ui.widget.recyclerview.interfaces.OnItemKeyListener;
import com.ralredor.newlive.core.ui.widget.recyclerview.interfaces.OnItemSelectedListener;
import com.ralredor.newlive.core.ui.widget.recyclerview.interfaces.OverstepBorderListener;
import com.ralredor.newlive.home.menu.helper.MenuViewAnimations;
import com.ralredor.newlive.home.menu.tvlive.BaseCursorPanel;
import com.ralredor.newlive.home.menu.widget.CursorFrameLayout;
import com.ralredor.tvcore.epg.model.Category;
import com.ralredor.tvcore.tracking.UmengEventTracker;
import com.ralredor.uicompat.scale.ScaleHelper;

import java.util.List;

public class CategoryView extends BaseCursorPanel
        implements OnChildSelectedListener, OverstepBorderListener,
                      OnItemClickListener, OnItemSelectedListener,
                      CategoryCallback {
    private FrameLayout iconContainer;
    private VerticalGridView gridView;
    private RelativeLayout noDataView;

    /**
     * Receives the category events and answers focus questions such as isFocusRightOfCategories;
     * most handlers call it without a null check.
     */
    private CategoryController listener;
    private CursorController cursorAnimator;

    private CategoryListAdapter adapter;
    /**
     * Expanded and collapsed panel widths, scaled from p_350 and p_140 in initViews; both stay 0
     * until then.
     */
    private int fullWidth;
    private int narrowWidth;

    /**
     * Non-empty input replaces the rows and selects categoryIndex; the list is made visible only
     * when cacheEmpty is set and the panel is wider than its collapsed width.
     */
    @Override
    public void updateCategories(int categoryIndex, List<Category> categories, boolean cacheEmpty) {
        if (categories != null && categories.size() > 0) {
            ensureAdapter();
            if (cacheEmpty && view.getWidth() > narrowWidth) {
                gridView.setVisibility(View.VISIBLE);
            }
            noDataView.setVisibility(View.GONE);
            adapter.setItems(categories);
            gridView.setSelectedPosition(categoryIndex);
        } else {
            // With no categories the list is hidden, and the no-data view is shown under the same
            // width and cacheEmpty test.
            Logger.debug("CategoryView", "no date");
            gridView.setVisibility(View.GONE);
            if (cacheEmpty && view.getWidth() > narrowWidth) {
                noDataView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Creates and wires the adapter once; later calls do nothing. It is private, so
     * BaseCursorPanel.show never calls it.
     */
    private void ensureAdapter() {
        if (adapter == null) {
            adapter = new CategoryListAdapter(view.getContext());
            adapter.setExtraListener(adapterListener);
            adapter.setFocusListener((OnItemSelectedListener) this);
            adapter.setItemClickListener(this);
            adapter.setOverstepBorderListener((OverstepBorderListener) this);
            // Touch taps go straight to listener.onItemClick, while focus-based clicks go through
            // this view's onItemClick to onCategoryClick.
            adapter.setTouchListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View recyclerView, int position, Presenter.ViewHolder itemHolder, Object item) {
                    listener.onItemClick(item, position);
                }
            });
            adapter.setKeyListener(new OnItemKeyListener() {
                @Override
                public boolean onKey(View recyclerView, int position, KeyEvent event, int keyCode, Presenter.ViewHolder itemHolder, Object item) {
                    // Only key-down events reach handleFavoriteKey; other actions return false and
                    // stay unhandled.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return false;
                    }
                    return listener.handleFavoriteKey(item, keyCode);
                }
            });
        }
    }

    public CategoryView(Fragment fragment, CursorFrameLayout cursorLayout,
                        CategoryController listener) {
        super(cursorLayout, fragment);
        this.listener = listener;
    }

    public void setCursorAnimator(CursorController cursorAnimator) {
        this.cursorAnimator = cursorAnimator;
    }

    @Override public void setBackground(Drawable background) {
        super.setBackground(background);
    }

    /**
     * True until the panel lays out at fullWidth after expanding; the global layout listener uses
     * it to rebind rows once per expansion.
     */
    boolean firstLayoutPending = true;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Must run before setupGrid, updateCategories, show and hide, which all use these views and
     * widths.
     */
    public void initViews(View parent) {
        this.view = parent;

        this.iconContainer = findView(view, R.id.frame_icon_categories);
        this.gridView = findView(view, R.id.vgv_category_list);
        this.noDataView = findView(view, R.id.relative_category_no_data);
        fullWidth = ScaleHelper.getInstance().scale((int) parent.getResources().getDimension(R.dimen.p_350));
        narrowWidth = ScaleHelper.getInstance().scale((int) parent.getResources().getDimension(R.dimen.p_140));
    }

    @Override
    public void show(boolean focused) {
        // The base show resizes first; then the icon is made fully transparent while the list
        // becomes visible.
        super.show(focused);
        iconContainer.setAlpha(0f);
        gridView.setVisibility(View.VISIBLE);
        iconContainer.setVisibility(View.VISIBLE);
        // Dropping the previous listener keeps repeated show calls from stacking layout listeners.
        if (layoutListener != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Once the width reaches fullWidth, rows are rebound a single time so
                // bindSelection sees the final sizes; any other width re-arms the flag for the
                // next expansion. The adapter must already exist, so setupGrid has to run first.
                if (view.getWidth() == fullWidth) {
                    if (firstLayoutPending) {
                        adapter.notifyDataSetChanged();
                        firstLayoutPending = false;
                    }
                } else {
                    firstLayoutPending = true;
                }
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * INVISIBLE, unlike GONE, keeps the list laid out while only the icon shows.
     */
    @Override public void hide(boolean focused) {
        super.hide(focused);
        iconContainer.setAlpha(1f);
        gridView.setVisibility(View.INVISIBLE);
        iconContainer.setVisibility(View.VISIBLE);
    }

    /**
     * This is separate from the base class's private reset, which show(true) uses. It posts a
     * rebind of every tracked row against the grid's selection, and does nothing while the list is
     * not visible.
     */
    public void reset() {
        if (gridView.getVisibility() == View.VISIBLE) {
            gridView.post(new Runnable() {
                @Override public void run() {
                    List<ItemBridgeAdapter.ViewHolder> holders = adapter.getViewHolders();
                    if (holders != null && holders.size() > 0) {
                        for (ItemBridgeAdapter.ViewHolder holder: holders) {
                            adapter.bindSelection(holder.getViewHolder(),
                                    holder.getPosition() == gridView.getSelectedPosition(),
                                    holder.getViewHolder().view.hasFocus(),
                                    listener.isFocusRightOfCategories());
                        }
                    }
                }
            });
        }
    }

    /**
     * Call after initViews. The item animator is removed so rebinding with notifyDataSetChanged
     * changes rows without default change animations.
     */
    public void setupGrid() {
        iconContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.refreshChannelLayout();
            }
        });
        gridView.setItemAnimator(null);
        gridView.setOnChildSelectedListener(this);
        ensureAdapter();
        gridView.setAdapter(adapter);
    }

    /**
     * Hands this view and the chosen category to the controller; a null controller ignores the
     * call.
     */
    public void notifyCategorySelected(Category category) {
        if (listener != null) {
            listener.attach(this, category);
        }
    }

    /**
     * Bounds come from the view's screen location, so the background lines up only when the canvas
     * origin is the screen's top-left.
     */
    @Override public void drawBg(Canvas canvas) {
        if (background != null) {
            int[] loc = new int[2];
            view.getLocationOnScreen(loc);
            background.setBounds(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
            background.draw(canvas);
        }
    }

    /**
     * Runs on every bind so recycled rows get the styling and alpha that match the grid's current
     * selection and focus.
     */
    private ItemBridgeAdapter.AdapterListener adapterListener = new ItemBridgeAdapter.AdapterListener() {
        @Override
        public void onBind(ItemBridgeAdapter.ViewHolder viewHolder) {
            super.onBind(viewHolder);
            int index = viewHolder.getPosition();
            adapter.bindSelection(viewHolder.getViewHolder(), index == gridView.getSelectedPosition(),
                    viewHolder.getViewHolder().view.hasFocus(),
                    listener.isFocusRightOfCategories());
            adapter.applyAlpha(gridView.getSelectedPosition(), index, viewHolder.getViewHolder());
        }

        @Override
        public void onUnbind(ItemBridgeAdapter.ViewHolder viewHolder) {

            super.onUnbind(viewHolder);
        }
    };

    public void selectPositionSmooth(int position) {
        gridView.setSelectedPositionSmooth(position);
    }

    /**
     * Returns false at once when there is no visible list; otherwise it returns true before the
     * posted work actually moves focus.
     */
    public boolean requestFocusAt(final int xFromChannel) {
        if (gridView == null || gridView.getVisibility() != View.VISIBLE) {
            return false;
        }

        gridView.post(new Runnable() {
            @Override
            public void run() {
                // A panel not yet at full width gets its rows rebound before focus is requested.
                if (view.getWidth() != fullWidth) {
                    adapter.notifyDataSetChanged();
                }
                gridView.setSelectedPosition(gridView.getSelectedPosition());
                // selectedX carries the channel list's x into onItemSelected, which uses it once
                // for the cursor's left edge.
                selectedX = xFromChannel;
                gridView.requestFocus();
            }
        });
        return true;
    }

    /**
     * When the list lacks focus, rows are restyled through reset; either way the controller hears
     * of the new category and alpha is refreshed around it.
     */
    @Override public void onChildSelected(ViewGroup parent, View view, int position, long id) {
        if (!gridView.hasFocus()) {
            reset();
        }
        listener.onCategoryFocused(adapter.getItem(position), position);
        adapter.refreshAlpha(position);
    }

    @Override
    public void onItemSelected(View recyclerView, Presenter.ViewHolder holder, Object item, int position, boolean selected) {
        // The controller is told on every focus change, before the null checks below.
        listener.refreshCustomCategory(item, position, selected);
        if (selected) {
            // The first focus of the list in this fragment sends one tracking event and clears the
            // fragment's flag; fragment must be a ChannelFragment for this cast to succeed.
            if (((com.ralredor.newlive.home.menu.tvlive.ChannelFragment) fragment).isFirstFocus()) {
                ((com.ralredor.newlive.home.menu.tvlive.ChannelFragment) fragment).setFirstFocus(false);
                UmengEventTracker.reportIfNotEmpty(fragment.getContext(), "main_menu_channel_focused");
            }

            if (item == null || holder == null) {
                return;
            }

            listener.onCategoryFocused(item, position);
            ViewParent parent = holder.view.getParent();
            if (parent instanceof VerticalGridView) {
                // The row's rect is computed from both row heights and the position, then shifted
                // into cursorLayout coordinates; the cursor moves only when that shift reports it
                // visible.
                Rect rect = MenuViewAnimations.computeItemRectWithSpacing((VerticalGridView) parent,
                        adapter.getNormalWidth(),
                        adapter.getFocusWidth(),
                        position
                );
                if (rect != null) {
                    boolean visible = MenuViewAnimations.offsetRectToParent(cursorLayout, (View) parent, rect);

                    // A pending x from requestFocusAt overrides the left edge and sets the width
                    // to fullWidth, then is cleared so it applies only once.
                    if (selectedX > 0) {
                        rect.left = selectedX;
                        rect.right = rect.left + fullWidth;
                        selectedX = 0;
                    }

                    if (visible) {
                        cursorAnimator.fadeIn();
                        cursorAnimator.fadeInWithDuration(200);
                        cursorAnimator.scheduleMove(null, null, rect);
                    }
                }
            }
            // The newly focused row is styled as selected and focused.
            adapter.bindSelection(holder, true, true, listener.isFocusRightOfCategories());
        } else {
            // A row losing focus keeps the selected look only if the grid still selects it.
            adapter.bindSelection(holder, position == gridView.getSelectedPosition(), false, listener.isFocusRightOfCategories());
        }
    }

    @Override
    public void onItemClick(View recyclerView, int position, Presenter.ViewHolder itemHolder, Object item) {
        listener.onCategoryClick(item, position);
    }

    /**
     * Asks the controller to take focus across the border; if it refuses, the list shakes.
     * Returning true always consumes the key.
     */
    @Override public boolean onOverstepBorder(
            View recyclerView, Presenter.ViewHolder itemHolder, int position) {
        if (!listener.requestItemFocus(position)) {
            MenuViewAnimations.startShakeAnimation(gridView, position);
        }
        return true;
    }

    /**
     * Width when shown: the full list width.
     */
    @Override protected int getFocusedWidth() {
        return fullWidth;
    }

    /**
     * Width when hidden: the narrow collapsed width.
     */
    @Override protected int getUnfocusedWidth() {
        return narrowWidth;
    }
}
