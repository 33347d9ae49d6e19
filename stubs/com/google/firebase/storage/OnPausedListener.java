// Stands in for com.google.firebase.storage.OnPausedListener (firebase-storage, not served here).
package com.google.firebase.storage;

public interface OnPausedListener<ProgressT> {
    void onPaused(ProgressT snapshot);
}
