/*
 * A RequestOptions subclass whose overrides each call the matching base option and cast the result
 * back to GlideOptions, so chained calls keep the subclass type. The casts hold because the base
 * methods return either this instance or a clone of it, and a clone keeps its runtime class. Base
 * options change this instance in place unless auto-clone is on, in which case each change works
 * on and returns a copy. A locked instance without auto-clone rejects changes with
 * IllegalStateException.
 */
package com.vallerix.divecomputer.android.imgapi;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideOptions extends RequestOptions implements Cloneable {

    @CheckResult
    @NonNull
    @Override
    public final GlideOptions circleCrop() {
        // The base circleCrop pairs a CircleCrop with DownsampleStrategy.CENTER_INSIDE in one
        // call.
        return (GlideOptions) super.circleCrop();
    }

    @Override
    @NonNull
    public final GlideOptions lock() {
        // Marks these options locked and returns this instance rather than a copy, unlike the
        // overrides below.
        return (GlideOptions) super.lock();
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions dontTransform() {
        // Drops all transformations added so far and marks none as required.
        return (GlideOptions) super.dontTransform();
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions fitCenter() {
        // Pairs a FitCenter transformation with DownsampleStrategy.FIT_CENTER, so decoding shrinks
        // the image by the same rule the transformation then applies.
        return (GlideOptions) super.fitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions centerInside() {
        return (GlideOptions) super.centerInside();
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions dontAnimate() {
        return (GlideOptions) super.dontAnimate();
    }

    @Override
    @CheckResult
    public final GlideOptions clone() {
        // Returns an independent copy that is unlocked and has auto-clone off, whatever the state
        // of this instance, so a locked shared instance can be copied and then changed.
        return (GlideOptions) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions onlyRetrieveFromCache(boolean value) {
        // When true, the load only looks in the memory and disk caches and fails instead of
        // fetching the source.
        return (GlideOptions) super.onlyRetrieveFromCache(value);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions placeholder(@Nullable Drawable drawable) {
        return (GlideOptions) super.placeholder(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float multiplier) {
        // The base rejects values outside 0 to 1 with IllegalArgumentException; e.g. 0.5 on a
        // 400x300 target decodes at 200x150.
        return (GlideOptions) super.sizeMultiplier(multiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions priority(@NonNull Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions error(@Nullable Drawable drawable) {
        return (GlideOptions) super.error(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions skipMemoryCache(boolean value) {
        return (GlideOptions) super.skipMemoryCache(value);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions override(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions signature(@NonNull Key key) {
        // The key becomes part of the cache key, so a new key makes earlier cached results for the
        // same model miss.
        return (GlideOptions) super.signature(key);
    }

    @Override
    @CheckResult
    @NonNull
    public final <T> GlideOptions set(@NonNull Option<T> option, @NonNull T value) {
        return (GlideOptions) super.set(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions decode(@NonNull Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions apply(@NonNull BaseRequestOptions<?> options) {
        // Copies onto this instance only the fields that were set in the given options, so fields
        // left unset there keep their current values here.
        return (GlideOptions) super.apply(options);
    }

    @Override
    @NonNull
    public final GlideOptions autoClone() {
        // Locks these options and turns auto-clone on, so later changes return modified copies and
        // this instance stays as it is; the base refuses this on a locked instance that does not
        // already auto-clone.
        return (GlideOptions) super.autoClone();
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
        // The base one-argument transform always marks the transformation as required.
        return (GlideOptions) super.transform(transformation);
    }

}
