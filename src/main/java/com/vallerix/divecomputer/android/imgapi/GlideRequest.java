package com.vallerix.divecomputer.android.imgapi;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * Typed request builder; each override returns this builder cast to GlideRequest so chaining keeps
 * the subclass type.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * @see RequestBuilder#RequestBuilder(Glide, RequestManager, Class, Context)
     */
    public GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> setListener(@Nullable RequestListener<TranscodeType> listener) {
        // Clears l before adding the listener through a, so the given listener replaces any
        // earlier ones rather than joining them.
        l = null;
        return (GlideRequest) a(listener);
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> overrideSize(int width, int height) {
        // If the current options are already GlideOptions they are changed in place; otherwise the
        // existing options in i are copied into a new GlideOptions first, so earlier settings
        // survive the size change.
        if (a() instanceof GlideOptions) {
            i = ((GlideOptions) a()).a(width, height);
        } else {
            i = new GlideOptions().a(i).a(width, height);
        }
        return this;
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> dontTransition() {
        if (a() instanceof GlideOptions) {
            i = ((GlideOptions) a()).b();
        } else {
            // Same wrap-or-reuse step as overrideSize, so dontTransition never drops options set
            // before it.
            i = new GlideOptions().a(i).b();
        }
        return this;
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        if (a() instanceof GlideOptions) {
            i = ((GlideOptions) a()).a(strategy);
        } else {
            i = new GlideOptions().a(i).a(strategy);
        }
        return this;
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        if (a() instanceof GlideOptions) {
            i = ((GlideOptions) a()).a(skipMemoryCache);
        } else {
            i = new GlideOptions().a(i).a(skipMemoryCache);
        }
        return this;
    }

    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // Both ends are allowed, so 0 and 1 pass; anything outside throws before o is written.
        if (sizeMultiplier < (float) 0 || sizeMultiplier > (float) 1)
            throw new IllegalArgumentException("sizeMultiplier must be between 0 and 1");
        else {
            o = sizeMultiplier;
            return this;
        }
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequest<TranscodeType> a(@Nullable Object model) {
        super.a(model);
        return (GlideRequest<TranscodeType>) this;
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequest<TranscodeType> a(@Nullable String model) {
        // Stores the string model and sets q directly instead of calling super, so this path skips
        // any extra work the base a(String) might do.
        k = model;
        q = true;
        return this;
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequest<TranscodeType> a(@NonNull RequestOptions requestOptions) {
        super.a(requestOptions);
        return (GlideRequest<TranscodeType>) this;
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequest<TranscodeType> a(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        super.a(transitionOptions);
        return (GlideRequest<TranscodeType>) this;
    }

    @CheckResult
    @Override
    @NonNull
    public GlideRequest<TranscodeType> a(@Nullable RequestListener<TranscodeType> requestListener) {
        super.a(requestListener);
        return (GlideRequest<TranscodeType>) this;
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<TranscodeType> a(@Nullable Drawable placeholderDrawable) {
        return (GlideRequest<TranscodeType>) super.a(placeholderDrawable);
    }

}
