/*
 * Shows a label with fixed text from a string resource as an overlay widget inside an AdView.
 * attach builds the TextView once and adds this widget to the ad view. setVisible and setTextSize
 * then act on that TextView, and init drops it so a later attach builds a fresh one. Before attach
 * or after init, those setters do nothing because the TextView reference is null.
 */
package com.ralrebex.sdk.ad.ui.view.widget.impl;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.sdk.R;
import com.ralrebex.sdk.ad.ui.view.AdView;
import com.ralrebex.sdk.ad.ui.view.widget.AdWidget;

public class AdTagWidget extends AdWidget {

	private TextView tipView;

	public AdTagWidget(Context context) {
		super(context);
		tag = AdTagWidget.class.getSimpleName();
	}

	@Override
    protected void attach(AdView adView) {
        // The null check makes attach idempotent: a second call with no init in between adds
        // nothing.
        if (tipView == null) {
            Context context = getContext();
            int background = context.getResources().getColor(R.color.ad_tag_background);
            tipView = new TextView(context);
            tipView.setBackgroundColor(background);
            tipView.setText(R.string.tip_ad);
            tipView.setTextColor(Color.WHITE);
            tipView.setGravity(Gravity.CENTER);
            // Starts INVISIBLE rather than GONE, so it keeps its layout space before it is shown.
            tipView.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams layoutParams = getDefaultLayoutParams();
            addView(tipView, layoutParams);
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
		setLayoutParams(layoutParams);
	}

	public void setVisible(boolean visible) {
		if (tipView != null) {
			if (visible) {
				tipView.setVisibility(View.VISIBLE);
			} else {
				tipView.setVisibility(View.INVISIBLE);
			}
		}
	}

	public int getOriginTextSize() {
		return 22;
	}

	public void setTextSize(float textSize) {
		if (tipView != null) {
			tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}
}
