/*
 * Renders each coin-event item of a member-center group as a card with its picture, a state label,
 * a tip row and a title, all derived from the task that MemberBaseAdapter looks up for the item.
 * The task map behind that lookup is pushed in by MemberGroupAdapter, which then calls
 * notifyDataSetChanged so these cards re-render with the new states. Every position uses the same
 * layout, so only the task's state changes what a card shows.
 */
package com.ralredor.newlive.home.menu.membercenter.logged;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralredor.newlive.R;
import com.ralredor.newlive.home.menu.membercenter.grid.entity.MemberAdItem;
import com.ralredor.newlive.task.entity.TaskInfo;
import com.ralredor.tvcore.glide.ImageLoader;

public class MemberCoinEventAdapter extends MemberBaseAdapter {

    public MemberCoinEventAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so layout params declared on the root of the item layout are
        // not applied here.
        View view = View.inflate(context, R.layout.item_coin_event_view, null);
        return new CoinEventViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        MemberAdItem item = getItem(position);
        // Returns early when there is no item at this position, leaving the holder's views as they
        // were last bound.
        if (holder == null || item == null) return;
        CoinEventViewHolder viewHolder = (CoinEventViewHolder) holder;
        loadImage(viewHolder, item.getPicUrl());
        TaskInfo taskInfo = getTaskInfo(item);
        //state
        viewHolder.receiveIcon.setVisibility(View.GONE);
        viewHolder.stateView.setVisibility(View.VISIBLE);
        // States are checked in priority order: completed, then receivable, then normal, so a task
        // reporting both completed and receivable shows as completed; with no task or none of
        // these states the label is cleared and hidden.
        if (taskInfo != null && taskInfo.isCompleted()) {
            viewHolder.stateView.setText(R.string.event_complete);
        } else if (taskInfo != null && taskInfo.isReceive()) {
            viewHolder.stateView.setText(R.string.event_receive);
            viewHolder.receiveIcon.setVisibility(View.VISIBLE);
            ImageLoader.loadResource(context, viewHolder.receiveIcon, R.drawable.ic_receive_small);
        } else if (taskInfo != null && taskInfo.isNormal()) {
            viewHolder.stateView.setText(R.string.event_no);
        } else {
            viewHolder.stateView.setText("");
            viewHolder.stateView.setVisibility(View.GONE);
        }

        //tip
        if (taskInfo != null && (!TextUtils.isEmpty(taskInfo.getJumpUrl()) || taskInfo.isReceive()) && !taskInfo.isCompleted()) {
            // The tip shows only for an unfinished task that has a jump link or can be received; a
            // completed task with a jump link still hides it.
            viewHolder.tipLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tipLayout.setVisibility(View.GONE);
        }

        // Made visible first so a card previously bound without a task gets its title back; a
        // completed task shows the reward text filled with its coin count, any other task shows
        // its subtitle.
        viewHolder.titleView.setVisibility(View.VISIBLE);
        if (taskInfo == null) {
            viewHolder.titleView.setVisibility(View.GONE);
        } else  if (taskInfo.isCompleted()) {
            viewHolder.titleView.setText(context.getString(R.string.event_receive_coin_tip, taskInfo.getGetCoin()));
        } else {
            viewHolder.titleView.setText(taskInfo.getSubTitle());
        }
    }

    /**
     * Adds the state label, title, tip row and receive icon, and points the inherited image field
     * at this layout's background picture.
     */
    private class CoinEventViewHolder extends BaseMemberViewHolder {
        ImageView receiveIcon;
        TextView titleView;
        TextView stateView;
        LinearLayout tipLayout;

        CoinEventViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_bg_coin_event);
            titleView = view.findViewById(R.id.tv_coin_event_title);
            stateView = view.findViewById(R.id.tv_coin_event_state);
            tipLayout = view.findViewById(R.id.linear_coin_event_tip);
            receiveIcon = view.findViewById(R.id.iv_receive_tip);
        }
    }
}
