/*
 * Lays out the member center as a vertical list of groups, each a TV grid of items bound by a
 * MemberBaseAdapter subclass chosen from the group's adapter type. A presenter selector hands out
 * one presenter per distinct group layout key; the presenter sizes the row from the group's
 * geometry, builds or reuses the nested adapter, layout manager and spacing decoration, and wires
 * focus, click and border events to MemberGroupListener. The task map and coin info are shared
 * state stored here and copied into nested adapters on each bind, while the update methods push
 * them into rows that are already bound and refresh only the adapters that depend on them.
 */
package com.ralredor.newlive.home.menu.membercenter.logged;

import android.graphics.Rect;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralredor.newlive.R;
import com.ralredor.newlive.coin.entity.CoinInfo;
import com.ralredor.newlive.core.ui.widget.recyclerview.ListBridgeAdapter;
import com.ralredor.newlive.home.menu.membercenter.grid.entity.GridGroup;
import com.ralredor.newlive.home.menu.membercenter.grid.entity.MemberAdGroup;
import com.ralredor.newlive.home.menu.membercenter.grid.entity.MemberAdItem;
import com.ralredor.newlive.task.entity.TaskInfo;
import com.ralredor.tvrecyclerview.TvGridLayoutManager;
import com.ralredor.tvrecyclerview.TvRecyclerView;
import com.ralredor.uicompat.scale.ScaleHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class MemberGroupAdapter  extends ListBridgeAdapter {
    private MemberGroupListener listener;
    /**
     * Presenters cached by groupKey, so groups with the same layout are routed to one shared
     * presenter instance.
     */
    private HashMap<String, Presenter> presenters = new HashMap<>();
    /**
     * Task states handed by reference to every nested adapter on bind and in each update method.
     */
    private HashMap<String, TaskInfo> taskMap;

    /**
     * Passed to the info and temp-coin adapters; setting it alone refreshes nothing, so
     * updateCoinInfo or updateTempCoins has to follow.
     */
    private CoinInfo coinInfo;

    public void setCoinInfo(CoinInfo coinInfo) {
        this.coinInfo = coinInfo;
    }

    @Override
    public void setItems(Collection items) {
        super.setItems(items);
    }

    /**
     * Walks the holders the base adapter reports and gives every row the current task map, but
     * hands the coin info to, and refreshes, only info-type rows.
     */
    public void updateCoinInfo() {
        for (ItemBridgeAdapter.ViewHolder holder : getViewHolders()) {
            if (holder == null) continue;
            MemberGroupViewHolder groupViewHolder = (MemberGroupViewHolder) holder.getViewHolder();
            if (groupViewHolder != null) {
                groupViewHolder.adapter.setTaskMap(taskMap);
                if (groupViewHolder.adapter instanceof MemberInfoAdapter) {
                    ((MemberInfoAdapter) groupViewHolder.adapter).setCoinInfo(coinInfo);
                    notifyAdapter(groupViewHolder);
                }
            }
        }
    }

    /**
     * Same walk as updateCoinInfo, except that the coin info goes to, and the refresh covers, only
     * temp-coin rows.
     */
    public void updateTempCoins() {
        for (ItemBridgeAdapter.ViewHolder holder : getViewHolders()) {
            if (holder == null) continue;
            MemberGroupViewHolder groupViewHolder = (MemberGroupViewHolder) holder.getViewHolder();
            if (groupViewHolder != null) {
                groupViewHolder.adapter.setTaskMap(taskMap);
                if (groupViewHolder.adapter instanceof MemberTempCoinAdapter) {
                    ((MemberTempCoinAdapter) groupViewHolder.adapter).setCoinInfo(coinInfo);
                    notifyAdapter(groupViewHolder);
                }
            }
        }
    }

    /**
     * Gives every row the current task map, then refreshes only coin-event and integral-event
     * rows, whose cards depend on task state.
     */
    public void updateEvents() {
        for (ItemBridgeAdapter.ViewHolder holder : getViewHolders()) {
            if (holder == null) continue;
            MemberGroupViewHolder groupViewHolder = (MemberGroupViewHolder) holder.getViewHolder();
            if (groupViewHolder != null) {
                groupViewHolder.adapter.setTaskMap(taskMap);
                if (groupViewHolder.adapter instanceof MemberCoinEventAdapter) {
                    notifyAdapter(groupViewHolder);
                    continue;
                }
                if (groupViewHolder.adapter instanceof MemberIntegralEventAdapter) {
                    notifyAdapter(groupViewHolder);
                }
            }
        }
    }

    private void notifyAdapter(MemberGroupViewHolder groupViewHolder) {
        groupViewHolder.adapter.notifyDataSetChanged();
    }

    public void setTaskMap(HashMap<String, TaskInfo> taskMap) {
        this.taskMap = taskMap;
    }

    @Override
    protected PresenterSelector createPresenterSelector() {
        return new MemberGroupPresenterSelector();
    }

    public class MemberGroupPresenterSelector extends PresenterSelector {

        @Override
        public Presenter getPresenter(Object item) {
            // A GridGroup reuses the presenter cached under its layout key, creating and storing
            // one on first use; any other item gets a new, uncached presenter on every call.
            if (item != null && (item instanceof GridGroup)) {
                GridGroup group = (GridGroup) item;
                String key = groupKey(group);
                Presenter presenter = null;
                if (presenters != null && !presenters.isEmpty()) {
                    presenter = presenters.get(key);
                }
                if (presenter == null) {
                    presenter = new MemberGroupPresenter();
                    presenters.put(key, presenter);
                }
                return presenter;
            }
            return new MemberGroupPresenter();
        }
    }

    /**
     * Joins adapter type, orientation, base height, base width, columns and space with dashes,
     * e.g. type 2, orientation 0, 300, 400, 3 columns and space 20 give "2-0-300-400-3-20"; a null
     * group yields an empty key, which onBindViewHolder treats as a row with no layout yet.
     */
    private String groupKey(GridGroup group) {
        if (group == null) {
            return "";
        }
        return group.getAdapterType() + "-" + group.getOrientation() + "-" + group.getBaseHeight() + "-" + group.getBaseWidth() + "-" + group.getColumns() + "-" + group.getSpace();
    }

    public class MemberGroupPresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_view, parent, false);
            return new MemberGroupViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, Object item) {
            if (viewHolder == null || item == null) return;
            final MemberGroupViewHolder groupViewHolder = (MemberGroupViewHolder) viewHolder;
            final MemberAdGroup group = (MemberAdGroup) item;
            ViewGroup.LayoutParams lp = groupViewHolder.view.getLayoutParams();
            // A group with no items, or with a non-positive column count, base height or base
            // width, collapses the row to zero height and returns before anything else is bound,
            // leaving any earlier nested adapter untouched.
            if (group.getItems() == null || group.getItems().isEmpty() || group.getColumns() <= 0 || group.getBaseHeight() <= 0 || group.getBaseWidth() <= 0) {
                if (lp == null) {
                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                } else {
                    lp.height = 0;
                }
                groupViewHolder.view.setLayoutParams(lp);
                return;
            }
            int totalHeight;
            int orientation = 0;
            List<MemberAdItem> items = group.getItems();
            // Base sizes are scaled through ScaleHelper; the spacing takes the smaller of its
            // width-scaled and height-scaled values so gaps are equal in both directions.
            int itemViewWidth = ScaleHelper.getInstance().scaleWidth(group.getBaseWidth());
            int itemViewHeight = ScaleHelper.getInstance().scaleHeight(group.getBaseHeight());
            int space = Math.min(ScaleHelper.getInstance().scaleWidth(group.getSpace()), ScaleHelper.getInstance().scaleHeight(group.getSpace()));
            // Orientation 1 is a horizontal grid in which the column count sets how many items are
            // stacked in the row's height, e.g. a scaled item height of 200 with 2 columns gives
            // 400; no spacing is added in this case.
            if (group.getOrientation() == 1) {
                orientation = OrientationHelper.HORIZONTAL;
                totalHeight = itemViewHeight * group.getColumns();
            } else {
                orientation = OrientationHelper.VERTICAL;
                // Vertical row count is the last item's start index divided by the column count,
                // rounded up: start index 7 with 3 columns gives 3 rows, so the height is 3 item
                // heights plus 2 gaps.
                MemberAdItem lastItem = items.get(items.size() - 1);
                int rows = (int) Math.ceil(lastItem.getStartIndex() / (double) group.getColumns());
                totalHeight = rows * itemViewHeight + (rows - 1) * space;

                // A single-column vertical grid enlarges its selected item slightly, as info-type
                // rows do.
                if (group.getColumns() == 1) {
                    groupViewHolder.recyclerView.setSelectedScale(1.02f);
                }
            }
            // A group without a name hides the title and adds a scaled 12 to the height; a named
            // group shows it and adds a scaled 112.
            if (TextUtils.isEmpty(group.getName())) {
                groupViewHolder.titleView.setVisibility(View.GONE);
                totalHeight += ScaleHelper.getInstance().scaleHeight(12);
            } else {
                groupViewHolder.titleView.setVisibility(View.VISIBLE);
                groupViewHolder.titleView.setText(group.getName());
                totalHeight += ScaleHelper.getInstance().scaleHeight(112);
            }
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
            } else {
                lp.height = totalHeight;
            }
            groupViewHolder.view.setLayoutParams(lp);
            // Right padding is a scaled 35 for horizontal groups and a scaled 40 for vertical
            // ones.
            if (group.getOrientation() == 1) {
                groupViewHolder.view.setPadding(0, 0, ScaleHelper.getInstance().scaleWidth(35), 0);
            } else {
                groupViewHolder.view.setPadding(0, 0, ScaleHelper.getInstance().scaleWidth(40), 0);
            }

            groupViewHolder.recyclerView.setVisibility(View.VISIBLE);
            // The nested adapter is created once per row holder, from the type of the first group
            // bound to it: 100 info, 1 temp coins, 2 coin events, 3 integral events, anything else
            // mall; the listeners below are set up in the same pass.
            if (groupViewHolder.adapter == null) {
                if (group.getAdapterType() == 100) {
                    groupViewHolder.recyclerView.setSelectedScale(1.02f);
                    if (groupViewHolder.adapter != null) {
                        ((MemberInfoAdapter) groupViewHolder.adapter).setCoinInfo(coinInfo);
                    } else {
                        MemberInfoAdapter adapter = new MemberInfoAdapter(groupViewHolder.recyclerView.getContext());
                        adapter.setCoinInfo(coinInfo);
                        groupViewHolder.adapter = adapter;
                    }
                } else if (group.getAdapterType() == 1) {
                    if (groupViewHolder.adapter != null) {
                        ((MemberTempCoinAdapter) groupViewHolder.adapter).setCoinInfo(coinInfo);
                    } else {
                        MemberTempCoinAdapter adapter = new MemberTempCoinAdapter(groupViewHolder.recyclerView.getContext());
                        adapter.setCoinInfo(coinInfo);
                        groupViewHolder.adapter = adapter;
                    }
                } else if (group.getAdapterType() == 2) {
                    groupViewHolder.adapter = new MemberCoinEventAdapter(groupViewHolder.recyclerView.getContext());
                } else if (group.getAdapterType() == 3) {
                    groupViewHolder.adapter = new MemberIntegralEventAdapter(groupViewHolder.recyclerView.getContext());
                } else {
                    groupViewHolder.adapter = new MemberMallAdapter(groupViewHolder.recyclerView.getContext());
                }
                // Listeners are attached only on the first bind and read the group stored on the
                // holder, which every bind updates.
                groupViewHolder.recyclerView.setOnItemStateListener(new TvRecyclerView.OnItemStateListener() {
                    @Override
                    public void onItemViewClick(View view, int position) {
                        // Resolves the clicked item and its task through the holder's current
                        // adapter and passes the coin info held by this adapter at click time.
                        MemberAdItem item = groupViewHolder.adapter.getItem(position);
                        if (listener != null) {
                            listener.onItemClicked(view, groupViewHolder.group, item, groupViewHolder.adapter.getTaskInfo(item), coinInfo);
                        }
                    }

                    @Override
                    public void onItemViewFocusChanged(boolean gainFocus, View view, int position) {
                        if (listener != null) {
                            listener.onItemFocused(gainFocus, view, groupViewHolder.group, groupViewHolder.adapter.getItem(position));
                        }
                    }
                });
                groupViewHolder.recyclerView.setOverstepBorderListener(new TvRecyclerView.OverstepBorderListener() {
                    @Override
                    public boolean onOverstepBorder(View view, RecyclerView.ViewHolder viewHolder, int position) {
                        // Counts the border as handled only when a listener exists and returns
                        // true; the nested grid's item count is passed along.
                        return  listener != null && listener.onOverstepBorder(view, viewHolder, position, groupViewHolder.adapter.getItemCount());
                    }
                });
                // Selection padding is 32 on each side and, unlike the other sizes, is not run
                // through ScaleHelper.
                groupViewHolder.recyclerView.setSelectPadding(32, 32, 32, 32);
            } else {
                // On later binds the existing adapter receives fresh coin info and the existing
                // layout manager is reconfigured with this group's geometry and items.
                if (group.getAdapterType() == 100) {
                    ((MemberInfoAdapter) groupViewHolder.adapter).setCoinInfo(coinInfo);
                } else if (group.getAdapterType() == 1) {
                    ((MemberTempCoinAdapter) groupViewHolder.adapter).setCoinInfo(coinInfo);
                }
                groupViewHolder.layoutManager.setGridParams(group.getColumns(), orientation, itemViewWidth, itemViewHeight);
                groupViewHolder.layoutManager.setHorizontalSpacing(space);
                groupViewHolder.layoutManager.setVerticalSpacing(space);
                groupViewHolder.layoutManager.setItems(group.getItems());
            }
            // The layout manager is rebuilt and the adapter attached to the view when the row has
            // no manager yet, no previous group, or a previous group with a different layout key;
            // on a first bind this is where the new adapter reaches the recycler view.
            if (groupViewHolder.layoutManager == null || TextUtils.isEmpty(groupKey(groupViewHolder.group)) || !groupKey(groupViewHolder.group).equals(groupKey(group))) {
                groupViewHolder.layoutManager = new TvGridLayoutManager(group.getColumns(), orientation, itemViewWidth, itemViewHeight);
                groupViewHolder.layoutManager.setHorizontalSpacing(space);
                groupViewHolder.layoutManager.setVerticalSpacing(space);
                groupViewHolder.layoutManager.setItems(group.getItems());
                groupViewHolder.recyclerView.setLayoutManager(groupViewHolder.layoutManager);
                groupViewHolder.group = group;
                groupViewHolder.recyclerView.setAdapter(groupViewHolder.adapter);
            }
            groupViewHolder.group = group;
            // The decoration is added once and replaced only when the scaled spacing changes, so
            // rebinding does not stack a second set of offsets.
            if (groupViewHolder.decoration == null) {
                groupViewHolder.decoration = new MemberGroupItemDecoration(space);
                groupViewHolder.recyclerView.addItemDecoration(groupViewHolder.decoration);
            } else if (groupViewHolder.decoration.getSpacing() != space) {
                groupViewHolder.recyclerView.removeItemDecoration(groupViewHolder.decoration);
                groupViewHolder.decoration = new MemberGroupItemDecoration(space);
                groupViewHolder.recyclerView.addItemDecoration(groupViewHolder.decoration);
            }
            // Task map and items are pushed on every bind, then the whole nested grid is
            // refreshed.
            groupViewHolder.adapter.setTaskMap(taskMap);
            groupViewHolder.adapter.setItems(group.getItems());
            groupViewHolder.adapter.notifyDataSetChanged();
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }
    }

    public class MemberGroupViewHolder extends Presenter.ViewHolder {
        public TextView titleView;
        public TvRecyclerView recyclerView;
        public MemberBaseAdapter adapter;
        public MemberGroupItemDecoration decoration;
        public TvGridLayoutManager layoutManager;
        public MemberAdGroup group;

        public MemberGroupViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_title);
            recyclerView = view.findViewById(R.id.tvrv_content);
        }
    }

    /**
     * Adds the spacing to the left and bottom of every item; the top and right offsets are not
     * set.
     */
    private class MemberGroupItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        MemberGroupItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        public int getSpacing() {
            return spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = spacing;
            outRect.left = spacing;
        }
    }

    public void setListener(MemberGroupListener listener) {
        this.listener = listener;
    }

    public interface MemberGroupListener {
        /**
         * Focus events carry the row's current group and the item at the focused position, read
         * from the nested adapter.
         */
        void onItemFocused(boolean gainFocus, View view, MemberAdGroup group, MemberAdItem item);

        void onItemClicked(View view, MemberAdGroup group, MemberAdItem item, TaskInfo taskInfo, CoinInfo coinInfo);

        /**
         * 超出边界监听
         * @param view view
         * @param focused focused
         * @param direction direction 方向
         * @param count item count
         */
        boolean onOverstepBorder(View view, RecyclerView.ViewHolder focused, int direction, int count);
    }
}
