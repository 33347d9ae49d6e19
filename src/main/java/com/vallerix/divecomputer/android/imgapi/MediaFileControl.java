/*
 * Sets up on-device storage folders for a user's photos, videos, thumbnails and originals, names
 * new media files, writes bitmaps to them as JPEGs, and loads images through Glide, optionally
 * saving each loaded bitmap. The static directory fields and user identity are shared state.
 * initialize fills them from the current session and creates the folders, and each path getter
 * calls refreshUser, which fills them only if initialize has not yet run. File names come from the
 * build*FileName helpers and paths from getLocalMediaPath or getOriginMediaPath; the save methods
 * write to those paths.
 */
package com.vallerix.divecomputer.android.imgapi;

import app.session.SessionHolder;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.facebook.AccessToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaFileControl {

    /**
     * Folder for full-size local media, one per user email; stays empty until initialize or
     * refreshUser runs.
     */
    public static String picturesDir = "";
    public static String userDir = "";
    /**
     * Thumbnail and origin folders are shared by all users and do not include the email.
     */
    public static String thumbnailDir = "";
    public static String originDir = "";
    /**
     * Set by initialize or by the first refreshUser; once true, refreshUser no longer recomputes
     * anything.
     */
    public static boolean initialized = false;
    public static String userEmail = "Guest";
    /**
     * Its first five characters go into generated file names, so any uid used must have at least
     * five characters or substring throws.
     */
    public static String userUid = "OFFLINE_NOUID";

    /**
     * Glide listener that saves a successfully loaded bitmap, with its thumbnail, under a fresh
     * image name and hands that name to the subclass.
     */
    public abstract static class SaveInLocalListener implements RequestListener<Bitmap> {

        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            // Returns false, so Glide still delivers the bitmap to the target, for example the
            // ImageView.
            boolean result = onBitmapLoaded(resource, model);
            return result;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

            Log.d("MediaFileControl", "Error=" + e);
            // False lets Glide carry on with its normal failure handling for the target.
            return false;
        }

        public boolean onBitmapLoaded(Bitmap resource, Object model) {
            Log.d("TEST", "here1");
            String fileName = MediaFileControl.newImageFileName();
            MediaFileControl.saveBitmapWithThumbnail(fileName, resource);
            // The cast holds when the load model is a String path, as in loadImageWithSave; the
            // bare file name is passed, not the full path.
            this.onPathSaved(fileName, (String) model);
            this.onBitmapSaved(resource);
            return false;
        }

        /**
         * Optional hook, empty by default, called after onPathSaved.
         */
        public void onBitmapSaved(Bitmap resource) {

        }

        public abstract void onPathSaved(String path, String model);
    }


    /**
     * Recomputes the user identity from the session and builds and creates all four folders; call
     * it before the path getters so they use the logged-in user instead of the guest defaults.
     */
    public static void initialize(Context context_) {
        // Uses the application context so Glide's global settings are not tied to an activity; LOW
        // shrinks Glide's memory cache and bitmap pool.
        Context context = context_.getApplicationContext();
        Glide.get(context).setMemoryCategory(MemoryCategory.LOW);

        initialized = true;
        UserObject loggedInUser = SessionHolder.getCurrentUser();
        // Resets to the defaults first, so with no session user the previous user's values are not
        // kept.
        userEmail = "Guest";
        userUid = "OFFLINE_NOUID";
        if(loggedInUser != null) {
            userEmail = loggedInUser.getEmail();

            // A missing or empty email falls back to the user id of the SDK's current access
            // token; with no token it becomes null, which the check below turns into "Guest".
            if (userEmail == null || userEmail.equals("")) {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                userEmail = accessToken != null ? accessToken.getUserId() : null;
            }

            // The uid always comes from the session user, even when the email came from the token.
            userUid = loggedInUser.getUid();
        }

        if (userEmail == null) {
            userEmail = "Guest";
        }

        Log.d("loginEmail", "@@@@@@@@@@@@@@@@@@@@loginEmail=" + userEmail);
        picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Diveroid/" + userEmail;
        thumbnailDir = Environment.getExternalStorageDirectory() + "/Diveroid/.cookie/Thumbnail";
        originDir = Environment.getExternalStorageDirectory() + "/Diveroid/.cookie/Origin";
        userDir = Environment.getExternalStorageDirectory() + "/Diveroid/.User/" + userEmail;

        // A failed mkdirs is only logged; later writes into that folder then fail with
        // FileNotFoundException, which the save methods log.
        File folder = new File(picturesDir);
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                Log.d("MediaFileControl", "failed to create directory");
            }
        }
        File folder2 = new File(thumbnailDir);
        if (!folder2.exists()) {
            if (!folder2.mkdirs()) {
                Log.d("MediaFileControl", "failed to create directory");
            }
        }
        File folder3 = new File(originDir);
        if (!folder3.exists()) {
            if (!folder3.mkdirs()) {
                Log.d("MediaFileControl", "failed to create directory");
            }
        }
        File folder4 = new File(userDir);
        if (!folder4.exists()) {
            if (!folder4.mkdirs()) {
                Log.d("MediaFileControl", "failed to create directory");
            }
        }
    }

    public static String newVideoFileName() {
        return newVideoFileName(userUid);
    }

    /**
     * Fallback for callers that run before initialize: computes the same identity and paths once
     * but creates no folders. It does not reset email and uid first, and once initialized is true
     * it does nothing, so only initialize picks up a changed user.
     */
    public static void refreshUser() {

        if (!initialized) {

            initialized = true;
            UserObject loggedInUser = SessionHolder.getCurrentUser();
            if (loggedInUser != null) {
                userEmail = loggedInUser.getEmail();

                if (userEmail == null || userEmail.equals("")) {
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    userEmail = accessToken != null ? accessToken.getUserId() : null;
                }

                userUid = loggedInUser.getUid();
            }

            if (userEmail == null) {
                userEmail = "Guest";
            }

            Log.d("loginEmail", "@@@@@@@@@@@@@@@@@@@@loginEmail=" + userEmail);
            picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Diveroid/" + userEmail;
            thumbnailDir = Environment.getExternalStorageDirectory() + "/Diveroid/.cookie/Thumbnail/";
            originDir = Environment.getExternalStorageDirectory() + "/Diveroid/.cookie/Origin/";
            userDir = Environment.getExternalStorageDirectory() + "/Diveroid/.User/" + userEmail;

        }
    }

    public static String newCoverFileName(String packageName) {
        return buildCoverFileName(packageName,userUid);
    }

    /**
     * Produces "COVER_" plus the SHA-256 hex digest of package name, "_", the first five uid
     * characters and the current milliseconds, plus ".jpeg"; the digest is 64 hex characters, so
     * every name has the same length, and the timestamp makes calls in different milliseconds
     * differ.
     */
    public static String buildCoverFileName(String packageName, String uid) {

        StringBuilder curBuilder = new StringBuilder();
        curBuilder.append(packageName);
        curBuilder.append("_");
        curBuilder.append(uid.substring(0, 5));
        curBuilder.append(System.currentTimeMillis());

        String encriptedString = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(curBuilder.toString().getBytes());
            byte[] hash = digest.digest();

            StringBuffer hexString = new StringBuffer();
            // Adding 0x100 forces three hex digits and substring(1) keeps the last two, preserving
            // a leading zero: byte 10 gives 266, "10a", then "0a"; byte -1 gives 0x1ff, "1ff",
            // then "ff".
            for (int i = 0; i < hash.length; i++) {
                // two hex digits per byte
                String hex = Integer.toString((hash[i] & 0xff) + 0x100, 16).substring(1);
                hexString.append(hex);
            }
            encriptedString = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // If SHA-256 were unavailable, encriptedString stays null and append writes "null", giving
        // "COVER_null.jpeg".
        curBuilder = new StringBuilder();
        curBuilder.append("COVER_");
        curBuilder.append(encriptedString);
        curBuilder.append(".jpeg");

        return curBuilder.toString();

    }

    /**
     * Moves a per-user DCIM folder from the old name to the new one, merging file by file into the
     * new folder when it already exists.
     */
    public static void moveUserDirectory(String newPackageName, String oldPackageName) {
        File directoryOld = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Diveroid/" + oldPackageName);
        File directoryNew = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Diveroid/" + newPackageName);
        if (!newPackageName.equals(oldPackageName)) {
            if (directoryNew.exists()) {

                // listFiles returns null when the old folder is missing, so nothing is moved;
                // files that fail to rename are logged and stay behind, and the old folder is not
                // removed.
                File[] files = directoryOld.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        boolean r = files[i].renameTo(new File(directoryNew.getPath() + File.separator + files[i].getName()));
                        if (r == false) {
                            Log.d("MediaFileControl", "renameTo is failed at path=" + files[i].getPath());
                        }
                    }
                }

            } else {
                // Renames the whole folder at once; the result is not checked.
                directoryOld.renameTo(directoryNew);
            }
        }
    }

    public static String newImageFileName() {
        return buildImageFileName(userUid,System.currentTimeMillis());
    }

    public static String newVideoFileName(String uid) {
        return buildVideoFileName(uid,System.currentTimeMillis());
    }

    /**
     * Name is "VID_", the time as yyyyMMdd_HHmmss_SSS in the device's default time zone, "_", the
     * first five uid characters and ".mp4"; for uid "abcdef12" the suffix is "_abcde". A null uid
     * drops the suffix.
     */
    public static String buildVideoFileName(String uid,long timeStamp) {
        Date now = new Date();
        now.setTime(timeStamp);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ENGLISH);
        if (uid == null) {
            return "VID_" + formatter.format(now) + ".mp4";
        }
        return "VID_" + formatter.format(now) + "_" + uid.substring(0, 5) + ".mp4";
    }

    /**
     * Same stamp as video names but with "IMG_" and ".jpeg", and uid must be non-null; two calls
     * in the same millisecond with the same uid give the same name.
     */
    public static String buildImageFileName(String uid,long timeStamp) {
        Date now = new Date();
        now.setTime(timeStamp);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ENGLISH);
        return "IMG_" + formatter.format(now) + "_" + uid.substring(0, 5) + ".jpeg";
    }

    /**
     * Deletes the full-size file and its thumbnail if present; returns true whether or not
     * anything was deleted.
     */
    public static boolean deleteMedia(String name) {

        String path = getLocalMediaPath(name, false);
        Log.d("MediaFileControl", "delete::localPath=" + path);
        String thumb = getLocalMediaPath(name, true);
        Log.d("MediaFileControl", "delete::thumbPath=" + thumb);
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        File fileThumb = new File(thumb);
        if (fileThumb.exists()) {
            fileThumb.delete();
        }
        return true;
    }

    public static void deleteThumbOnExit(String name) {
        String thumb = getLocalMediaPath(name, true);

        File fileThumb = new File(thumb);
        // Only marks the thumbnail for deletion when the virtual machine exits normally; nothing
        // is removed now.
        fileThumb.deleteOnExit();
    }

    /**
     * Returns the full path for a media name, in the thumbnail folder or the per-user pictures
     * folder, creating that folder if needed; a null name returns null.
     */
    public static String getLocalMediaPath(String name, boolean thumbnail) {
        if (name == null) {
            return null;
        }
        refreshUser();
        if (thumbnail) {
            File folder2 = new File(thumbnailDir);
            if (!folder2.exists()) {
                if (!folder2.mkdirs()) {
                    Log.d("MediaFileControl", "failed to create directory");
                }
            }

            // Thumbnails are always JPEG, so ".mp4" becomes ".jpeg": "VID_x_abcde.mp4" maps to
            // thumbnailDir + "/VID_x_abcde.jpeg", while image names keep their own name.
            return thumbnailDir + '/' + name.replace(".mp4", ".jpeg");

        } else {

            File folder = new File(picturesDir);
            if (!folder.exists()) {
                if (!folder.mkdirs()) {
                    Log.d("MediaFileControl", "failed to create directory");
                }
            }

            return picturesDir + '/' + name;

        }


    }

    /**
     * Like getLocalMediaPath, but full-size files go to the shared origin folder; there is no null
     * check, so a null name throws in replace for thumbnails and gives a path ending in "/null"
     * otherwise.
     */
    public static String getOriginMediaPath(String name, boolean thumbnail) {

        refreshUser();
        if (thumbnail) {
            File folder2 = new File(thumbnailDir);
            if (!folder2.exists()) {
                if (!folder2.mkdirs()) {
                    Log.d("MediaFileControl", "failed to create directory");
                }
            }

            return thumbnailDir + '/' + name.replace(".mp4", ".jpeg");

        } else {

            File folder = new File(originDir);
            if (!folder.exists()) {
                if (!folder.mkdirs()) {
                    Log.d("MediaFileControl", "failed to create directory");
                }
            }

            return originDir + '/' + name;

        }


    }

    /**
     * Renames the thumbnail and full-size files whose names come from the second argument to the
     * names built from the first; each rename runs only when its source exists, and a failure is
     * only logged.
     */
    public static void moveMediaFiles(String oldPackageName, String newPackageName) {
        File oldFile = new File(getLocalMediaPath(newPackageName, true));
        File newFile = new File(getLocalMediaPath(oldPackageName, true));
        if (oldFile.exists()) {
            if (!oldFile.renameTo(newFile)) {
                Log.e("Error", "errorMove");
            }
        }

        File oldFileOriginal = new File(getLocalMediaPath(newPackageName, false));
        File newFileOriginal = new File(getLocalMediaPath(oldPackageName, false));
        if (oldFileOriginal.exists()) {
            if (!oldFileOriginal.renameTo(newFileOriginal)) {
                Log.e("Error", "errorMove");
            }
        }
    }

    /**
     * Writes a full-size JPEG to the local pictures path. The bitmap is not resized: a width above
     * 1920 lowers the JPEG quality in proportion, so 3840 wide gives scale 0.5 and quality 50,
     * 2560 gives 75, and 1920 or less keeps 100.
     */
    public static void saveScaledBitmap(String fileName, Bitmap bitmap) {
        String localImagePath = getLocalMediaPath(fileName, false);
        File file = new File(localImagePath);
        FileOutputStream fileOutputStream = null;

        try {
            try {
                fileOutputStream = new FileOutputStream(file);
                float compressScale=1;
                if(bitmap.getWidth()>1920){
                    compressScale=1920.0f/bitmap.getWidth();
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, (int)(100*compressScale), fileOutputStream);
                // Closing here flushes the data; the finally block closes again only to cover the
                // exception paths, and a second close of a FileOutputStream has no effect.
                fileOutputStream.close();
            } catch (FileNotFoundException e) {
                Log.d("MediaFileControl", "File not found: " + e.getMessage());
            } catch (IOException e) {
                Log.d("MediaFileControl", "Error accessing file: " + e.getMessage());
            }
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the bitmap twice under one name, full quality into the pictures folder and quality 16
     * into the thumbnail folder, after deleting any older files at both paths; the thumbnail keeps
     * the same pixel size.
     */
    public static void saveBitmapWithThumbnail(String fileName, Bitmap bitmap) {
        String localImagePath = getLocalMediaPath(fileName, false);
        String localThumbPath = getLocalMediaPath(fileName, true);
        File file = new File(localImagePath);
        File fileThumb = new File(localThumbPath);
        FileOutputStream fileOutputStream = null;

        Log.i("MediaFileControl", "getOutputMediaFile(MEDIA_TYPE_IAGE)=" + localImagePath);

        if (file.exists()) {
            file.delete();
        }
        if (fileThumb.exists()) {
            fileThumb.delete();
        }

        try {
            try {
                fileOutputStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.close();
                // If the full-size write throws, the thumbnail is not written.
                fileOutputStream = new FileOutputStream(fileThumb);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 16, fileOutputStream);
                fileOutputStream.close();
            } catch (FileNotFoundException e) {
                Log.d("MediaFileControl", "File not found: " + e.getMessage());
            } catch (IOException e) {
                Log.d("MediaFileControl", "Error accessing file: " + e.getMessage());
            }
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Writes a full-quality JPEG to the caller's exact path without creating folders; returns
     * false only for a null bitmap, since write errors are logged and still return true.
     */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }

        File file = new File(path);
        FileOutputStream fileOutputStream = null;

        Log.i("MediaFileControl", "getOutputMediaFile(MEDIA_TYPE_IAGE)=" + file);


        try {
            try {
                fileOutputStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.close();
            } catch (FileNotFoundException e) {
                Log.d("MediaFileControl", "File not found: " + e.getMessage());
            } catch (IOException e) {
                Log.d("MediaFileControl", "Error accessing file: " + e.getMessage());
            }
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Looks up the file path stored in the media DATA column for a content URI; loadInBackground
     * runs the query on the calling thread, so avoid the main thread.
     */
    public static String getRealPathFromUri(Uri contentUri, Context context) {

        String[] proj = {MediaStore.Images.Media.DATA};
        String result;

        CursorLoader cursorLoader = new CursorLoader(
                context,
                contentUri, proj, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();
        // No cursor or no rows gives null; a missing column makes getColumnIndexOrThrow throw, and
        // finally still closes the cursor.
        if (cursor == null) {
            return null;
        }

        try {
            int column_index =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (!cursor.moveToFirst()) {
                return null;
            }
            result = cursor.getString(column_index);
        } finally {
            cursor.close();
        }
        return result;

    }

    /**
     * Without a view, the load is submitted at 1920x1080; with a view, it is overridden to that
     * size.
     */
    public static void loadImageWithSave(ImageView imageView, Context context, String path, SaveInLocalListener saveInLocalListener) {

        if (imageView == null) {
            // With no view the listener is the only consumer of the bitmap; the future returned by
            // submit is not kept.
            GlideApp.with(context.getApplicationContext())
                    .asBitmap()
                    .load(path)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(saveInLocalListener).submit(1920, 1080)
            ;
        } else {
            // The saving listener still runs here, and since it returns false the view also shows
            // the bitmap.
            GlideApp.with(context.getApplicationContext())
                    .asBitmap()
                    .load(path)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(1920, 1080).listener(saveInLocalListener)
                    .into(imageView)
            ;
        }
    }
    /**
     * Same loading as loadImageWithSave, but at 1280x720 and with the caller's listener.
     */
    public static void loadImage(ImageView imageView, Context context,String path, RequestListener<Bitmap> listener) {

        if (imageView == null) {
            // Whether a view or target also gets the result depends on what the caller's listener
            // returns.
            GlideApp.with(context.getApplicationContext())
                    .asBitmap()
                    .load(path)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(listener).submit(1280, 720)
            ;
        } else {
            GlideApp.with(context.getApplicationContext())
                    .asBitmap()
                    .load(path)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(1280, 720).listener(listener)
                    .into(imageView)
            ;
        }
    }

}
