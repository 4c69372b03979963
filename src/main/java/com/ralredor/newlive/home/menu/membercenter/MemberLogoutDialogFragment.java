package com.ralredor.newlive.home.menu.membercenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralredor.login.ResultCallback;
import com.ralredor.newlive.R;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.ui.BaseDialogFragment;

/**
 * 退出登录确认弹窗
 * OK logs out; the session is cleared whatever the server answers, and the page is refreshed.
 */
public class MemberLogoutDialogFragment extends BaseDialogFragment {
    private Refreshable refreshable;

    public static MemberLogoutDialogFragment newInstance(Refreshable refreshable) {
        MemberLogoutDialogFragment fragment = new MemberLogoutDialogFragment();
        fragment.refreshable = refreshable;
        return fragment;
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
        titleView.setText(R.string.member_logout_tip);
        Button okButton = findView(rootView, R.id.btn_member_dialog_ok);
        okButton.setText(R.string.member_logout);
        okButton.requestFocus();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().logout(new ResultCallback() {
                    @Override
                    public void onSuccess() {
                        onLogout();
                    }

                    @Override
                    public void onFailure() {
                        onLogout();
                    }
                });
            }
        });
    }

    private void onLogout() {
        dismissAllowingStateLoss();
        if (refreshable != null) {
            refreshable.refresh();
        }
    }
}
