/*
 * A RequestManager subclass that hands out GlideRequest builders in place of plain
 * RequestBuilders, so loads started from it keep the GlideRequest type. as() is where each builder
 * is created, and asBitmap, asDrawable and the load methods reach it through the base class.
 * Default options stored on this manager are kept as GlideOptions.
 */
package com.vallerix.divecomputer.android.imgapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequests extends RequestManager {

    /**
     * @see RequestManager#RequestManager(Glide, Lifecycle, RequestManagerTreeNode, Context)
     */
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Bitmap> asBitmap() {
        // The base asBitmap builds through as() and then applies Bitmap decode options, and
        // GlideRequest.apply returns this, so the object returned is the GlideRequest made there.
        return (GlideRequest<Bitmap>) super.asBitmap();
    }


    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
        if (requestOptions instanceof GlideOptions) {
            // A GlideOptions passes as it is; the base keeps an auto-cloning copy of it as the
            // defaults for later requests.
            super.setRequestOptions(requestOptions);
        } else {
            // Wrap any plain RequestOptions into GlideOptions.
            super.setRequestOptions(new GlideOptions().apply(requestOptions));
        }
    }

    @Override
    @NonNull
    @CheckResult
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Every typed load goes through here, which is why asBitmap() and asDrawable() can cast
        // their results to GlideRequest.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadDrawable(@Nullable Drawable drawable) {
        // asDrawable() already gives a GlideRequest, whose load(Drawable) keeps that type.
        return asDrawable().load(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable String string) {
        // String models are loaded as Drawables.
        return asDrawable().load(string);
    }
}
