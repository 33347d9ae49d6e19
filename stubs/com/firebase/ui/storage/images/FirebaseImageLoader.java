// Stands in for com.firebase.ui.storage.images.FirebaseImageLoader (FirebaseUI storage, not served
// here): a Glide ModelLoader that reads a StorageReference's stored file as an InputStream.
package com.firebase.ui.storage.images;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class FirebaseImageLoader implements ModelLoader<StorageReference, InputStream> {

    public static class Factory implements ModelLoaderFactory<StorageReference, InputStream> {
        @NonNull
        @Override
        public ModelLoader<StorageReference, InputStream> build(@NonNull MultiModelLoaderFactory factory) {
            return new FirebaseImageLoader();
        }

        @Override
        public void teardown() {
        }
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull StorageReference reference, int width, int height, @NonNull Options options) {
        return new LoadData<>(new ObjectKey(reference.getPath()), new FirebaseStorageFetcher(reference));
    }

    @Override
    public boolean handles(@NonNull StorageReference reference) {
        return true;
    }

    private static class FirebaseStorageFetcher implements DataFetcher<InputStream> {
        private final StorageReference reference;

        FirebaseStorageFetcher(StorageReference reference) {
            this.reference = reference;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            // the local stand-in answers at once, so the task is already complete here
            Task<byte[]> bytes = reference.getBytes(Long.MAX_VALUE);
            // A task that is still running would report isSuccessful() false and getException()
            // null, so the load would fail with no cause. The library's fetcher waits on its
            // stream task through listeners instead.
            if (bytes.isSuccessful()) {
                callback.onDataReady(new ByteArrayInputStream(bytes.getResult()));
            } else {
                callback.onLoadFailed(bytes.getException());
            }
        }

        @Override
        public void cleanup() {
        }

        /**
         * Nothing is cancelled here. The library's fetcher cancels its stream task if it is still
         * in progress.
         */
        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }
}
