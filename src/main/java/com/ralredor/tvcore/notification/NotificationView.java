package com.ralredor.tvcore.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralredor.tvcore.R;
import com.ralredor.tvcore.glide.ImageLoader;

/**
 * A push popup: a background picture with a title and a text in white.
 */
public class NotificationView extends FrameLayout implements INotificationView {

    protected TextView titleView;
    protected TextView contentView;
    private ImageView backgroundView;

    public NotificationView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_notification, this, true);
        backgroundView = (ImageView) findViewById(R.id.iv_notification_bg);
        titleView = (TextView) findViewById(R.id.tv_notification_title);
        contentView = (TextView) findViewById(R.id.tv_notification_content);
    }

    @Override
    public void setBackgroundUrl(String url) {
        ImageLoader.load(getContext(), backgroundView, url);
    }

    /**
     * The plain popup keeps its white text.
     */
    @Override
    public void setTextColor(String color) {
    }

    @Override
    public void setContent(String title, String content) {
        titleView.setText(title);
        contentView.setText(content);
    }
}
