package com.ralredor.newlive.home.menu.membercenter.logged.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralredor.appengine.log.Logger;
import com.ralredor.newlive.R;
import com.ralredor.newlive.home.menu.membercenter.grid.entity.MemberAdItem;
import com.ralredor.tvcore.ui.BaseDialogFragment;
import com.ralredor.tvcore.util.QRUtils;
import com.ralredor.uicompat.scale.ScaleHelper;

/**
 * 会员二维码弹窗
 * Shows the QR of a grid item's URL, to be scanned with a phone.
 */
public class MemberQrcodeDialogFragment extends BaseDialogFragment {
    private MemberAdItem adItem;

    public static MemberQrcodeDialogFragment newInstance(MemberAdItem adItem) {
        MemberQrcodeDialogFragment fragment = new MemberQrcodeDialogFragment();
        fragment.adItem = adItem;
        return fragment;
    }

    public void setAdItem(MemberAdItem adItem) {
        this.adItem = adItem;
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
        ImageView qrView = findView(rootView, R.id.iv_member_dialog_qr);
        findView(rootView, R.id.btn_member_dialog_ok).setVisibility(View.GONE);
        if (adItem != null && adItem.getAttribute() != null) {
            titleView.setText(adItem.getAttribute().getName());
            contentView.setText(adItem.getAttribute().getSubtitle());
            try {
                int size = ScaleHelper.getInstance().scaleWidth((int) rootView.getResources().getDimension(R.dimen.p_400));
                qrView.setImageBitmap(QRUtils.createQrCode(adItem.getAttribute().getUrl(), size, 0));
                qrView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Logger.warnWithThrowable("MemberQrcodeDialogFragment", "", e);
            }
        }
    }
}
