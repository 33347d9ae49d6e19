// Stands in for com.google.firebase.storage.UploadTask (firebase-storage, not served here): copies
// the given file into the reference's place in the bucket folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    public class TaskSnapshot {
        TaskSnapshot() {
        }
    }

    /**
     * The whole copy runs in this constructor on the caller's thread before putFile returns,
     * unlike the library, which uploads in the background.
     */
    UploadTask(StorageReference reference, Uri uri) {
        File target = reference.getFile();
        File partial = new File(target.getPath() + ".upload");
        try {
            target.getParentFile().mkdirs();
            InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                    : FirebaseApp.getInstance().getApplicationContext().getContentResolver().openInputStream(uri);
            try (OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            } finally {
                in.close();
            }
            if (!partial.renameTo(target)) throw new IOException("could not store " + reference.getPath());
        } catch (IOException e) {
            partial.delete();
            finish(null, e);
            return;
        }
        finish(new TaskSnapshot(), null);
    }
}
