/*
 * Serialises popup notifications on the main thread through a singleton Handler whose messages
 * move each notification from queued to attached to removed. A notification enters the static
 * pending queue and is shown only while it heads it. It goes through DisplayManager under pushKey,
 * slides in, stays for its stay duration, slides out and is dismissed. Five seconds later the next
 * head is tried.
 */
package com.ralredor.tvcore.notification;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;

import com.ralredor.tvcore.display.DisplayItem;
import com.ralredor.tvcore.display.DisplayManager;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

class NotificationQueue extends Handler {
    private static volatile NotificationQueue instance;

    /**
     * Bound to the main looper so handleMessage and every posted runnable run on the UI thread,
     * where views may be touched.
     */
    private NotificationQueue() {
        super(Looper.getMainLooper());
        pending = new LinkedBlockingQueue<>();
    }

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static NotificationQueue getInstance() {
        if (instance == null) {
            synchronized (NotificationQueue.class) {
                if (instance == null)
                    instance = new NotificationQueue();
            }
        }
        return instance;
    }

    /**
     * Static, yet created in the private constructor, so it exists once getInstance has run. Its
     * head is the notification on screen or the next one in line.
     */
    private static Queue<PopupNotification> pending;

    public synchronized void enqueue(PopupNotification alertDialog) {
        // Negative delays become 0. The notification joins pending later on the main thread in
        // handleMessage, not here.
        scheduleMessage(alertDialog, DISPLAY_NOTIFICATION, alertDialog.getDelay() > 0 ? alertDialog.getDelay() : 0);
    }

    public synchronized void dismiss(PopupNotification alertDialog) {
        // Drops queued messages that still carry this notification, so a dismissed one is not
        // re-added or re-shown.
        cancelMessages(alertDialog);

        ViewGroup view = alertDialog.getView();

        ViewParent parent = view.getParent();
        if (parent != null)
            ((ViewGroup) parent).removeView(view);

        // After this, isAttached is false and showNext treats the notification as dead.
        alertDialog.releaseActivity();

        // Removes the queue head and posts it 5000 ms later as DISPLAY_NEXT_NOTIFICATION, which
        // only calls showNext. With an empty queue, poll gives null and handleMessage drops the
        // message.
        scheduleMessage(pending.poll(), DISPLAY_NEXT_NOTIFICATION, 5000);
    }

    private void showNext() {
        if (pending.isEmpty())
            return;

        PopupNotification alertDialog = pending.peek();
        // A null activity means create got a null or finishing activity or a null payload, or the
        // notification was already released. Such heads are dropped and the next one is tried,
        // recursing once per dropped entry.
        if (alertDialog.getActivity() == null) {
            pending.poll();
            showNext();
            return;
        }

        // If the head is already on screen nothing happens; the rest wait until dismiss advances
        // the queue.
        if (!alertDialog.isAttached())
            sendMessageNow(alertDialog, ADD_NOTIFICATION);
    }

    private void showView(final PopupNotification alertDialog) {
        if (alertDialog.isAttached())
            return;

        final View view = alertDialog.getView();
        // Adds the view on top of the activity's content, using the wrap-content, right-gravity
        // params set in PopupNotification's constructor.
        alertDialog.getActivity().addContentView(view, view.getLayoutParams());
        view.requestLayout();


        Animation animation = alertDialog.getInAnimation();

        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Cleared so the shared Animation keeps no link to this notification once it has
                // ended.
                animation.setAnimationListener(null);
                scheduleHide(alertDialog);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void scheduleHide(final PopupNotification alertDialog) {
        final View view = alertDialog.getView();

        // Runs on the main thread after getStayDuration milliseconds (8000 by default); the end of
        // the out animation sends REMOVE_NOTIFICATION.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation animation = alertDialog.getOutAnimation();
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animation.setAnimationListener(null);
                        sendMessageNow(alertDialog, REMOVE_NOTIFICATION);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                view.startAnimation(animation);
            }
        }, alertDialog.getStayDuration());
    }

    /**
     * Message codes; each message carries its target PopupNotification in obj.
     */
    private final static int DISPLAY_NOTIFICATION = 3;
    private final static int REMOVE_NOTIFICATION = 2;
    private final static int ADD_NOTIFICATION = 1;
    private final static int DISPLAY_NEXT_NOTIFICATION = 4;

    @Override
    public void handleMessage(Message msg) {
        PopupNotification alertDialog = (PopupNotification) msg.obj;
        DisplayItem item;

        // Covers the DISPLAY_NEXT_NOTIFICATION message that dismiss posts when the queue is empty.
        if (alertDialog == null)
            return;

        switch (msg.what) {
            case DISPLAY_NOTIFICATION:
                pending.add(alertDialog);
                showNext();
                break;

            case ADD_NOTIFICATION:
                item = DisplayManager.find(DisplayManager.pushKey);
                // Reuses the item registered under pushKey unless it is missing or has no target.
                // In that case a NotificationTask targeting this handler is registered at
                // pushPriority.
                if (item == null || item.target == null) {
                    item = new NotificationTask<>(this, DisplayManager.pushKey, DisplayManager.pushPriority);
                    DisplayManager.register(item);
                }

                ((NotificationTask) item).setNotification(alertDialog);
                // DisplayManager decides when the item is shown; onShow then calls showView.
                DisplayManager.show(item);
                break;

            case REMOVE_NOTIFICATION:
                item = DisplayManager.find(DisplayManager.pushKey);
                if (item != null) {
                    ((NotificationTask) item).setNotification(alertDialog);
                    // If the item is shown, onHide calls dismiss, which advances the queue.
                    DisplayManager.hide(item);
                }

                break;

            case DISPLAY_NEXT_NOTIFICATION:
                showNext();
                break;

            default:
                super.handleMessage(msg);
        }
    }

    private void sendMessageNow(PopupNotification alert, int messageNum) {
        scheduleMessage(alert, messageNum, 0);
    }

    private void scheduleMessage(PopupNotification alertDialog, int messageNum, long delay) {
        Message message = obtainMessage(messageNum);
        message.obj = alertDialog;
        sendMessageDelayed(message, delay);
    }

    private void cancelMessages(PopupNotification alertDialog) {
        this.removeMessages(ADD_NOTIFICATION, alertDialog);
        this.removeMessages(REMOVE_NOTIFICATION, alertDialog);
        this.removeMessages(DISPLAY_NOTIFICATION, alertDialog);
        this.removeMessages(DISPLAY_NEXT_NOTIFICATION, alertDialog);
    }

    /**
     * DisplayItem that lets DisplayManager schedule push popups. It holds the notification to act
     * on, which is set before each show or hide.
     */
    public class NotificationTask<T> extends DisplayItem {
        private PopupNotification notification;

        public NotificationTask(T target, String key, int priority) {
            super(target, key, priority);
        }

        public void setNotification(PopupNotification notification) {
            this.notification = notification;
        }

        @Override
        protected boolean onShow() {
            // Returns true even when nothing is added, e.g. when the item is already shown or no
            // notification is set.
            if (!shown && notification != null) {
                showView(notification);
            }

            return true;
        }

        @Override
        protected boolean onHide() {
            boolean result = false;

            // Returns false when not shown, and dismiss is not called.
            if (shown) {
                dismiss(notification);
                result = true;
            }

            return result;
        }
    }
}
