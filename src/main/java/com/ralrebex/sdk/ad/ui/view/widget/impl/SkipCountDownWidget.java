/*
 * Shows a shadowed white line of text giving the time left before the ad can be skipped, sized to
 * its content and aligned right within its parent. attach builds the TextView once and adds this
 * widget to the AdView. setRemainTime fills a string resource with the number, while setVisible
 * and setTextSize change the same view. All three do nothing before attach or after init.
 */
package com.ralrebex.sdk.ad.ui.view.widget.impl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.sdk.R;
import com.ralrebex.sdk.ad.log.LogUtil;
import com.ralrebex.sdk.ad.ui.view.AdView;
import com.ralrebex.sdk.ad.ui.view.widget.AdWidget;

public class SkipCountDownWidget extends AdWidget {

	private TextView tipView;

	public SkipCountDownWidget(Context context) {
		super(context);
		tag = SkipCountDownWidget.class.getSimpleName();
	}

	@Override
    protected void attach(AdView adView) {
        if (tipView == null) {
            Context context = getContext();
            tipView = new TextView(context);
            tipView.setTextColor(Color.WHITE);
            int shadowColor = context.getResources().getColor(R.color.ad_tip_shadow);
            tipView.setShadowLayer(4, 0, 2, shadowColor);
            tipView.setVisibility(View.INVISIBLE);
            // No layout params are passed here, so the TextView gets its parent's defaults; sizing
            // and placement of the widget itself come from setWidgetLayoutParams.
            addView(tipView);
            adView.addView(this);
        }
    }
    
    @Override
    public void init() {
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
            tipView = null;
        }
        removeAllViews();
    }

	@Override
	public void setWidgetLayoutParams(RelativeLayout.LayoutParams layoutParams) {
		// Overrides whatever width and height the caller set, so the widget shrinks to fit its
		// text.
		layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		setLayoutParams(layoutParams);
	}

	public void setVisible(boolean visible) {
		LogUtil.debug(tag, "setVisible, visible = " + visible);
		if (tipView != null) {
			if (visible) {
				tipView.setVisibility(View.VISIBLE);
			} else {
				tipView.setVisibility(View.INVISIBLE);
			}
		}
	}

	public int getOriginTextSize() {
		return 30;
	}

	public void setTextSize(float textSize) {
		if (tipView != null) {
			tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}
	
	public void setRemainTime(int remainTime) {
		if (tipView != null) {
			Resources resources = getResources();
			// The number is passed as a String argument, so the resource's format placeholder must
			// accept a string.
			String remainTimeTip = resources.getString(R.string.skip_ad_remain_time_tip, "" + remainTime);
			tipView.setText(remainTimeTip);
		}
	}
}
