/*
 * Drives the logged-in member panel: a vertical grid of rows whose adapter is created in loadData,
 * plus a tip area for loading and failure states. show asks the presenter to refresh, and the
 * presenter later calls showGrid, showCoins, showCoinUpdate and showTasks, which push data into
 * the adapter. Row selection and focus events pass through handleItemFocus so that focus moves
 * into the selected row's own list. Clicks go to the presenter, while logout and focus leaving go
 * to the inherited panel listener. initViews and loadData must run before show or any data
 * callback, because those use the views and the adapter without null checks.
 */
package com.ralredor.newlive.home.menu.membercenter.logged;

import android.content.Context;
import android.graphics.Rect;
import androidx.leanback.widget.OnChildSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralredor.newlive.R;
import com.ralredor.newlive.coin.entity.CoinInfo;
import com.ralredor.newlive.core.ui.widget.TvLiveProgressBar;
import com.ralredor.newlive.core.ui.widget.recyclerview.interfaces.OnItemSelectedListener;
import com.ralredor.newlive.home.menu.membercenter.MemberPanel;
import com.ralredor.newlive.home.menu.membercenter.grid.entity.MemberAdGroup;
import com.ralredor.newlive.home.menu.membercenter.grid.entity.MemberAdItem;
import com.ralredor.newlive.task.entity.TaskInfo;
import com.ralredor.tvcore.glide.ImageLoader;
import com.ralredor.uicompat.scale.ScaleHelper;

import java.util.HashMap;
import java.util.List;

public class MemberView extends MemberPanel implements MemberContract.MemberViewContract {

    private VerticalGridView gridView;
    private MemberGroupAdapter adapter;
    private MemberContract.MemberPresenterContract presenter;
    private LinearLayout loadTipContainer;
    private TextView loadTipText;
    private ImageView loadFailIcon;
    private TvLiveProgressBar loadProgress;

    /**
     * Passed in through the constructor and handed out through getFragmentManager so the presenter
     * can show its dialogs.
     */
    private FragmentManager fragmentManager;

    @Override
    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public MemberView(ViewGroup container, Context context, FragmentManager manager) {
        super(container, context);
        this.fragmentManager = manager;
    }

    @Override
    public void initViews() {
        gridView = container.findViewById(R.id.vgv_member_content);
        loadTipContainer = container.findViewById(R.id.linear_load_tip_container);
        loadProgress = container.findViewById(R.id.pb_load_animation);
        loadFailIcon = container.findViewById(R.id.iv_load_fail);
        loadTipText = container.findViewById(R.id.tv_load_tip);

        // The row spacing is run through ScaleHelper so it follows the screen's scale instead of
        // staying a raw pixel value.
        gridView.setVerticalMargin(ScaleHelper.getInstance().scale(30));
    }

    // Moves focus into the selected row and keeps a fully visible item selected
    private void handleItemFocus(View view, MemberGroupAdapter.MemberGroupViewHolder currentHolder) {
        // Acts only when the selected view or one of its children holds focus. Focus then moves
        // into the row's inner list.
        if (view != null && view.findFocus() != null && currentHolder != null) {
            currentHolder.recyclerView.requestFocus();
            currentHolder.recyclerView.requestFocusFromTouch();

            // The child index is the selected position minus the first visible position. Example:
            // first visible 4, selected 5 gives child 1. If that child is missing or clipped at
            // its top, position 5 is selected when the row has more than five items, and position
            // 4 otherwise.
            View collectView = currentHolder.recyclerView.getChildAt(currentHolder.recyclerView.getSelectedPosition() - currentHolder.recyclerView.getFirstVisiblePosition());
            if (collectView == null || !isViewAtTop(collectView)) {
                int firstPosition = currentHolder.recyclerView.getFirstVisiblePosition();
                int targetSelectedPosition = firstPosition;
                if (firstPosition + 1 < currentHolder.adapter.getItemCount()) {
                    targetSelectedPosition = firstPosition + 1;
                }
                currentHolder.recyclerView.setItemSelected(targetSelectedPosition);
            }
        }
    }

    /**
     * Takes the view's visible part in its own coordinates. A top of 0 means nothing is cut off at
     * its upper edge.
     */
    public static boolean isViewAtTop(View view) {
        Rect r = new Rect();
        view.getLocalVisibleRect(r);
        return r.top == 0;
    }

    @Override
    public void loadData() {
        // The adapter exists only after loadData, so every show* method that uses it depends on
        // this call having run.
        adapter = new MemberGroupAdapter();
        adapter.setFocusListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(View view, Presenter.ViewHolder viewHolder, Object o, int i, boolean b) {
                handleItemFocus(view, (MemberGroupAdapter.MemberGroupViewHolder) viewHolder);
            }
        });

        // Selecting a new row in the outer grid runs the same focus handling as a selection inside
        // a row.
        gridView.setOnChildSelectedListener(new OnChildSelectedListener() {
            @Override
            public void onChildSelected(ViewGroup viewGroup, View view, int i, long l) {
                handleItemFocus(view, (MemberGroupAdapter.MemberGroupViewHolder) adapter.getViewHolder(i));
            }
        });

        adapter.setListener(new MemberGroupAdapter.MemberGroupListener() {
            @Override
            public void onItemClicked(View view, MemberAdGroup group, MemberAdItem item, TaskInfo taskInfo, CoinInfo coinInfo) {
                // The click is passed to the presenter with the coin info and task info that the
                // row adapter supplied.
                final MemberGroupAdapter.MemberGroupViewHolder viewHolder = (MemberGroupAdapter.MemberGroupViewHolder) adapter.getViewHolder(gridView.getSelectedPosition());
                presenter.onItemClicked(group, item, coinInfo, taskInfo);
            }

            @Override
            public void onItemFocused(boolean b, View view, MemberAdGroup group, MemberAdItem item) {

            }

            @Override
            public boolean onOverstepBorder(View view, RecyclerView.ViewHolder viewHolder, int direction, int count) {
                MemberGroupAdapter.MemberGroupViewHolder currentHolder = (MemberGroupAdapter.MemberGroupViewHolder) adapter.getViewHolder(gridView.getSelectedPosition());
                // Direction 0 hands focus back to the panel listener and consumes the move.
                // Direction 2 is always consumed. Other directions, or direction 0 with no
                // listener, return false.
                if (direction == 0) {
                    if (listener != null) {
                        listener.onFocusLeave();
                        return true;
                    }
                } else if (direction == 2) {
                    return true;
                }
                return false;
            }
        });

        // Any loss of focus on the grid also tells the panel listener that focus left.
        gridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b && listener != null) {
                    listener.onFocusLeave();
                }
            }
        });

        gridView.setAdapter(adapter);
    }

    @Override
    public void showGrid(List<MemberAdGroup> groups, CoinInfo coinInfo, HashMap<String, TaskInfo> map) {
        // The failure tip is shown unless more than one group arrived
        if (groups != null && groups.size() > 1) {
            hideLoadTip();
        } else {
            showLoadFail();
        }
        // Coin info, groups and task map are all set before a single full notify, so rows bind
        // with consistent data.
        adapter.setCoinInfo(coinInfo);
        adapter.setItems(groups);
        adapter.setTaskMap(map);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showCoins(CoinInfo info) {
        // Changes only the coin part of the rows, while showCoinUpdate refreshes the temp coins
        // and showTasks refreshes the events.
        adapter.setCoinInfo(info);
        adapter.updateCoinInfo();
    }

    @Override
    public void showCoinUpdate(CoinInfo info) {
        adapter.setCoinInfo(info);
        adapter.updateTempCoins();
    }

    @Override
    public void showTasks(HashMap<String, TaskInfo> map) {
        adapter.setTaskMap(map);
        adapter.updateEvents();
    }

    @Override
    public void showTasksDone() {

    }

    @Override
    public void showError() {

    }

    @Override
    public void showEmpty() {

    }

    public void setPresenter(MemberContract.MemberPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void requestLogout() {
        // Logout reaches the panel listener only when one is set, and is otherwise dropped.
        if (listener != null) {
            listener.onLogoutClick();
        }
    }

    public void requestGridFocus() {
        gridView.requestFocus();
        gridView.requestFocusFromTouch();
    }

    @Override
    public void show() {
        super.show();
        // The loading tip appears only while the grid has no rows. Once rows exist, a refresh
        // keeps them visible.
        if (adapter == null || adapter.getItemCount() <= 0) {
            showLoading2();
        }
        // A refresh starts on every show, so reopening the panel reloads all data.
        presenter.onRefreshStart();
    }

    private void showLoading2() {
        loadTipContainer.setVisibility(View.VISIBLE);
        loadTipText.setText(R.string.member_loading);
        loadProgress.setVisibility(View.VISIBLE);
        loadFailIcon.setVisibility(View.GONE);
    }

    private void showLoadFail() {
        // The failure icon is loaded each time the failure tip is shown, and the progress
        // animation is hidden.
        ImageLoader.loadResource(context, loadFailIcon, R.drawable.ic_member_load_fail);
        loadTipContainer.setVisibility(View.VISIBLE);
        loadTipText.setText(R.string.member_loading_fail);
        loadProgress.setVisibility(View.GONE);
        loadFailIcon.setVisibility(View.VISIBLE);
    }

    private void hideLoadTip() {
        loadTipContainer.setVisibility(View.GONE);
    }
}
