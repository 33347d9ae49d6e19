// Stands in for com.google.firebase.storage.StorageTask (firebase-storage, not served here): a
// transfer whose listeners are called on the main thread when it ends, progress listeners first.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

public abstract class StorageTask<ResultT> {
    private final TaskCompletionSource<ResultT> completion = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super ResultT>> progressListeners = new ArrayList<>();

    /** Reports the end of the transfer from the main thread, after the caller added its listeners. */
    void finish(final ResultT snapshot, final Exception error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    completion.setException(error);
                    return;
                }
                // Progress listeners run once, only on success, right before success listeners;
                // Firebase calls them repeatedly while bytes are sent.
                for (OnProgressListener<? super ResultT> listener : progressListeners) {
                    listener.onProgress(snapshot);
                }
                completion.setResult(snapshot);
            }
        });
    }

    @NonNull
    public StorageTask<ResultT> addOnSuccessListener(@NonNull OnSuccessListener<? super ResultT> listener) {
        completion.getTask().addOnSuccessListener(listener);
        return this;
    }

    @NonNull
    public StorageTask<ResultT> addOnFailureListener(@NonNull OnFailureListener listener) {
        completion.getTask().addOnFailureListener(listener);
        return this;
    }

    @NonNull
    public StorageTask<ResultT> addOnProgressListener(@NonNull OnProgressListener<? super ResultT> listener) {
        progressListeners.add(listener);
        return this;
    }

    /** A local copy is never paused, so a paused listener is never called. */
    @NonNull
    public StorageTask<ResultT> addOnPausedListener(@NonNull OnPausedListener<? super ResultT> listener) {
        return this;
    }
}
