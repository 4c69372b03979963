package com.ralredor.tvcore.notification;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

/**
 * The holiday popup: like the plain one, but its text takes the push's colour ("#RRGGBB").
 */
public class NotificationHolidayView extends NotificationView {

    public NotificationHolidayView(Context context) {
        super(context);
    }

    @Override
    public void setTextColor(String color) {
        if (!TextUtils.isEmpty(color)) {
            titleView.setTextColor(Color.parseColor(color));
            contentView.setTextColor(Color.parseColor(color));
        }
    }
}
