package com.ralredor.tvcore.service.hot;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralredor.tvcore.R;
import com.ralredor.tvcore.glide.ImageLoader;
import com.ralredor.tvcore.service.hot.model.HotInfo;

/**
 * A hot tip shown over whatever is on screen; its button plays the tip's channel.
 */
public class HotTipDialog extends Dialog {

    private HotInfo hotInfo;

    public HotTipDialog(Context context) {
        super(context);
        // Shown from ResidentService, so it needs a system-level window type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        setContentView(R.layout.hot_dialog);
        findViewById(R.id.btn_hot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HotUtils.reportClick(getContext(), hotInfo.getChannelId());
                HotUtils.playChannel(getContext(), hotInfo.getChannelId());
                dismiss();
            }
        });
    }

    public void setHotInfo(HotInfo info) {
        hotInfo = info;
        ImageLoader.load(getContext(), (ImageView) findViewById(R.id.iv_hot_img), info.getImgUrl());
        ((TextView) findViewById(R.id.tv_hot_title)).setText(info.getTitle());
        ((TextView) findViewById(R.id.tv_hot_sub_title)).setText(info.getSubTitle());
    }

    @Override
    public void show() {
        super.show();
        HotUtils.reportShow(getContext(), hotInfo.getChannelId());
    }
}
