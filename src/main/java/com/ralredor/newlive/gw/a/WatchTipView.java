/*
 * A tip view that shows a single background image: setBgUrl stores the address, and loadBackground
 * clears the old bitmap before loading the new one into the image found in initViews.
 */
package com.ralredor.newlive.gw.a;

import android.content.Context;
import android.widget.ImageView;

import com.ralredor.newlive.R;
import com.ralredor.newlive.tip.BaseTip;
import com.ralredor.tvcore.glide.ImageLoader;

public class WatchTipView extends BaseTip {
    private String bgUrl;
    private ImageView bgImage;

    public WatchTipView(int layoutId, Context context) {
        super(layoutId, context);
    }

    @Override
    protected void initViews() {
        bgImage = (ImageView) rootView.findViewById(R.id.bg_watch_tip);
    }

    protected void loadBackground() {
        bgImage.setImageBitmap(null);
        ImageLoader.load(context, bgImage, bgUrl);
    }

    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }
}
