// Stands in for com.google.firebase.storage.FirebaseStorage (firebase-storage, not served here):
// the bucket is the folder firebase-storage under the app's files dir; a reference's path is a
// file path below it. There is one instance per FirebaseApp (a new Application, as in a new
// Robolectric test, gets a new one).
package com.google.firebase.storage;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private final FirebaseApp app;
    final File root;
    private long maxUploadRetryTimeMillis = 600000L;

    private FirebaseStorage(FirebaseApp app) {
        this.app = app;
        this.root = new File(app.getApplicationContext().getFilesDir(), "firebase-storage");
    }

    @NonNull
    public static synchronized FirebaseStorage getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) instance = new FirebaseStorage(app);
        return instance;
    }

    public void setMaxUploadRetryTimeMillis(long maxTransferRetryMillis) {
        // Stored only. Nothing here retries, unlike the SDK's uploads.
        maxUploadRetryTimeMillis = maxTransferRetryMillis;
    }

    @NonNull
    public StorageReference getReference(@NonNull String location) {
        return new StorageReference(this, "").child(location);
    }
}
