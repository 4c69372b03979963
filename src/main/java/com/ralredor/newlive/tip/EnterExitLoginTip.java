/*
 * Shows a tip with a background image and three text lines; showContent can be called repeatedly
 * on the same view and replaces all previous content.
 */
package com.ralredor.newlive.tip;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralredor.newlive.R;
import com.ralredor.tvcore.glide.ImageLoader;

public class EnterExitLoginTip extends BaseTip {

    private ImageView backgroundView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView tipView;

    public EnterExitLoginTip(int layoutId, Context context) {
        super(layoutId, context);
    }

    @Override
    protected void initViews() {
        backgroundView = rootView.findViewById(R.id.bg_enter_exit_login_tip);
        titleView = rootView.findViewById(R.id.tv_enter_exit_login_title);
        subtitleView = rootView.findViewById(R.id.tv_enter_exit_login_subtitle);
        tipView = rootView.findViewById(R.id.tv_enter_exit_login_tip);
    }

    public void showContent(String backgroundImageUrl, String title, String subTitle, String tip) {
        // The old bitmap is dropped before the new URL is handed to the loader, together with the
        // small default drawable.
        backgroundView.setImageBitmap(null);
        ImageLoader.load(context, backgroundView, backgroundImageUrl, R.drawable.bg_tip_small_default);

        // Null or empty text becomes "", so a line left blank in this call also clears text from
        // an earlier call.
        if (TextUtils.isEmpty(title)) {
            titleView.setText("");
        } else {
            titleView.setText(title);
        }

        if (TextUtils.isEmpty(subTitle)) {
            subtitleView.setText("");
        } else {
            subtitleView.setText(subTitle);
        }

        if (TextUtils.isEmpty(tip)) {
            tipView.setText("");
        } else {
            tipView.setText(tip);
        }
    }

}
