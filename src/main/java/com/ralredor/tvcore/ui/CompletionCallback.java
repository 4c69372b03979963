/*
 * Single-method callback that signals something has completed.
 */
package com.ralredor.tvcore.ui;

/**
 * 完成回调
 */
public interface CompletionCallback {
    public void onComplete();
}
