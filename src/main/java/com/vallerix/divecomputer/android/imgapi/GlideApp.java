/*
 * Returns Glide's request manager for a context, cast to GlideRequests, as a static entry point
 * for image loads.
 */
package com.vallerix.divecomputer.android.imgapi;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

public final class GlideApp {

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
