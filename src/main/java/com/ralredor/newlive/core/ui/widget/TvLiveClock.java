/*
 * Shows the time in a TextView and updates it once per second on a Handler while attached.
 * Attaching registers a settings observer and starts a self-rescheduling tick. Each tick formats
 * the shared Calendar with the current format and posts the next tick at the next whole second of
 * uptime. Detaching sets the flag that stops rescheduling and unregisters the observer. Every text
 * size passes through the scaling override.
 */
package com.ralredor.newlive.core.ui.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.ralredor.tvcore.util.StringUtils;
import com.ralredor.uicompat.scale.ScaleHelper;

import java.util.Calendar;

/**
 * A TextView that shows the current time in 24-hour format and refreshes it
 * every second while attached to a window.
 */
public class TvLiveClock extends TextView {

    Calendar calendar;
    String format;
    private Handler handler;
    private Runnable tickRunnable;
    private ContentObserver settingsObserver;
    /**
     * Checked at the start of each tick; once true, the pending tick returns without rescheduling,
     * which ends the loop.
     */
    private volatile boolean detached = false;

    public TvLiveClock(Context context) {
        super(context);
        // Re-applies the pixel size read back from the view so that it passes through the scaling
        // override below.
        setTextSize(getTextSize());
        initClock(context);
    }

    public TvLiveClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(getTextSize());
        initClock(context);
    }

    private void initClock(Context context) {
        context.getResources();
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        updateFormat();
    }

    @Override
    protected void onAttachedToWindow() {
        detached = false;
        super.onAttachedToWindow();
        registerObserver();
        handler = new Handler();

        tickRunnable = new Runnable() {
            @Override
            public void run() {
                if (calendar == null || StringUtils.isBlank(format) || detached) {
                    return;
                }
                calendar.setTimeInMillis(System.currentTimeMillis());
                CharSequence charSequence = null;
                try {
                    charSequence = DateFormat.format(format, calendar);
                } catch (Exception e) {
                }
                // A formatting failure leaves the text unchanged and schedules nothing, so ticking
                // stops until refresh or the next attach.
                if (charSequence == null) return;
                setText(charSequence);
                invalidate();
                // schedule the next tick at the start of the next second
                long now = SystemClock.uptimeMillis();
                // Rounds up to the next multiple of 1000 ms of uptime: at 12345 the next tick is
                // 13000, and at exactly 13000 it is 14000, a full second later.
                long next = now + (1000 - now % 1000);
                handler.postAtTime(tickRunnable, next);
            }
        };

        tickRunnable.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        unregisterObserver();
    }

    public void refresh() {
        // Clears the flag so that the tick runs and restarts its rescheduling even after a detach.
        detached = false;
        tickRunnable.run();
    }

    private boolean get24HourMode() {
        return true;
    }

    private void updateFormat() {
        if (get24HourMode()) {
            format = "k:mm";
        } else {
            format = "h:mm";
        }
    }


    @Override
    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, ScaleHelper.getInstance().scale(size));
    }

    private class SettingsObserver extends ContentObserver {
        public SettingsObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            // The format always resolves to the 24-hour pattern, since the mode check returns
            // true.
            updateFormat();
        }
    }

    private void registerObserver() {
        if (settingsObserver != null) {
            return;
        }
        ContentResolver resolver = getContext().getContentResolver();
        settingsObserver = new SettingsObserver();
        resolver.registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
    }

    private void unregisterObserver() {
        if (settingsObserver == null) {
            return;
        }
        getContext().getContentResolver().unregisterContentObserver(settingsObserver);
        settingsObserver = null;
    }

}
