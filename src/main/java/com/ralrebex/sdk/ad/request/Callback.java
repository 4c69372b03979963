/*
 * Generic result callback with one success path and one failure path.
 */
package com.ralrebex.sdk.ad.request;

public interface Callback<T> {
    void onSuccess(T response);

    void onFailure(Throwable exception);
}
