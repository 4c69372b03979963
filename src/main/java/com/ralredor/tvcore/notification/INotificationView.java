package com.ralredor.tvcore.notification;

/**
 * The view of a push popup.
 */
public interface INotificationView {

    void setBackgroundUrl(String url);

    void setTextColor(String color);

    void setContent(String title, String content);
}
