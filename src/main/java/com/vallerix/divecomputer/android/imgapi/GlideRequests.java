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

/**
 * Request manager whose loads return GlideRequest and whose default options are always stored as
 * GlideOptions.
 */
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
    public GlideRequest<Bitmap> d() {
        return (GlideRequest<Bitmap>) super.d();
    }


    @CheckResult
    @NonNull
    @Override
    public GlideRequest<Drawable> e() {
        return (GlideRequest<Drawable>) super.e();
    }

    @Override
    public void a(@NonNull RequestOptions requestOptions) {
        // GlideRequest.overrideSize and the similar methods check for GlideOptions, so stored
        // defaults are kept in that type.
        if (requestOptions instanceof GlideOptions) {
            super.a(requestOptions);
        } else {
            // Wrap any plain RequestOptions into GlideOptions.
            super.a(new GlideOptions().a(requestOptions));
        }
    }

    @Override
    @NonNull
    @CheckResult
    public <ResourceType> GlideRequest<ResourceType> a(@NonNull Class<ResourceType> resourceClass) {
        // Every typed load goes through here, which is why d() and e() can cast their results to
        // GlideRequest.
        return new GlideRequest<>(d, this, resourceClass, e);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadDrawable(@Nullable Drawable drawable) {
        // The cast is needed because a(Object) on the base builder is typed as the base class.
        return (GlideRequest<Drawable>) e().a(drawable);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> load(@Nullable String string) {
        return (GlideRequest<Drawable>) e().a(string);
    }
}
