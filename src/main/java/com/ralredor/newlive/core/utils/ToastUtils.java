/*
 * Shows a custom toast built from the toast_common layout, with a text, an optional icon and a
 * text size, through showToast overloads that end in the six-argument version. That version can
 * first require the app to be in the foreground. It then skips null contexts and empty messages,
 * inflates the view with buildToastView and shows a new Toast. startSlideAnimation plays the same
 * directional nudge as SlideAnimationUtils, keyed by D-pad key codes instead of 0 to 3.
 */
package com.ralredor.newlive.core.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralredor.newlive.R;
import com.ralredor.tvcore.util.AppManager;

public class ToastUtils {
    private static Toast toast = null;
    private static TextView toastText = null;

    public static void showToast(Context context, int res) {
        showToast(context, res, false);
    }

    public static void showToast(Context context, int res, boolean checkTopActivity) {
        // A resource id of 0 or below is skipped silently, with no toast.
        if (res > 0) {
            showToast(context, context.getString(res), 0, 0, checkTopActivity, Toast.LENGTH_SHORT);
        }
    }

    public static void showToast(Context context, int res, int imageRes) {
        showToast(context, res, imageRes, false);
    }

    public static void showToast(Context context, int res, int imageRes, boolean checkTopActivity) {
        if (res > 0) {
            showToast(context, context.getString(res), imageRes, 0, checkTopActivity, Toast.LENGTH_SHORT);
        }
    }

    public static void showToast(Context context, String msg, int imageRes, float textSize) {
        showToast(context, msg, imageRes, 0, false, Toast.LENGTH_SHORT);
    }

    private static View buildToastView(Context context, String msg, int imageRes, float textSize) {
        View contentView = null;
        // Returns null for a null context or an empty message, but showToast has already returned
        // in those cases, so it always gets a view.
        if (context != null && !TextUtils.isEmpty(msg)) {
            LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
            contentView = inflater.inflate(R.layout.toast_common, null);
            TextView tvInformation = contentView.findViewById(R.id.tv_toast_txt);
            // getDimension returns pixels, hence COMPLEX_UNIT_PX. A size of 0 or below falls back
            // to the p_40 dimension.
            if (textSize > 0) {
                tvInformation.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            } else {
                tvInformation.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.p_40));
            }
            tvInformation.setText(msg);
            ImageView ivIcon = contentView.findViewById(R.id.iv_toast_icon);
            // An imageRes of 0 hides the icon with GONE, so it takes no layout space.
            if (imageRes == 0) {
                ivIcon.setVisibility(View.GONE);
            } else {
                ivIcon.setVisibility(View.VISIBLE);
                ivIcon.setImageResource(imageRes);
            }

            // The p_482 dimension is truncated to whole pixels to cap the text width.
            tvInformation.setMaxWidth((int) context.getResources().getDimension(R.dimen.p_482));
        }
        return contentView;
    }

    public static void showToast(Context context,
                                 String msg,
                                 int imageRes,
                                 float textSize,
                                 boolean checkTopActivity,
                                 int duration) {
        if (checkTopActivity) {
            if (!AppManager.isTopAppForeground(context)) {
                return;
            }
        }
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }

        View view = buildToastView(context, msg, imageRes, textSize);

        // Each call creates its own Toast, so a call never cancels an earlier toast.
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setGravity(Gravity.RIGHT, 0, 0);
        toast.setView(view);
        toast.show();
    }

    public static void startSlideAnimation(Context context, View view, int keycode) {
        if (view == null) {
            return;
        }
        if (view instanceof ListView) {
            // May yield null when nothing is selected, which the final null check covers.
            view = ((ListView) view).getSelectedView();
        }
        Animation animation = null;
        switch (keycode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                animation = new TranslateAnimation(0, 0, 0, -context.getResources().getDimension(R.dimen.p_10));
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                animation = new TranslateAnimation(0, 0, 0, context.getResources().getDimension(R.dimen.p_10));
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                animation = new TranslateAnimation(0, -context.getResources().getDimension(R.dimen.p_30), 0, 0);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                animation = new TranslateAnimation(0, context.getResources().getDimension(R.dimen.p_30), 0, 0);
                break;
            default:
                break;
        }
        if (animation != null && view != null) {

            // Runs for 30 ms, and the view returns to its place afterwards because fillAfter is
            // not set.
            animation.setDuration(30);
            view.startAnimation(animation);
        }
    }
}
