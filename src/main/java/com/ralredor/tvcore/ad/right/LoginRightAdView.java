/*
 * Shows a login QR code as a right-side ad panel and reports login progress in a status area. The
 * constructor inflates the panel and creates a LoginPresenter2 with this object as its callback.
 * show attaches the panel to a container and starts the presenter; hide detaches it and stops the
 * presenter. The presenter reports back through the LoginPresenter methods, which switch between
 * the QR image and a status icon with text. Some failures also schedule a delayed presenter
 * refresh, limited by a retry counter.
 */
package com.ralredor.tvcore.ad.right;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralredor.appengine.log.Logger;
import com.ralredor.tvcore.R;
import com.ralredor.tvcore.ad.model.AdRightMaterial;
import com.ralredor.tvcore.glide.ImageLoader;
import com.ralredor.tvcore.login.LoginPresenter;
import com.ralredor.tvcore.login.LoginPresenter2;
import com.ralredor.uicompat.scale.ScaleHelper;

public class LoginRightAdView implements RightAdView, LoginPresenter {
    private View rootView;
    private ImageView qrImage;
    private LinearLayout stateLayout;
    private ImageView stateIcon;
    private TextView stateText;
    private ImageView bgImage;
    private LoginPresenter2 loginQrManager;
    private AdRightMaterial material;
    /**
     * True between show and hide, so the presenter is started and stopped once per visible period
     * and polls are scheduled only while the panel is visible.
     */
    private boolean shown = false;
    /**
     * Counts failed attempts since the last show; only show resets it, so the cap in schedulePoll
     * applies to each showing.
     */
    private int retryCount;
    /**
     * Created on the first poll and then reused, so every scheduled poll posts the same Runnable.
     */
    private Runnable pollRunnable;

    public LoginRightAdView(Context context) {
        this.rootView = LayoutInflater.from(context).inflate(R.layout.interation_view, null, false);
        this.qrImage = (ImageView) this.rootView.findViewById(R.id.iv_ad_login_qr);
        this.stateLayout = (LinearLayout) this.rootView.findViewById(R.id.linear_ad_login_state);
        this.stateIcon = (ImageView) this.rootView.findViewById(R.id.iv_ad_login_state);
        this.stateText = (TextView) this.rootView.findViewById(R.id.tv_ad_login_state_tip);
        this.stateText.setLineSpacing(ScaleHelper.getInstance().scaleHeight((int) this.rootView.getResources().getDimension(R.dimen.p_8)), 1.0F);
        this.bgImage = (ImageView) this.rootView.findViewById(R.id.iv_bg);
        this.loginQrManager = new LoginPresenter2();
        // The presenter gets this view as its callback and a size scaled from the p_380 dimension
        // through ScaleHelper.
        this.loginQrManager.init(this, ScaleHelper.getInstance().scaleWidth((int) this.rootView.getResources().getDimension(R.dimen.p_380)), false);
    }

    @Override
    public void show(RelativeLayout layout) {
        Logger.error("RightManager", "showLogin:" + layout);
        if (layout != null) {
            layout.removeView(layout);

            try {
                // A View can have only one parent, so the panel is detached from any earlier
                // container first; otherwise addView would throw.
                if (this.rootView.getParent() != null) {
                    ((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
                }
            } catch (Exception e) {
            }

            // The panel has a fixed width scaled from p_650 and the container's full height, and
            // is pinned to the top-right corner with no margins.
            int width = ScaleHelper.getInstance().scaleWidth((int) this.rootView.getResources().getDimension(R.dimen.p_650));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.topMargin = 0;
            params.rightMargin = 0;
            layout.addView(this.rootView, params);
            // The presenter starts only on the change from hidden to shown; a repeated show
            // re-adds the view but does not restart it.
            if (!this.shown && this.loginQrManager != null) {
                this.loginQrManager.start("ad", null);
            }

            this.rootView.setVisibility(View.VISIBLE);
            this.shown = true;
            this.retryCount = 0;
        }
    }

    @Override
    public void hide(RelativeLayout layout) {
        layout.removeView(this.rootView);
        this.rootView.setVisibility(View.GONE);
        // Stops the presenter only if show started it, matching the guard in show.
        if (this.shown && this.loginQrManager != null) {
            this.loginQrManager.stop();
        }

        this.shown = false;
    }

    @Override
    public void bindMaterial(AdRightMaterial material) {
        // Materials are compared by reference, so binding the same object again skips the
        // background reload; a different object with the same URL still reloads.
        if (material != this.material) {
            this.material = material;
            // An empty or null URL falls back to the bundled bg_login_ad drawable, which also
            // serves as the placeholder while a URL loads.
            if (!TextUtils.isEmpty(this.material.getBgPicUrl())) {
                ImageLoader.load(this.rootView.getContext(), this.bgImage, this.material.getBgPicUrl(), R.drawable.bg_login_ad);
            } else {
                ImageLoader.loadResource(this.rootView.getContext(), this.bgImage, R.drawable.bg_login_ad);
            }

        }
    }

    @Override
    public int getCurrentTab() {
        return 10;
    }

    @Override
    public void showQrCode(Bitmap bitmap) {
        this.setQrBitmap(bitmap);
    }

    @Override
    public void refresh() {
        this.showLoginSuccess();
    }

    @Override
    public void cancel() {
        // Shows the login failure state and schedules a retry, whereas onLoginFailed shows the
        // invalid-QR state and schedules nothing.
        this.showLoginFail();
        this.schedulePoll();
    }

    @Override
    public void onLoginFailed() {
        this.showQrInvalid();
    }

    @Override
    public void onAdFailed() {
        this.showWxFail();
        this.schedulePoll();
    }

    @Override
    public void onLoginSuccess() {
        // Hides the whole panel but leaves it attached with shown still true, so hide is still
        // needed to stop the presenter.
        this.rootView.setVisibility(View.GONE);
    }

    // Retries the QR request every 3 seconds, at most 5 times while shown
    private void schedulePoll() {
        if (this.shown) {
            ++this.retryCount;
            // After five failures retryCount is 5; a sixth call raises it to 6 and posts nothing
            // until show resets the count.
            if (this.retryCount <= 5) {
                if (this.pollRunnable == null) {
                    this.pollRunnable = new Runnable() {
                        @Override
                        public void run() {
                            LoginRightAdView.this.loginQrManager.refresh();
                        }
                    };
                }

                // The runnable is posted on the panel view, so the presenter refresh runs on that
                // view's UI thread.
                this.rootView.postDelayed(this.pollRunnable, 3000L);
            }

        }
    }

    private void showWxFail() {
        // Each status helper hides the QR image and shows the status row with its own icon and
        // text; setQrBitmap reverses this.
        this.hideQrImage();
        this.stateIcon.setImageResource(R.drawable.ic_login_fail);
        this.stateText.setText(R.string.wx_ad_fail);
        this.stateLayout.setVisibility(View.VISIBLE);
    }

    private void showLoginFail() {
        this.hideQrImage();
        this.stateIcon.setImageResource(R.drawable.ic_login_fail);
        this.stateText.setText(R.string.login_ad_fail);
        this.stateLayout.setVisibility(View.VISIBLE);
    }

    private void showLoginSuccess() {
        this.hideQrImage();
        this.stateIcon.setImageResource(R.drawable.ic_login_success);
        this.stateText.setText(R.string.login_ad_success);
        this.stateLayout.setVisibility(View.VISIBLE);
    }

    private void showQrInvalid() {
        this.hideQrImage();
        this.stateIcon.setImageResource(R.drawable.ic_login_fail);
        this.stateText.setText(R.string.qr_ad_invalid);
        this.stateLayout.setVisibility(View.VISIBLE);
    }

    private void setQrBitmap(Bitmap bitmap) {
        this.qrImage.setImageBitmap(bitmap);
        // The status row is hidden so a new QR code replaces any earlier failure or success
        // message.
        this.stateLayout.setVisibility(View.GONE);
        this.qrImage.setVisibility(View.VISIBLE);
    }

    private void hideQrImage() {
        this.qrImage.setVisibility(View.GONE);
    }
}
