/*
 * Single-method callback that signals something was cancelled.
 */
package com.ralredor.tvcore.ui;

/**
 * 取消回调
 */
public interface CancelCallback {
    public void onCancel();
}
