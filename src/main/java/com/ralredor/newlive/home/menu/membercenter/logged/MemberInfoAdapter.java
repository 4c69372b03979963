/*
 * Shows the logged-in user's profile card in a single list item: avatar, nickname, login-day
 * counts, coin balance, five task labels and two equity lines. Almost everything is read from the
 * LoginManager singleton at bind time. Only the coin balance comes from outside, through
 * setCoinInfo. bindUserInfo fills the text fields, and bindTaskStatus colours the task labels from
 * the bits of the active product value.
 */
package com.ralredor.newlive.home.menu.membercenter.logged;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralredor.newlive.R;
import com.ralredor.newlive.coin.entity.CoinInfo;
import com.ralredor.newlive.core.ui.widget.CircleImageView;
import com.ralredor.tvcore.glide.ImageLoader;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.util.AppInfoHolder;
import com.ralredor.tvcore.util.DateUtils;
import com.ralredor.tvcore.util.PartnerUtils;
import com.ralredor.tvcore.util.ServerTime;

public class MemberInfoAdapter extends MemberBaseAdapter {
    /**
     * Coin data pushed in from outside. While it is null, bindUserInfo leaves the coin text
     * untouched, so whatever that view last showed stays on screen.
     */
    private CoinInfo coinInfo;

    public MemberInfoAdapter(Context context) {
        super(context);
    }

    public void setCoinInfo(CoinInfo info) {
        this.coinInfo = info;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated with no parent, so the card is built without being attached to
        // the RecyclerView's container.
        View view = View.inflate(context, R.layout.item_user_info_view, null);
        return new MemberInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // bindUserInfo takes every value from LoginManager and coinInfo, so the position does not
        // change what is shown.
        bindUserInfo(holder, position);
    }

    public void bindUserInfo(RecyclerView.ViewHolder viewHolder, int position) {
        MemberInfoViewHolder holder = (MemberInfoViewHolder) viewHolder;
        LoginManager loginManager = LoginManager.getInstance();
        ImageLoader.load(context, holder.portrait, loginManager.getAvatarUrl(), R.drawable.ic_header_default);
        holder.nameText.setText(loginManager.getNickname());
        // The format string receives two numbers: total login days first, then continuous login
        // days.
        holder.loginInfoText.setText(context.getString(R.string.member_login_info, loginManager.getLoginDays(), loginManager.getContinuousLoginDays()));

        // The active product value is handed to bindTaskStatus as a bit set, and each set bit
        // lights one label.
        bindTaskStatus(loginManager.getActiveProduct(), holder);
        long gwTime = loginManager.getEquityTime();
        // On devices that PartnerUtils recognises, the equity time becomes the later of the stored
        // value and a compact date parsed from the app flavor string.
        if (PartnerUtils.isHisiliconDevice(context)) {
            gwTime = Math.max(gwTime, DateUtils.parseCompactDate(AppInfoHolder.getAppFlavor()));
        }
        // Both equity lines show when the gw time is still ahead of server time or the user is
        // VIP. Example: gwTime in the past and isVip true gives "-" on the gw line and the VIP
        // expiry date on the ad line.
        if (gwTime > ServerTime.getServerTime() || loginManager.isVip()) {
            holder.gwEquityText.setVisibility(View.VISIBLE);
            holder.adEquityText.setVisibility(View.VISIBLE);
            if (gwTime > ServerTime.getServerTime()) {
                holder.gwEquityText.setText(context.getString(R.string.member_gw_equity_info, DateUtils.formatDate(gwTime)));
            } else {
                holder.gwEquityText.setText(context.getString(R.string.member_gw_equity_info, "-"));
            }
            if (loginManager.isVip()) {
                holder.adEquityText.setText(context.getString(R.string.member_ad_equity_info, DateUtils.formatDate(loginManager.getVipTime())));
            } else {
                holder.adEquityText.setText(context.getString(R.string.member_ad_equity_info, "-"));
            }
        } else {
            // When neither equity applies, the ad line is reused for the hint text and the gw line
            // is hidden. This branch does not change the ad line's visibility.
            holder.adEquityText.setText(R.string.member_equity_hint);
            holder.gwEquityText.setVisibility(View.GONE);
        }

        if (coinInfo != null) {
            holder.coinInfoText.setText(context.getString(R.string.member_coin_info, coinInfo.getCoin()));
        }
    }

    // Each bit of the pay type lights up one task label
    private void bindTaskStatus(int payType, MemberInfoViewHolder holder) {
        // All five labels are first reset to the unlit background and colour. Without this, a
        // label lit on an earlier bind would stay lit after its bit clears.
        int taskUnlighted = context.getResources().getColor(R.color.text_task_unlignted);
        int taskLighted = context.getResources().getColor(R.color.text_task_lignted);
        holder.taskTvText.setBackgroundResource(R.drawable.new_bg_task_unlighted);
        holder.taskTvText.setTextColor(taskUnlighted);
        holder.taskMobileText.setBackgroundResource(R.drawable.new_bg_task_unlighted);
        holder.taskMobileText.setTextColor(taskUnlighted);
        holder.taskServiceAccountText.setBackgroundResource(R.drawable.new_bg_task_unlighted);
        holder.taskServiceAccountText.setTextColor(taskUnlighted);
        holder.taskReadAccountText.setBackgroundResource(R.drawable.new_bg_task_unlighted);
        holder.taskReadAccountText.setTextColor(taskUnlighted);
        holder.taskMallText.setBackgroundResource(R.drawable.new_bg_task_unlighted);
        holder.taskMallText.setTextColor(taskUnlighted);
        // Example: payType 0b00101 lights the TV and service-account labels and leaves the other
        // three unlit. Bits above 0b10000 have no label and are ignored.
        if ((payType & 0b00000001) == 0b00000001) {
            holder.taskTvText.setBackgroundResource(R.drawable.new_bg_task_lighted);
            holder.taskTvText.setTextColor(taskLighted);
        }
        if ((payType & 0b00000010) == 0b00000010) {
            holder.taskMobileText.setBackgroundResource(R.drawable.new_bg_task_lighted);
            holder.taskMobileText.setTextColor(taskLighted);
        }
        if ((payType & 0b00000100) == 0b00000100) {
            holder.taskServiceAccountText.setBackgroundResource(R.drawable.new_bg_task_lighted);
            holder.taskServiceAccountText.setTextColor(taskLighted);
        }
        if ((payType & 0b00001000) == 0b00001000) {
            holder.taskReadAccountText.setBackgroundResource(R.drawable.new_bg_task_lighted);
            holder.taskReadAccountText.setTextColor(taskLighted);
        }
        if ((payType & 0b00010000) == 0b00010000) {
            holder.taskMallText.setBackgroundResource(R.drawable.new_bg_task_lighted);
            holder.taskMallText.setTextColor(taskLighted);
        }
    }

    /**
     * Finds the eleven child views of the profile card once, when the holder is created, so each
     * bind only sets their content.
     */
    private class MemberInfoViewHolder extends RecyclerView.ViewHolder {
        CircleImageView portrait;
        TextView nameText;
        TextView coinInfoText;
        TextView loginInfoText;
        TextView gwEquityText;
        TextView adEquityText;
        TextView taskTvText;
        TextView taskMobileText;
        TextView taskMallText;
        TextView taskServiceAccountText;
        TextView taskReadAccountText;

        MemberInfoViewHolder(View view) {
            super(view);
            portrait = view.findViewById(R.id.civ_member_portrait);
            nameText = view.findViewById(R.id.tv_member_name);
            taskTvText = view.findViewById(R.id.tv_member_task_tv);
            taskMobileText = view.findViewById(R.id.tv_member_task_mobile);
            taskMallText = view.findViewById(R.id.tv_member_task_mall);
            taskServiceAccountText = view.findViewById(R.id.tv_member_task_service_account);
            taskReadAccountText = view.findViewById(R.id.tv_member_task_read_account);
            loginInfoText = view.findViewById(R.id.tv_member_login_info);
            coinInfoText = view.findViewById(R.id.tv_member_coin_info);
            gwEquityText = view.findViewById(R.id.tv_member_gw_equity_info);
            adEquityText = view.findViewById(R.id.tv_member_ad_equity_info);
        }
    }
}
