/*
 * Shows a shadowed, right-aligned hint in which one character is replaced by a right-arrow image
 * chosen for the screen scale. attach builds the spannable text and TextView once and adds this
 * widget to the AdView. While doing so, createArrowBitmap records how much taller the decoded
 * arrow is than the height expected for that scale. setWidgetLayoutParams subtracts that amount
 * from the top margin, so it only has an effect after attach.
 */
package com.ralrebex.sdk.ad.ui.view.widget.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.sdk.R;
import com.ralrebex.sdk.ad.log.ContextUtil;
import com.ralrebex.sdk.ad.log.LogUtil;
import com.ralrebex.sdk.ad.ui.view.AdView;
import com.ralrebex.sdk.ad.ui.view.widget.AdWidget;
import com.ralrebex.sdk.ad.ui.view.widget.VerticalAlignImageSpan;

public class SkipTipWidget extends AdWidget {
	
	private TextView tipView;
	/**
	 * Half the excess of the decoded arrow height over the expected height, in pixels; stays 0
	 * until attach runs.
	 */
	private int marginTopOffset;

	public SkipTipWidget(Context context) {
		super(context);
		tag = SkipTipWidget.class.getSimpleName();
	}

	@Override
    protected void attach(AdView adView) {
        if (tipView == null) {
            Context context = getContext();
            tipView = new TextView(context);
            tipView.setTextColor(Color.WHITE);
            int shadowColor = context.getResources().getColor(R.color.ad_tip_shadow);
            tipView.setShadowLayer(4, 0, 2, shadowColor);
            
            String keyTip = context.getResources().getString(R.string.skip_ad_key_tip);
            SpannableString spannableString = new SpannableString(keyTip);
            Bitmap arrowBitmap = createArrowBitmap(ContextUtil.getScale(context));
            VerticalAlignImageSpan imageSpan = new VerticalAlignImageSpan(getContext(), arrowBitmap, 2);
            // The span covers index 2 to 3, replacing the third character of the tip text with the
            // image; the text needs at least three characters or setSpan throws.
            spannableString.setSpan(imageSpan, 2, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tipView.setText(spannableString);
            
            tipView.setVisibility(View.INVISIBLE);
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
		layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		// compensate for the arrow bitmap being taller than the text line
		layoutParams.topMargin = layoutParams.topMargin - marginTopOffset;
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
	
	private Bitmap createArrowBitmap(float scale) {
		LogUtil.debug(tag, "scale = " + scale);
		int arrow;
		// Scale buckets: up to 0.875 picks variant 1, up to 1.25 variant 2, up to 1.75 variant 3,
		// anything higher variant 4; getBitmapHeight uses the same thresholds so the heights pair
		// up.
		if (scale <= 0.875) {
			arrow = R.drawable.arrow_right_1;
		} else if (scale <= 1.25) {
			arrow = R.drawable.arrow_right_2;
		} else if (scale <= 1.75) {
			arrow = R.drawable.arrow_right_3;
		} else {
			arrow = R.drawable.arrow_right_4;
		}
		
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = ContextUtil.getDensityDpi(getContext());
        options.inTargetDensity = options.inDensity;
        // With inScaled false and equal densities, the bitmap is decoded at its stored pixel size
        // without density scaling.
        options.inScaled = false;
		Bitmap arrowBitmap = BitmapFactory.decodeResource(getResources(), arrow, options);
		LogUtil.debug(tag, "inDensity = " + options.inDensity
		        + ", inTargetDensity = " + options.inTargetDensity
		        + ", inScaled = " + options.inScaled);
		// Integer division truncates toward zero: a scale of 1.0 expects 28, so a decoded height
		// of 40 gives (40 - 28) / 2 = 6, while a 27-pixel bitmap gives 0.
		marginTopOffset = (arrowBitmap.getHeight() - getBitmapHeight(scale)) / 2;
		LogUtil.debug(tag, "source bitmap, width = " + arrowBitmap.getWidth() + ", height = " + arrowBitmap.getHeight() + ", marginTopOffset = " + marginTopOffset);
		return arrowBitmap;
	}
	
	/**
	 * Expected arrow height in pixels for each scale bucket, for example 46 for a scale of 1.5.
	 */
	private int getBitmapHeight(float scale) {
		LogUtil.debug(tag, "scale = " + scale);
		int bitmapHeight;
		if (scale <= 0.875) {
			bitmapHeight = 14;
		} else if (scale <= 1.25) {
			bitmapHeight = 28;
		} else if (scale <= 1.75) {
			bitmapHeight = 46;
		} else {
			bitmapHeight = 64;
		}
		LogUtil.debug(tag, "bitmapHeight = " + bitmapHeight);
		return bitmapHeight;
	}
}
