/*
 * Shows a larger tip with a background, an icon and three text lines, all of which are reset on
 * every showContent call.
 */
package com.ralredor.newlive.tip;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralredor.newlive.R;
import com.ralredor.tvcore.glide.ImageLoader;

public class LoginGoodsEnterTip extends BaseTip {
    private ImageView backgroundView;
    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView tipView;

    public LoginGoodsEnterTip(int layoutId, Context context) {
        super(layoutId, context);
    }

    @Override
    protected void initViews() {
        backgroundView = rootView.findViewById(R.id.bg_login_goods_enter_tip);
        iconView = rootView.findViewById(R.id.iv_icon_login_goods_enter_tip);
        titleView = rootView.findViewById(R.id.tv_login_goods_enter_title);
        subtitleView = rootView.findViewById(R.id.tv_login_goods_enter_subtitle);
        tipView = rootView.findViewById(R.id.tv_login_goods_enter_tip);
    }

    public void showContent(String backgroundImageUrl, String titleText, String subTitleText, String iconImageUrl, String tipText) {
        backgroundView.setImageBitmap(null);
        // Uses the big default drawable, unlike the small one passed by the other tips in this
        // package.
        ImageLoader.load(context, backgroundView, backgroundImageUrl, R.drawable.bg_tip_big_default);

        // The icon is cleared and then loaded without a default drawable argument, so a missing
        // icon URL leaves no image from an earlier call.
        iconView.setImageBitmap(null);
        ImageLoader.load(context, iconView, iconImageUrl);

        // Null or empty text becomes "" for each line, clearing text that an earlier call set on
        // this reused view.
        if (TextUtils.isEmpty(titleText)) {
            titleView.setText("");
        } else {
            titleView.setText(titleText);
        }

        if (TextUtils.isEmpty(subTitleText)) {
            subtitleView.setText("");
        } else {
            subtitleView.setText(subTitleText);
        }

        if (TextUtils.isEmpty(tipText)) {
            tipView.setText("");
        } else {
            tipView.setText(tipText);
        }
    }

}
