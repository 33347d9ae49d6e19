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
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Typed wrapper over RequestOptions: every override casts the base result back to GlideOptions so
 * chained calls keep this type.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    @CheckResult
    @NonNull
    public final GlideOptions circleCrop() {
        // Pairs the circle crop with DownsampleStrategy.c in one call; the crop transform is
        // always the one supplied here.
        return (GlideOptions) b(DownsampleStrategy.c, new CircleCrop());
    }

    @Override
    @NonNull
    public final GlideOptions D() {
        // Sets the field directly and returns this instance rather than a copy, unlike the
        // overrides below.
        w = true;
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions E() {
        return (GlideOptions) super.E();
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions F() {
        return (GlideOptions) super.F();
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions G() {
        return (GlideOptions) super.G();
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions c() {
        return (GlideOptions) super.c();
    }

    @Override
    @CheckResult
    public final GlideOptions clone() {
        // The cast holds only because the base clone keeps the runtime class of this object.
        return (GlideOptions) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions b(boolean value) {
        return (GlideOptions) super.b(value);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions b(@Nullable Drawable drawable) {
        return (GlideOptions) super.b(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions b() {
        return (GlideOptions) super.b();
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions a(@FloatRange(from = 0.0, to = 1.0) float multiplier) {
        return (GlideOptions) super.a(multiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions a(@NonNull DiskCacheStrategy strategy) {
        return (GlideOptions) super.a(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions a(@NonNull Priority priority) {
        return (GlideOptions) super.a(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions a(@Nullable Drawable drawable) {
        return (GlideOptions) super.a(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions a(boolean value) {
        return (GlideOptions) super.a(value);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions a(int width, int height) {
        return (GlideOptions) super.a(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions a(@NonNull Key key) {
        return (GlideOptions) super.a(key);
    }

    @Override
    @CheckResult
    @NonNull
    public final <T> GlideOptions a(@NonNull Option<T> option, @NonNull T value) {
        return (GlideOptions) super.a(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions a(@NonNull Class<?> resourceClass) {
        return (GlideOptions) super.a(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions a(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.a(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions a(@NonNull RequestOptions options) {
        return (GlideOptions) super.a(options);
    }

    @Override
    @NonNull
    public final GlideOptions a() {
        return (GlideOptions) super.a();
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideOptions a(@NonNull Transformation<Bitmap> transformation) {
        // Passes true as the second argument to the base two-argument a, so this one-argument form
        // always uses that setting.
        return (GlideOptions) a(transformation, true);
    }

}
