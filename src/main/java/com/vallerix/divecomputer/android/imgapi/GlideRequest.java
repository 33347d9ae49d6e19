/*
 * A RequestBuilder subclass that keeps the builder type GlideRequest through chained calls: each
 * override forwards to the base builder and either casts the base result or drops it and returns
 * this. load, apply, transition, addListener and listener take the second route, so they always
 * hand back the builder they were called on, and clone() is the way to get a separate one.
 * setListener, overrideSize and dontTransition are extra names that lead onto listener, override
 * and a no-transition transition.
 */
package com.vallerix.divecomputer.android.imgapi;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * @see RequestBuilder#RequestBuilder(Glide, RequestManager, Class, Context)
     */
    public GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        // transcodeClass fixes the type the load ends in, such as Bitmap or Drawable.
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> setListener(@Nullable RequestListener<TranscodeType> listener) {
        // listener clears the earlier listeners before adding this one, so the given listener
        // replaces any earlier ones rather than joining them.
        return listener(listener);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> overrideSize(int width, int height) {
        // The builder holds its own options, so earlier settings survive the size change.
        return (GlideRequest<TranscodeType>) override(width, height);
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeType> clone() {
        // Copies the builder with its options, transition and listeners, so the copy can be
        // changed and started without touching this one.
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> dontTransition() {
        // Like overrideSize, dontTransition never drops options set before it.
        return transition(GenericTransitionOptions.<TranscodeType>withNoTransition());
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequest<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequest<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // Both ends are allowed, so 0 and 1 pass; anything outside throws before it is stored.
        if (sizeMultiplier < (float) 0 || sizeMultiplier > (float) 1)
            throw new IllegalArgumentException("sizeMultiplier must be between 0 and 1");
        else {
            return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
        }
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequest<TranscodeType> load(@Nullable Object model) {
        // Sets the model to load; a null model is accepted, and the request then ends in failure
        // rather than a load, showing a fallback or error drawable if one is set.
        super.load(model);
        return (GlideRequest<TranscodeType>) this;
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequest<TranscodeType> load(@Nullable String model) {
        // Stores the string model through the base load(String).
        super.load(model);
        return this;
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequest<TranscodeType> apply(@NonNull BaseRequestOptions<?> requestOptions) {
        // Merges the given options into this builder's own; fields not set in them keep their
        // values here.
        super.apply(requestOptions);
        return (GlideRequest<TranscodeType>) this;
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequest<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        // Replaces any earlier transition, including the one dontTransition sets.
        super.transition(transitionOptions);
        return (GlideRequest<TranscodeType>) this;
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequest<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> requestListener) {
        // Unlike listener, this adds to the existing listeners, so several can be called for one
        // load.
        super.addListener(requestListener);
        return (GlideRequest<TranscodeType>) this;
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequest<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
        super.listener(requestListener);
        return (GlideRequest<TranscodeType>) this;
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
        // Loads the same model at this fraction of the target size as a preview shown until the
        // full load ends; e.g. 0.25 on an 800x600 target gives a 200x150 thumbnail. Values outside
        // 0 to 1 throw IllegalArgumentException.
        return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> load(@Nullable Drawable placeholderDrawable) {
        // The drawable is the model itself, not a placeholder; the base load(Drawable) also
        // applies DiskCacheStrategy.NONE, since an in-memory drawable has nothing to cache on
        // disk.
        return (GlideRequest<TranscodeType>) super.load(placeholderDrawable);
    }

}
