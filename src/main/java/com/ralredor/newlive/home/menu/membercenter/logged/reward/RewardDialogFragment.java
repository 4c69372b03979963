package com.ralredor.newlive.home.menu.membercenter.logged.reward;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralredor.newlive.R;
import com.ralredor.newlive.coin.entity.CoinInfo;
import com.ralredor.newlive.home.menu.membercenter.grid.entity.MemberAdItem;
import com.ralredor.tvcore.ui.BaseDialogFragment;

/**
 * 奖励弹窗
 * Shows a reward item and the user's coins. OK calls the listener and closes.
 */
public class RewardDialogFragment extends BaseDialogFragment {
    private MemberAdItem adItem;
    private CoinInfo coinInfo;
    private RewardListener listener;

    public static RewardDialogFragment newInstance(MemberAdItem adItem, RewardListener listener) {
        RewardDialogFragment fragment = new RewardDialogFragment();
        fragment.adItem = adItem;
        fragment.listener = listener;
        return fragment;
    }

    public void setAdItem(MemberAdItem adItem) {
        this.adItem = adItem;
    }

    public void setCoinInfo(CoinInfo coinInfo) {
        this.coinInfo = coinInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_member_center, container, false);
        initViews(view);
        return view;
    }

    @Override
    protected void initViews(View rootView) {
        TextView titleView = findView(rootView, R.id.tv_member_dialog_title);
        TextView contentView = findView(rootView, R.id.tv_member_dialog_content);
        if (adItem != null && adItem.getAttribute() != null) {
            titleView.setText(adItem.getAttribute().getName());
        }
        if (coinInfo != null) {
            contentView.setText(getString(R.string.member_coin_info, coinInfo.getCoin()));
        }
        Button okButton = findView(rootView, R.id.btn_member_dialog_ok);
        okButton.requestFocus();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReward();
                }
                dismissAllowingStateLoss();
            }
        });
    }
}
