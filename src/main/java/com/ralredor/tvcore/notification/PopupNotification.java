/*
 * Holds one popup notification built from a push payload: the activity it attaches to, its view,
 * its timing and its animations. create picks the view by the payload's type name, and show or
 * showWithDelay hands the notification to NotificationQueue. That queue later reads the view,
 * delay, stay duration and animations, and releases the activity when the popup is dismissed.
 */
package com.ralredor.tvcore.notification;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.ralredor.tvcore.R;
import com.ralredor.tvcore.net.json.UmengNotification;
import com.ralredor.uicompat.scale.ScaleHelper;

public class PopupNotification {

    /**
     * Milliseconds; zero means getStayDuration falls back to 8000.
     */
    private long stayDuration;

    private long delay;

    /**
     * Null when construction was refused or after releaseActivity; NotificationQueue skips
     * notifications in that state.
     */
    private Activity activity;

    private INotificationView view;

    private Animation inAnimation;

    private Animation outAnimation;

    private PopupNotification(Activity activity, UmengNotification appPush) {
        // A refused input leaves every field unset, view included, so the object stays inert and
        // showNext drops it.
        if (activity == null || activity.isFinishing() || appPush == null) return;
        this.activity = activity;
        if (appPush.getStayDuration() > 0)
            this.stayDuration = appPush.getStayDuration();
        if (view == null)
            view = new NotificationView(activity);
        // Of the four recognised type-name literals, only the fourth builds a
        // NotificationHolidayView and applies the payload's text color. The other three and any
        // unknown name build a plain NotificationView, and every branch sets the background URL.
        if ("\u65b0\u589e".equals(appPush.getTypeName())) {
            view = new NotificationView(activity);
            view.setBackgroundUrl(appPush.getBgUrl());
        } else if ("\u901a\u77e5".equals(appPush.getTypeName())) {
            view = new NotificationView(activity);
            view.setBackgroundUrl(appPush.getBgUrl());
        } else if ("\u63d0\u9192".equals(appPush.getTypeName())) {
            view = new NotificationView(activity);
            view.setBackgroundUrl(appPush.getBgUrl());
        } else if ("\u8282\u65e5".equals(appPush.getTypeName())) {
            view = new NotificationHolidayView(activity);
            view.setBackgroundUrl(appPush.getBgUrl());
            view.setTextColor(appPush.getTextColor());
        } else {
            view = new NotificationView(activity);
            view.setBackgroundUrl(appPush.getBgUrl());
        }
        view.setContent(appPush.getTitle(), appPush.getContent());
        // Wrap-content with right gravity puts the popup at the right edge, and the slide
        // animations offset it by its own width. The top margin is R.dimen.p_0 passed through
        // ScaleHelper.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ScaleHelper.getInstance().scale((int) this.activity.getResources().getDimension(R.dimen.p_0));
        layoutParams.gravity = Gravity.RIGHT;
        ((ViewGroup) view).setLayoutParams(layoutParams);
        ScaleHelper.getInstance().apply((ViewGroup) view);
    }

    public static PopupNotification create(Activity activity, UmengNotification appPush) {
        return new PopupNotification(activity, appPush);
    }

    /***
     * Enqueues the alert for showing.
     */
    public void show() {
        NotificationQueue.getInstance().enqueue(this);
    }

    /***
     * Enqueues the alert for showing after a specified delay.
     *
     * @param delay The delay before showing.
     */
    public void showWithDelay(long delay) {
        // Zero or a negative value keeps the earlier delay (0 by default), so the call then acts
        // like show.
        if (delay > 0)
            this.delay = delay;
        show();
    }

    /***
     * @return The {@link ViewGroup} that is then added to the activity's content
     */
    ViewGroup getView() {
        return (ViewGroup) view;
    }

    /***
     * @return The {@link Activity} the alert is added to
     */
    Activity getActivity() {
        return activity;
    }

    /***
     * Called when displaying the alert has completed and releases the reference to the {@link Activity}
     */
    void releaseActivity() {
        activity = null;
    }

    /***
     * @return The amount of milliseconds the alert should be displayed for
     */

    long getStayDuration() {
        // A payload stay of 0 or less gives 8000 ms.
        return this.stayDuration > 0 ? this.stayDuration : 8000;
    }

    /***
     * @return The time to wait before showing this alert.
     */
    long getDelay() {
        return delay;
    }

    /***
     * @return The in {@link Animation}
     */
    Animation getInAnimation() {
        // The view is measured first so the animation gets a real width; a measured width of 0
        // would make the slide move nothing.
        if (inAnimation == null) {
            measureView(getView());
            inAnimation = NotificationAnimations.getSlideInAnimation(getView());
        }
        return inAnimation;
    }

    /***
     * @return The out {@link Animation}
     */
    Animation getOutAnimation() {
        if (outAnimation == null) {
            measureView(getView());
            outAnimation = NotificationAnimations.getSlideOutAnimation(getView());
        }
        return outAnimation;
    }



    public boolean isAttached() {
        // All three conditions must hold, so a released notification counts as detached even if
        // its view still has a parent.
        return activity != null && getView() != null && getView().getParent() != null;
    }


    private void measureView(View view) {
        if (view == null || activity == null)
            return;

        // Width may be at most the decor view's measured width, e.g. 1920 px for a window 1920 px
        // wide, and height is unconstrained, so getMeasuredWidth gives the wrap-content size.
        view.measure(
                View.MeasureSpec.makeMeasureSpec(activity.getWindow().getDecorView().getMeasuredWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }
}
