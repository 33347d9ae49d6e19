/*
 * Hands out Firebase Storage references for media files. initStorage sets up the shared storage
 * client and root reference on its first call. It sets up the signed-in user's image folder on the
 * first call that finds a user. getMediaReference runs initStorage, then builds the file's path
 * under an album folder or under the user's own folder.
 */
package app.cache;

import app.cloud.FirebaseHelper;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class MediaStorage {

    public static MediaStorage instance;

    public static MediaStorage getInstance() {
        if (instance == null) {
            instance = new MediaStorage();
        }
        return instance;
    }

    public MediaStorage() {

    }


    public static FirebaseStorage storage;
    public static StorageReference rootRef;
    public static StorageReference userRef;
    public final void initStorage() {
        if (storage == null) {
            storage = FirebaseStorage.getInstance();
            storage.setMaxUploadRetryTimeMillis(5000L);
            rootRef = storage.getReference("DIVEROID");
        }
        if (userRef == null) {
            FirebaseUser user = FirebaseHelper.getInstance().getCurrentUser();
            // With no signed-in user, userRef stays null until a later call finds one.
            if (user == null) return;
            userRef = rootRef.child("images/" + user.getUid());
            rootRef.child("videos/" + user.getUid());
        }
    }

    public StorageReference getMediaReference(String albumID, String fileName, boolean thumb) {
        if (fileName == null || fileName.trim().equals("")) {
            return null;
        }

        initStorage();

        if (thumb) fileName = "thumb_" + fileName;

        // Video names map to their JPEG still: thumb=true with "clip.mp4" gives "thumb_clip.jpeg",
        // under userRef when albumID is null and under images/<albumID> otherwise.
        if (albumID == null) return userRef.child(fileName.replace(".mp4", ".jpeg"));
        else return rootRef.child("images/" + albumID).child(fileName.replace(".mp4", ".jpeg"));
    }


}
