/*
 * Wraps Glide's RequestBuilder so that the common builder calls return this subclass. Each
 * overridden method forwards to a matching applyOption or copyBuilder, which calls the
 * RequestBuilder implementation through super and casts the result back; the casts hold as long as
 * those calls return this builder or a clone of it. crossFade adds a switch between a cross-fade
 * and no transition.
 */
package com.ralredor.tvcore.glide;

import android.content.Context;
import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Subclass of RequestBuilder whose methods return this type, so calls can be chained without casts.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable{

    /**
     * Package-private, so only code in this package can create these builders.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Goes through the overridden transition, so the result is still this type; passing false
     * replaces any earlier transition with none.
     */
    @CheckResult
    public GlideRequestBuilder<TranscodeType> crossFade(boolean enabled) {
        // Glide 4 sets the fade as transition options; false sets none.
        return (GlideRequestBuilder<TranscodeType>) transition(enabled ? DrawableTransitionOptions.withCrossFade() : new DrawableTransitionOptions().dontTransition());
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> applyOption(@NonNull BaseRequestOptions<?> requestOptions) {
        // These must call super. The overrides below route here, so calling this.apply etc. would
        // recurse without end.
        return (GlideRequestBuilder<TranscodeType>)super.apply(requestOptions);
    }

    /**
     * Transition options replace any set earlier on this builder rather than combining with them.
     */
    @CheckResult
    public GlideRequestBuilder<TranscodeType> applyOption(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequestBuilder<TranscodeType>)super.transition(transitionOptions);
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> applyOption(@Nullable RequestListener<TranscodeType> target) {
        return (GlideRequestBuilder<TranscodeType>)super.listener(target);
    }

    /**
     * Because String, Integer and Object overloads all exist, a bare null argument is ambiguous
     * and does not compile; callers must cast it to pick one.
     */
    @CheckResult
    public GlideRequestBuilder<TranscodeType> applyOption(@Nullable Object model) {
        return (GlideRequestBuilder<TranscodeType>)super.load(model);
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> applyOption(@Nullable String uri) {
        return (GlideRequestBuilder<TranscodeType>)super.load(uri);
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> applyOption(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>)super.load(resourceId);
    }

    /**
     * Copies through super.clone, so the copy is a separate builder of this same class that can be
     * changed without changing this one.
     */
    @CheckResult
    public GlideRequestBuilder<TranscodeType> copyBuilder() {
        return (GlideRequestBuilder<TranscodeType>)super.clone();
    }

    /**
     * These overrides keep the parent's return type RequestBuilder but go through applyOption, so
     * code holding a RequestBuilder still gets this class back.
     */
    @Override
    @CheckResult
    public RequestBuilder listener(@Nullable RequestListener listener) {
        return applyOption(listener);
    }

    @Override
    @CheckResult
    public RequestBuilder apply(@NonNull BaseRequestOptions requestOptions) {
        return applyOption(requestOptions);
    }

    @Override
    @CheckResult
    public RequestBuilder transition(@NonNull TransitionOptions transitionOptions) {
        return applyOption(transitionOptions);
    }

    @Override
    @CheckResult
    public RequestBuilder load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return applyOption(resourceId);
    }

    @Override
    @CheckResult
    public RequestBuilder load(@Nullable Object model) {
        return applyOption(model);
    }

    @Override
    @CheckResult
    public RequestBuilder load(@Nullable String uri) {
        return applyOption(uri);
    }

    @Override
    @CheckResult
    public RequestBuilder clone() {
        return copyBuilder();
    }
}
