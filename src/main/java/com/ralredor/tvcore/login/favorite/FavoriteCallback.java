package com.ralredor.tvcore.login.favorite;

/**
 * Result of a favorite request: the parsed response, or failure.
 */
public interface FavoriteCallback {
    void onSuccess(Object response);

    void onFailure();
}
