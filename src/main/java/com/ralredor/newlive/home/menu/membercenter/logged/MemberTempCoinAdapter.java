/*
 * Fills the temporary-coin group of the member center, whose items use one of two layouts chosen
 * by each item's layout type: 1 gets the coin card, anything else a plain picture card with a
 * subtitle. The coin card reads the CoinInfo that MemberGroupAdapter pushes in through setCoinInfo
 * before refreshing, and shows either a hint about the coin balance or up to three temporary-coin
 * slots, one per entry of the temp-coin list. getItemViewType and bindItem both branch on the same
 * layout type, so the holder created for a position matches the cast made when it is bound.
 */
package com.ralredor.newlive.home.menu.membercenter.logged;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralredor.newlive.R;
import com.ralredor.newlive.coin.entity.CoinInfo;
import com.ralredor.newlive.coin.entity.TempCoinInfo;
import com.ralredor.newlive.home.menu.membercenter.grid.entity.MemberAdItem;
import com.ralredor.tvcore.glide.ImageLoader;

public class MemberTempCoinAdapter extends MemberBaseAdapter {
    /**
     * Read only at bind time, so a new value shows only after the owner refreshes this adapter.
     */
    private CoinInfo coinInfo;

    public MemberTempCoinAdapter(Context mContext) {
        super(mContext);
    }

    public void setCoinInfo(CoinInfo coinInfo) {
        this.coinInfo = coinInfo;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only type 1 gets the coin layout; a null item maps to 2 in getItemViewType and so falls
        // to the common layout.
        if (viewType == 1) {
            View view = View.inflate(context, R.layout.item_temp_coin_view, null);
            return new TempCoinViewHolder(view);
        } else {
            View view = View.inflate(context, R.layout.item_temp_common_view, null);
            return new CommonViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        MemberAdItem item = getItem(position);
        if (item == null) return 2;
        return item.getLayoutType();
    }

    /**
     * A null entry hides the slot's container and state icon; a present one shows the container
     * and source text, the coin count on an overdue or normal background, and the overdue icon
     * only when the entry is overdue.
     */
    private void bindCoinSlot(TempCoinInfo info, TextView slotCoinView, RelativeLayout coinLayout, ImageView slotStateView, TextView slotFromView) {
        if (info == null) {
            coinLayout.setVisibility(View.GONE);
            slotStateView.setVisibility(View.GONE);
        } else {
            coinLayout.setVisibility(View.VISIBLE);
            slotFromView.setVisibility(View.VISIBLE);
            if (info.isOverdue()) {
                slotCoinView.setBackgroundResource(R.drawable.bg_temp_coin_overdue);
                ImageLoader.loadResource(context, slotStateView, R.drawable.ic_overdue);
                slotStateView.setVisibility(View.VISIBLE);
            } else {
                slotCoinView.setBackgroundResource(R.drawable.bg_temp_coin_normal);
                slotStateView.setVisibility(View.GONE);
            }
            // Concatenated with an empty string so the coin number is set as text rather than
            // passed as a resource id.
            slotCoinView.setText("" + info.getCoin());
            slotFromView.setText(info.getFrom());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        MemberAdItem item = getItem(position);
        if (holder == null || item == null) return;
        if (item.getLayoutType() == 1) {
            TempCoinViewHolder viewHolder = (TempCoinViewHolder) holder;
            loadImage(viewHolder, item.getPicUrl());
            // The hint panel replaces the slots when there is no CoinInfo or its temp-coin list is
            // null or empty.
            if (coinInfo == null || coinInfo.getTempCoin() == null || coinInfo.getTempCoin().isEmpty()) {
                // Without CoinInfo both hint lines are blanked rather than left showing text from
                // an earlier bind.
                if (coinInfo == null) {
                    viewHolder.coinTitleTip.setText("");
                    viewHolder.coinSubtitleTip.setText("");
                } else if (coinInfo.getCoin() >= 100) {
                    viewHolder.coinTitleTip.setText(R.string.coin_enough_tip_title);
                    viewHolder.coinSubtitleTip.setText(R.string.coin_enough_tip_subtitle);
                } else {
                    viewHolder.coinTitleTip.setText(context.getString(R.string.coin_not_enough_tip_title, (100 - coinInfo.getCoin())));
                    viewHolder.coinSubtitleTip.setText(R.string.coin_not_enough_tip_subtitle);
                }

                viewHolder.noCoinTip.setVisibility(View.VISIBLE);
                viewHolder.receiveTip.setVisibility(View.GONE);

                // All three slots and their state icons are hidden so slots from an earlier bind
                // don't show through under the hint.
                viewHolder.oneContainer.setVisibility(View.GONE);
                viewHolder.stateOne.setVisibility(View.GONE);
                viewHolder.twoContainer.setVisibility(View.GONE);
                viewHolder.stateTwo.setVisibility(View.GONE);
                viewHolder.threeContainer.setVisibility(View.GONE);
                viewHolder.stateThree.setVisibility(View.GONE);

            } else {
                viewHolder.noCoinTip.setVisibility(View.GONE);
                viewHolder.receiveTip.setVisibility(View.VISIBLE);
                // The list is non-empty here, so the first slot is bound; slots two and three get
                // null when the list is too short, which hides them, and entries past the third
                // are not shown.
                if (coinInfo.getTempCoin().size() > 0) {
                    bindCoinSlot(coinInfo.getTempCoin().get(0), viewHolder.coinOne, viewHolder.oneContainer, viewHolder.stateOne, viewHolder.fromOne);
                }
                if (coinInfo.getTempCoin().size() > 1) {
                    bindCoinSlot(coinInfo.getTempCoin().get(1), viewHolder.coinTwo, viewHolder.twoContainer, viewHolder.stateTwo, viewHolder.fromTwo);
                } else {
                    bindCoinSlot(null, viewHolder.coinTwo, viewHolder.twoContainer, viewHolder.stateTwo, viewHolder.fromTwo);
                }

                if (coinInfo.getTempCoin().size() > 2) {
                    bindCoinSlot(coinInfo.getTempCoin().get(2), viewHolder.coinThree, viewHolder.threeContainer, viewHolder.stateThree, viewHolder.fromThree);
                } else {
                    bindCoinSlot(null, viewHolder.coinThree, viewHolder.threeContainer, viewHolder.stateThree, viewHolder.fromThree);
                }
                int totalCoin = 0;
                for (TempCoinInfo tempInfo : coinInfo.getTempCoin()) {
                    if (tempInfo != null) {
                        totalCoin += tempInfo.getCoin();
                    }
                }
                // The receive tip is set to a fixed string in this branch, whatever the number of
                // entries.
                viewHolder.receiveTip.setText(R.string.temp_coin_tip);
            }
        } else {
            CommonViewHolder viewHolder = (CommonViewHolder) holder;
            loadImage(viewHolder, item.getPicUrl());
            // An empty subtitle clears the title; with no attribute at all the title is left as it
            // was.
            if (item.getAttribute() != null) {
                if (TextUtils.isEmpty(item.getAttribute().getSubtitle())) {
                    viewHolder.titleView.setText("");
                } else {
                    viewHolder.titleView.setText(item.getAttribute().getSubtitle());
                }
            }
        }
    }

    /**
     * Holds three slot groups, each a container, coin text, source text and state icon, plus the
     * two-line hint panel and the receive tip shown in its place.
     */
    private class TempCoinViewHolder extends BaseMemberViewHolder {
        TextView coinOne, coinTwo, coinThree;
        TextView coinTitleTip, coinSubtitleTip;
        ImageView stateOne, stateTwo, stateThree;
        TextView fromOne, fromTwo, fromThree;
        LinearLayout noCoinTip;
        TextView receiveTip;

        RelativeLayout oneContainer, twoContainer, threeContainer;

        TempCoinViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_bg_coin);
            oneContainer = view.findViewById(R.id.relative_one_container);
            coinOne = view.findViewById(R.id.tv_coin_one);
            fromOne = view.findViewById(R.id.tv_from_one);
            stateOne = view.findViewById(R.id.iv_coin_one_state);
            twoContainer = view.findViewById(R.id.relative_two_container);
            coinTwo = view.findViewById(R.id.tv_coin_two);
            fromTwo = view.findViewById(R.id.tv_from_two);
            stateTwo = view.findViewById(R.id.iv_coin_two_state);
            threeContainer = view.findViewById(R.id.relative_three_container);
            coinThree = view.findViewById(R.id.tv_coin_three);
            fromThree = view.findViewById(R.id.tv_from_three);
            stateThree = view.findViewById(R.id.iv_coin_three_state);
            receiveTip = view.findViewById(R.id.tv_receive_tip);
            noCoinTip = view.findViewById(R.id.linear_no_coin_tip);
            coinTitleTip = view.findViewById(R.id.tv_coin_title_tip);
            coinSubtitleTip = view.findViewById(R.id.tv_coin_subtitle_tip);
        }
    }

    /**
     * Plain card with the item's picture and a single subtitle line.
     */
    private class CommonViewHolder extends BaseMemberViewHolder {
        TextView titleView;

        CommonViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_bg_common);
            titleView = view.findViewById(R.id.tv_temp_title_common);
        }
    }
}
