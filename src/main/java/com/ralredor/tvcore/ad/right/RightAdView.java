/*
 * Contract for right-side ad views: the manager binds a material, then shows or hides the view in
 * a container.
 */
package com.ralredor.tvcore.ad.right;

import android.widget.RelativeLayout;

import com.ralredor.tvcore.ad.model.AdRightMaterial;

public interface RightAdView {
    void bindMaterial(AdRightMaterial material);

    /**
     * 显示广告
     */
    void show(RelativeLayout layout);

    /**
     * 隐藏广告
     */
    void hide(RelativeLayout layout);
}
