/*
 * Shows a login greeting tip that fills in the user's nickname and coin balance from LoginManager
 * each time showContent runs.
 */
package com.ralredor.newlive.tip;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralredor.newlive.R;
import com.ralredor.tvcore.glide.ImageLoader;
import com.ralredor.tvcore.login.LoginManager;

public class LoginEnterTip extends BaseTip {

    private ImageView backgroundView;
    private TextView titleView;
    private TextView coinView;
    private TextView tipView;

    public LoginEnterTip(int layoutId, Context context) {
        super(layoutId, context);
    }

    @Override
    protected void initViews() {
        backgroundView = rootView.findViewById(R.id.bg_login_enter_tip);
        titleView = rootView.findViewById(R.id.tv_login_enter_title);
        coinView = rootView.findViewById(R.id.tv_login_enter_coin);
        tipView = rootView.findViewById(R.id.tv_login_enter_tip);
    }

    public void showContent(String imageUrl, String title, String coinTipText, String tip) {
        // The old bitmap is dropped before the new URL is loaded, so a reused tip does not keep
        // the previous image.
        backgroundView.setImageBitmap(null);
        ImageLoader.load(context, backgroundView, imageUrl, R.drawable.bg_tip_small_default);

        if (TextUtils.isEmpty(title)) {
            titleView.setText("");
        } else {
            // Every literal "name" in the title is replaced by the nickname; for example, "Hi
            // name" with nickname "viewer" gives "Hi viewer".
            titleView.setText(title.replace("name",
                    LoginManager.getInstance().getNickname()));
        }

        if (TextUtils.isEmpty(coinTipText)) {
            coinView.setText("");
        } else {
            // Every literal "coin" is replaced by the current balance; for example, "You have coin
            // coins" with balance 120 gives "You have 120 120s".
            coinView.setText(coinTipText.replace("coin",
                    String.valueOf(LoginManager.getInstance().getCoin())));
        }

        // Null or empty text becomes "", so an earlier call's tip line does not linger.
        if (TextUtils.isEmpty(tip)) {
            tipView.setText("");
        } else {
            tipView.setText(tip);
        }
    }

}
