// Stands in for com.google.firebase.storage.StorageReference (firebase-storage, not served here):
// a path in the bucket folder of FirebaseStorage. putFile copies the file there; getDownloadUrl
// answers a file:// URI for a stored file and fails for a missing one, as the real one does.
package com.google.firebase.storage;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    @NonNull
    public StorageReference child(@NonNull String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) continue;
            if (joined.length() > 0) joined.append('/');
            joined.append(segment);
        }
        return new StorageReference(storage, joined.toString());
    }

    @NonNull
    public String getPath() {
        return "/" + path;
    }

    File getFile() {
        return new File(storage.root, path);
    }

    @NonNull
    public UploadTask putFile(@NonNull Uri uri) {
        return new UploadTask(this, uri);
    }

    /**
     * Tasks here are already complete when returned, while the SDK's tasks complete later.
     */
    @NonNull
    public Task<Uri> getDownloadUrl() {
        File file = getFile();
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + getPath()));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    @NonNull
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        File file = getFile();
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + getPath()));
        }
        if (file.length() > maxDownloadSizeBytes) {
            return Tasks.forException(new IOException("the maximum allowed buffer size was exceeded"));
        }
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(bytes);
    }
}
