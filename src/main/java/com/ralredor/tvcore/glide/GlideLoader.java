package com.ralredor.tvcore.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Glide entry point for requests that do not go through ImageLoader.
 */
public final class GlideLoader {

    private GlideLoader() {
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
