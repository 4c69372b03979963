package com.ralredor.newlive.home.menu.membercenter.logged.exchange;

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
 * 兑换弹窗
 * Shows a mall item and the user's coins. OK calls the listener; refresh redraws the coins.
 */
public class ExchangeDialogFragment extends BaseDialogFragment {
    private MemberAdItem adItem;
    private CoinInfo coinInfo;
    private ExchangeListener listener;
    private TextView titleView;
    private TextView contentView;

    public static ExchangeDialogFragment newInstance(MemberAdItem adItem, ExchangeListener listener) {
        ExchangeDialogFragment fragment = new ExchangeDialogFragment();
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
        titleView = findView(rootView, R.id.tv_member_dialog_title);
        contentView = findView(rootView, R.id.tv_member_dialog_content);
        Button okButton = findView(rootView, R.id.btn_member_dialog_ok);
        okButton.requestFocus();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onExchange();
                }
            }
        });
        refresh();
    }

    /**
     * Does nothing until the views exist, nor while the dialog is closed.
     */
    public void refresh() {
        if (titleView == null || !isAdded()) {
            return;
        }
        if (adItem != null && adItem.getAttribute() != null) {
            titleView.setText(adItem.getAttribute().getName());
        }
        if (coinInfo != null) {
            contentView.setText(getString(R.string.member_coin_info, coinInfo.getCoin()));
        }
    }
}
