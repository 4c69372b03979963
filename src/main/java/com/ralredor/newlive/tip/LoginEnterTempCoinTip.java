/*
 * Shows a tip whose coin line reports the overdue coin count from CoinManager, read at the moment
 * showContent runs.
 */
package com.ralredor.newlive.tip;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralredor.newlive.R;
import com.ralredor.newlive.coin.CoinManager;
import com.ralredor.tvcore.glide.ImageLoader;

public class LoginEnterTempCoinTip extends BaseTip {

    private ImageView backgroundView;
    private TextView titleView;
    private TextView coinView;
    private TextView tipView;

    public LoginEnterTempCoinTip(int layoutId, Context context) {
        super(layoutId, context);
    }

    @Override
    protected void initViews() {
        backgroundView = rootView.findViewById(R.id.bg_login_enter_temp_coin_tip);
        titleView = rootView.findViewById(R.id.tv_login_enter_temp_coin_title);
        coinView = rootView.findViewById(R.id.tv_login_enter_temp_coin);
        tipView = rootView.findViewById(R.id.tv_login_enter_temp_coin_tip);
    }

    public void showContent(String backgroundImageUrl, String title, String coinTipText, String tip) {
        // The old bitmap is dropped before the new URL is handed to the loader, so a reused tip
        // does not keep the previous image.
        backgroundView.setImageBitmap(null);
        ImageLoader.load(context, backgroundView, backgroundImageUrl, R.drawable.bg_tip_small_default);

        // Null or empty text becomes "" here and below, clearing whatever an earlier call left in
        // that line.
        if (TextUtils.isEmpty(title)) {
            titleView.setText("");
        } else {
            titleView.setText(title);
        }

        if (TextUtils.isEmpty(coinTipText)) {
            coinView.setText("");
        } else {
            // String.replace swaps every literal "coin" in the template; for example, "coin
            // expiring soon" with 30 overdue coins becomes "30 expiring soon", and a template
            // without "coin" is shown as is.
            coinView.setText(coinTipText.replace("coin",
                    String.valueOf(CoinManager.getInstance().getOverdueCoins())));
        }

        if (TextUtils.isEmpty(tip)) {
            tipView.setText("");
        } else {
            tipView.setText(tip);
        }
    }

}
