/*
 * Reports only whether a coin request succeeded, with no result data.
 */
package com.ralredor.newlive.coin;

public interface CoinCallback {
    void onSuccess();

    void onFailure();
}
