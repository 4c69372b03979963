/*
 * Receives the outcome of an asynchronous server reachability check: success or failure.
 */
package com.ralredor.tvcore.util;

public interface ConnectCallback {
    void onSuccess();

    void onFailure();
}
