/*
 * Displays a countdown number in a circular badge overlaid on an AdView and aligned to its
 * parent's right edge. attach creates the TextView once and adds this widget to the ad view. The
 * TextView's oval background is filled with the ad tag color and outlined by a one-pixel white
 * stroke. setRemainTime, setVisible and setTextSize only act after attach and until init clears
 * the view.
 */
package com.ralrebex.sdk.ad.ui.view.widget.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.sdk.R;
import com.ralrebex.sdk.ad.ui.view.AdView;
import com.ralrebex.sdk.ad.ui.view.widget.AdWidget;

public class CountDownWidget extends AdWidget {

	private TextView tipView;

	public CountDownWidget(Context context) {
		super(context);
		tag = CountDownWidget.class.getSimpleName();
	}

	@Override
	protected void attach(AdView adView) {
		if (tipView == null) {
			Context context = getContext();
			int backgroundColor = context.getResources().getColor(R.color.ad_tag_background);
			tipView = new TextView(context);
			tipView.setTextColor(Color.WHITE);
			tipView.setGravity(Gravity.CENTER);
			
			GradientDrawable background = new GradientDrawable();
	        background.setColor(backgroundColor);
	        background.setShape(GradientDrawable.OVAL);
	        background.setStroke(1, Color.WHITE);
	        tipView.setBackgroundDrawable(background);
	        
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
		// The rule is added to the caller's params object itself, so the caller's instance is
		// changed too.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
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

	/**
	 * Base text size; setTextSize applies whatever value it is given as raw pixels, not scaled
	 * units.
	 */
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
			// Plain decimal text, so 5 shows as "5" and -1 as "-1".
			String remainTimeText = "" + remainTime;
			tipView.setText(remainTimeText);
		}
	}
}
