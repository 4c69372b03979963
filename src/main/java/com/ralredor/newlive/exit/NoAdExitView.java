/*
 * Shows an exit panel with a background ad picture and text giving the member's ad-free expiry
 * date, inside a RelativeLayout supplied by the caller. The layout is inflated once in the
 * constructor and reused. show reloads the picture, detaches the view from any parent, and inserts
 * it at index 0, so it is drawn beneath the container's other children. dismiss removes it from
 * the container passed to the last show, so show must run first.
 */
package com.ralredor.newlive.exit;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralredor.newlive.R;
import com.ralredor.tvcore.glide.ImageLoader;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.util.DateUtils;

/**
 * <p>
 *  去广告退出界面
 * <p>
 */

public class NoAdExitView {
    private Context context;
    private View rootView;
    private RelativeLayout container;
    private ImageView bgImage;
    private TextView adTimeText;
    /**
     * Last loaded picture URL, kept so that showing the same URL again skips reloading the image.
     */
    private String adPicUrl;

    public NoAdExitView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(this.context).inflate(R.layout.no_ad_exit, null, false);
        bgImage = (ImageView) rootView.findViewById(R.id.iv_dialog_exit_no_add_bg);
        adTimeText = (TextView) rootView.findViewById(R.id.tv_ad_time);
    }

    /**
     * 显示
     *
     * @param adPicUrl 广告图片地址
     * @param container 父布局
     */
    public void show(final String adPicUrl, RelativeLayout container) {
        loadAdPic(adPicUrl);
        this.container = container;
        // Detaching from the new container and from any other parent is needed because addView
        // throws when the view still has a parent.
        container.removeView(rootView);
        try {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        } catch (Exception e) {
        }
        container.addView(rootView, 0);
    }

    /**
     * 取消提示
     */
    public void dismiss() {
        container.removeView(rootView);
    }

    protected void loadAdPic(final String adPicUrl) {
        // An empty URL clears the remembered URL, so the next non-empty one always loads; the
        // expiry text is left as it was.
        if (TextUtils.isEmpty(adPicUrl)) {
            this.adPicUrl = "";
            bgImage.setImageBitmap(null);
        } else {
            // The expiry text is refreshed on every non-empty call, even when the picture is
            // unchanged.
            adTimeText.setText(context.getString(R.string.member_ad_equity_info, DateUtils.formatDate(LoginManager.getInstance().getVipTime())));
            if (!adPicUrl.equals(this.adPicUrl)) {
                this.adPicUrl = adPicUrl;
                // The old bitmap is cleared first so a stale picture is not shown while the new
                // one loads.
                bgImage.setImageBitmap(null);
                bgImage.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.load(context, bgImage, adPicUrl);
                    }
                });
            }
        }
    }
}
