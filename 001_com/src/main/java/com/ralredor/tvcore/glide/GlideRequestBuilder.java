package com.ralredor.tvcore.glide;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.e_2;
import com.bumptech.glide.k;
import com.bumptech.glide.l;
import com.bumptech.glide.m;

/**
 * Subclass of k whose methods return this type, so calls can be chained without casts.
 */
public class GlideRequestBuilder<TranscodeType> extends k<TranscodeType> implements Cloneable{

    GlideRequestBuilder(e_2 glide, l requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> crossFade(boolean enabled) {
        // Reuses the options when a() already returns an ImageRequestOptions; otherwise a new
        // ImageRequestOptions is given b first, then the flag is applied.
        if (a() instanceof ImageRequestOptions) {
            b = ((ImageRequestOptions) a()).d(enabled);
        } else {
            b = new ImageRequestOptions().b(b).d(enabled);
        }
        return this;
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> applyOption(@NonNull com.bumptech.glide.e.g requestOptions) {
        // These must call super. The a overrides below route here, so calling this.a would recurse
        // without end.
        return (GlideRequestBuilder<TranscodeType>)super.a(requestOptions);
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> applyOption(@NonNull m<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequestBuilder<TranscodeType>)super.a(transitionOptions);
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> applyOption(@Nullable com.bumptech.glide.e.f<TranscodeType> target) {
        return (GlideRequestBuilder<TranscodeType>)super.a(target);
    }

    /**
     * A bare null argument is ambiguous between the String, Integer and Object overloads and needs
     * a cast.
     */
    @CheckResult
    public GlideRequestBuilder<TranscodeType> applyOption(@Nullable Object model) {
        return (GlideRequestBuilder<TranscodeType>)super.a(model);
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> applyOption(@Nullable String uri) {
        return (GlideRequestBuilder<TranscodeType>)super.a(uri);
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> applyOption(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>)super.a(resourceId);
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> copyBuilder() {
        return (GlideRequestBuilder<TranscodeType>)super.b();
    }

    /**
     * These overrides keep the parent's return type k but go through applyOption, so code holding
     * a k still gets this class back.
     */
    @Override
    @CheckResult
    public k a(@Nullable com.bumptech.glide.e.f listener) {
        return applyOption(listener);
    }

    @Override
    @CheckResult
    public k a(@NonNull com.bumptech.glide.e.g requestOptions) {
        return applyOption(requestOptions);
    }

    @Override
    @CheckResult
    public k a(@NonNull m transitionOptions) {
        return applyOption(transitionOptions);
    }

    @Override
    @CheckResult
    public k a(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return applyOption(resourceId);
    }

    @Override
    @CheckResult
    public k a(@Nullable Object model) {
        return applyOption(model);
    }

    @Override
    @CheckResult
    public k a(@Nullable String uri) {
        return applyOption(uri);
    }

    @Override
    @CheckResult
    public k b() {
        return copyBuilder();
    }

    @Override
    @CheckResult
    public Object clone() {
        return copyBuilder();
    }
}
