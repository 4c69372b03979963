package com.ralredor.http;

/**
 * Outcome of HttpClient.execute, called on the main thread.
 */
public interface RequestCallback {
    void onSuccess(HttpResult result);

    void onError(Throwable e);
}
