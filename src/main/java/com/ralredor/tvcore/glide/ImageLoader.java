/*
 * Loads images into an ImageView with Glide, using a placeholder and an optional listener. Every
 * URL overload ends in the eight-argument load, which reports the start, then posts the work to
 * the view so the placeholder can be decoded at the view's size. An empty URL cancels the view's
 * request and shows only the placeholder; otherwise Glide loads the URL with memory caching off,
 * resized results cached on disk and no animation. loadResource is a separate path for drawable
 * resources.
 */
package com.ralredor.tvcore.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.ralredor.appengine.log.Logger;
import com.ralredor.tvcore.util.BitmapDecoder;

/**
 * Glide图片加载器
 *
 */
public class ImageLoader {

    /**
     * Callbacks for one load: onLoadStart runs synchronously when load is called and the other two
     * report the outcome, while an empty URL reports neither.
     */
    public interface ImageLoadListener {

        void onLoadStart();

        /**
         * The return value is ignored by this class.
         */
        boolean onLoadFailed();

        /**
         * Returning true tells Glide the image was handled, so Glide does not put it into the
         * view.
         */
        boolean onLoadSuccess();
    }


    public static void load(final RequestManager requestManager, final ImageView imageView, final String url, final Integer placeholderResId, final boolean crossFade, final boolean skipCache, final ImageLoadListener listener, final com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions transformation) {
        if (requestManager != null && imageView != null) {
            if (listener != null) {
                listener.onLoadStart();
            }

            // Posting defers the work until after the view's pending layout, so getWidth and
            // getHeight are usually set; the visibility below is set before this runs.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    Drawable placeholderDrawable = null;
                    if (placeholderResId != null) {
                        Bitmap bitmap = BitmapDecoder.decodeSampledBitmap(imageView.getContext(), placeholderResId, imageView.getWidth(), imageView.getHeight());
                        placeholderDrawable = new BitmapDrawable(bitmap);
                    } else {
                        // Without a resource the image already in the view serves as placeholder,
                        // so the old picture stays up while the new one loads.
                        placeholderDrawable = imageView.getDrawable();
                    }

                    if (TextUtils.isEmpty(url)) {
                        // Clearing cancels any request still bound to the view, so an earlier load
                        // cannot overwrite the placeholder.
                        requestManager.clear(imageView);
                        imageView.setImageDrawable(placeholderDrawable);
                    } else {
                        com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate();
                        if (placeholderDrawable != null) {
                            requestOptions.placeholder(placeholderDrawable).error(placeholderDrawable);
                        } else {
                            // Only reached when the placeholder is null, so this empties the view
                            // before loading.
                            imageView.setImageDrawable(placeholderDrawable);
                        }
                        RequestBuilder dreq = requestManager.load(url).listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                Logger.infoWithThrowable("GlideUtils", url, e);
                                if (listener != null) {
                                    listener.onLoadFailed();
                                }
                                // Returning true marks the failure as handled, so Glide skips the
                                // target's own failure handling and the error drawable is not set;
                                // the view keeps the placeholder.
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                Logger.info("GlideUtils", "SUCCESS：" + dataSource.name());
                                if (listener != null) {
                                    return listener.onLoadSuccess();
                                }
                                // false lets Glide set the drawable into the view as usual.
                                return false;
                            }
                        }).apply(requestOptions);
                        if (transformation != null) {
                            dreq = dreq.transition(transformation);
                        }

                        dreq.into(imageView);
                    }
                }
            });
            imageView.setVisibility(View.VISIBLE);
        } else if (listener != null) {
            listener.onLoadFailed();
        }
    }

    public static void load(final RequestManager requestManager, final ImageView imageView, final String url, final Integer placeholderResId, final boolean crossFade, final boolean skipCache, final ImageLoadListener listener) {
        load(requestManager, imageView, url, placeholderResId, crossFade, skipCache, listener, null);
    }

    public static void loadResource(Context context, final ImageView imageView, final int resourceId) {
        if (context != null && imageView != null) {
            try {
                com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                Glide.with(context).load(resourceId).apply(requestOptions).into(imageView);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }


        }
    }

    public static void load(FragmentActivity activity, ImageView imageView, String url, Integer placeholderResId, boolean crossFade, boolean skipCache, ImageLoadListener listener) {
        // A null activity yields a null request manager, so the main load reports failure to the
        // listener without loading.
        load(activity != null ? Glide.with(activity) : null, imageView, url, placeholderResId, crossFade, skipCache, listener);
    }
    public static void load(FragmentActivity activity, ImageView imageView, String url, Integer placeholderResId, boolean crossFade, boolean skipCache, ImageLoadListener listener ,com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions transformation) {
        load(activity != null ? Glide.with(activity) : null, imageView, url, placeholderResId, crossFade, skipCache, listener,transformation);
    }

    public static void load(FragmentActivity activity, ImageView imageView, String url) {
        load(activity, imageView, url, null, true, true, null);
    }

    public static void load(FragmentActivity activity, ImageView imageView, String url, int placeholderResId) {
        load(activity, imageView, url, placeholderResId, true, true, null);
    }

    public static void load(Context context, ImageView imageView, String url, Integer placeholderResId, boolean crossFade, boolean skipCache, ImageLoadListener listener) {
        load(context != null ? Glide.with(context) : null, imageView, url, placeholderResId, crossFade, skipCache, listener);
    }

    public static void load(Context context, ImageView imageView, String url) {
        load(context, imageView, url, null, true, true, null);
    }

    public static void load(Context context, ImageView imageView, String url, int placeholderResId) {
        load(context, imageView, url, placeholderResId, true, true, null);
    }

}
