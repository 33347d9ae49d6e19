/*
 * Loads images into ImageViews through Glide and tracks, per image key, whether a copy exists in
 * cloud storage. A DataHandler carries the options for one request and is also its Glide listener,
 * so load() passes the same object in as both the settings and the callback. load() tries, in
 * order, a local file, a remembered failure and then a cloud storage reference, falling back to
 * fixed drawables. On loadMode 3 it also checks the cloud copy on a small worker pool, updating a
 * status icon and queueing sync entries. All outcome sets, counters and drawables are static and
 * shared by every call, so init must run before any DataHandler is built or load is called.
 */
package com.vallerix.divecomputer.android.imgapi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.session.SessionHolder;

import app.crash.NdkFilterLoadError;
import app.crash.NdkOpenCvLoadError;
import app.cache.MediaStorage;
import app.cache.SyncDatabase;
import app.login.LoginTask;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.vallerix.divecomputer.DiveroidApplication;
import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.SharedPreferenceHelper;
import com.vallerix.divecomputer.android.main.logbooks.customviews.WidFixImgItemView;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

public class MediaLoader {
    /**
     * Overwritten by load with the application context; setPlaceholders and the worker's
     * SyncDatabase calls read it.
     */
    public static Context context;
    public static Context applicationContext;

    /**
     * Holds the image key for failed full-size loads or checks and "thumb_" plus the key for
     * thumbnails, e.g. "thumb_abc"; load skips the network for any key found here.
     */
    public static final Set<String> failedKeys = new HashSet<>();
    /**
     * Keys whose cloud download URL resolved; failure callbacks and load read it to decide whether
     * a thumbnail sync entry is needed.
     */
    public static final Set<String> succeededKeys = new HashSet<>();
    /**
     * A key is added to urlCheckedKeys the first time it is counted and to loadFinishedKeys the
     * second time; the two counters count those additions and are only logged.
     */
    public static final Set<String> loadFinishedKeys = new HashSet<>();
    public static final Set<String> urlCheckedKeys = new HashSet<>();
    public static int urlCheckCount;
    public static int imgLoadFinishCount;

    /**
     * Created lazily by load with 2 core threads, 4 maximum and an unbounded queue; with an
     * unbounded LinkedBlockingQueue the pool never grows past the 2 core threads, so at most two
     * cloud checks run at once.
     */
    public static ThreadPoolExecutor loaderExecutor;
    /**
     * Set once by init and shared by every DataHandler as placeholder, fallback and status-icon
     * drawables.
     */
    public static Drawable clearDrawable;
    public static Drawable cloudDoneDrawable;
    public static Drawable cloudQueueDrawable;
    public static Drawable defaultSmallDrawable;
    public static Drawable defaultProfileDrawable;
    public static Drawable transparentDrawable;
    public static Drawable loadingDrawable;
    public static Drawable loadingSmallDrawable;
    public static Drawable coverDefaultDrawable;

    /**
     * Per-request settings plus the Glide listener for bitmap requests; callers may override
     * onLoadDone and onBitmapLoaded to react to results.
     */
    public static class DataHandler implements RequestListener<Bitmap> {

        public String ownerUid = null;
        public String storagePath = null;
        public String imageKey = null;
        /**
         * Only the value 3 is tested: it enables saving every network result and the cloud check
         * in load; any other value saves only thumbnails and clears the status icon.
         */
        public int loadMode = 3;
        public boolean centerCrop = true;
        public boolean thumbnail = false;
        public boolean noFade = false;
        public boolean ownedByMe = false;
        public boolean useTransition = true;
        public boolean applyFilter = true;

        public Drawable loadingPlaceholder;
        public Drawable placeholder;
        public Drawable fallback;
        public boolean bitmapMode;
        /**
         * Set by load before the request is built; true skips saving and key bookkeeping in the
         * listener and uses the caller's width and height instead of fixed sizes.
         */
        public boolean fromCache;
        public long timestamp;
        /**
         * Recorded as a media entry in SyncDatabase only when both ends are nonzero.
         */
        public long startPosition;
        public long endPosition;
        public int rotationDegrees;
        public boolean circleCrop;
        public int width;
        public int height;

        /**
         * Static switch shared by all handlers; init sets it from a preference and the OpenCV
         * callback, and onResourceReady filters only while it is true.
         */
        public static boolean autoFiltering;


        //region Constructors
        public DataHandler(String imageKey, boolean thumbnail, int loadMode) {
            // A null owner makes every owner-gated setter below apply unconditionally.
            this(null, imageKey, thumbnail, loadMode, false);
        }
        public DataHandler(String ownerUid, String imageKey, boolean thumbnail) {
            this(ownerUid, imageKey, thumbnail, 3, false);
        }
        /**
         * Copies the static drawables at construction time, so if init has not run yet the
         * placeholder, fallback and loading drawable stay null for this handler.
         */
        public DataHandler(String ownerUid, String imageKey, boolean thumbnail, int loadMode, boolean noFade) {
            this.ownerUid = ownerUid;
            this.imageKey = imageKey;
            this.thumbnail = thumbnail;
            this.loadMode = loadMode;
            bitmapMode = false;
            this.noFade = noFade;

            rotationDegrees = 0;
            width = 0;
            height = 0;
            placeholder = coverDefaultDrawable;
            fallback = transparentDrawable;
            loadingPlaceholder = loadingDrawable;
            centerCrop = true;
            endPosition = 0;
            startPosition = 0;
            timestamp = 0;
            storagePath = null;
            ownedByMe = false;
            useTransition = true;
            circleCrop = false;
            applyFilter = true;
        }
        //endregion

        //region LoadMethods
        public DataHandler markOwnedByMe() {
            // When ownerUid is null the current user is never queried; otherwise SessionHolder
            // must have a current user, or the call fails.
            if (ownerUid == null || ownerUid.equals(SessionHolder.getCurrentUser().getUid())) {
                this.ownedByMe = true;
            }
            return this;
        }
        public DataHandler setBitmapMode(boolean mode) {
            bitmapMode = mode;
            return this;
        }
        public DataHandler setStoragePath(String storagePath) {
            // Only kept for images owned by the current user; the worker later uses it as the
            // album entry path when no range or timestamp applies.
            if (ownerUid == null || ownerUid.equals(SessionHolder.getCurrentUser().getUid()))
                this.storagePath = storagePath;
            return this;
        }
        /**
         * Owner-gated like setStoragePath; both ends must be nonzero for either SyncDatabase media
         * entry to be written.
         */
        public DataHandler setRange(long start, long end) {
            if (ownerUid == null || ownerUid.equals(SessionHolder.getCurrentUser().getUid())) {
                this.startPosition = start;
                this.endPosition = end;
            }
            return this;
        }
        /**
         * Honoured only when load finds a local file; a width of 0 means no size override at all.
         */
        public DataHandler setSize(int width, int height) {
            this.width = width; this.height = height;
            return this;
        }
        public DataHandler setApplyFilter(boolean apply) {
            applyFilter = apply;
            return this;
        }
        public DataHandler setUseTransition(boolean use) {
            useTransition = use;
            return this;
        }

        /**
         * Owner-gated; used for a trip entry when the cloud check fails and no full range is set.
         */
        public DataHandler setTimestamp(long timestamp) {
            if (ownerUid == null || ownerUid.equals(SessionHolder.getCurrentUser().getUid()))
                this.timestamp = timestamp;
            return this;
        }
        public DataHandler setPlaceholder(int drawable_id) {
            return setPlaceholders(drawable_id, drawable_id);
        }
        /**
         * A resource id of 0 keeps the current drawable; default_profile reuses the cached
         * drawable from init, and other ids are loaded through the static context, which must
         * already be set.
         */
        public DataHandler setPlaceholders(int placeHolderDrawable, int fallbackDrawable) {
            if (placeHolderDrawable != 0) {
                if (placeHolderDrawable == R.drawable.default_profile)
                    placeholder = defaultProfileDrawable;
                else
                    placeholder = context.getDrawable(placeHolderDrawable);
            }
            if (fallbackDrawable != 0) {
                if (fallbackDrawable == R.drawable.default_profile)
                    fallback = defaultProfileDrawable;
                else
                    fallback = context.getDrawable(fallbackDrawable);
            }
            return this;
        }

        /**
         * Swaps in the small variants cached by init, for small views.
         */
        public DataHandler useDefaultPlaceholders() {
            placeholder = defaultSmallDrawable;
            fallback = clearDrawable;
            loadingPlaceholder = loadingSmallDrawable;
            return this;
        }

        /**
         * A missing orientation tag yields -1, which maps to 0 degrees; an IOException is printed
         * and leaves rotationDegrees unchanged.
         */
        public DataHandler readOrientation(String path) {
            try {
                ExifInterface exifInterface = new ExifInterface(path);
                rotationDegrees = exifToDegrees(exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1));
            } catch (IOException e) { e.printStackTrace(); }
            return this;
        }
        /**
         * Takes a boxed Boolean, so passing null throws on unboxing.
         */
        public DataHandler setCenterCrop(Boolean centerCrop) {
            this.centerCrop = centerCrop;
            return this;
        }
        //endregion

        public <T> GlideRequest<T> buildRequest (T targetType, @NonNull Context context, Object object, DataHandler listener) {
            if (targetType == Bitmap.class) {
                GlideRequest<Bitmap> request = GlideApp.with(context).asBitmap()
                        .load(object)
                        .apply(buildRequestOptions(context));
                if (listener != null) {
                    request = request.listener(listener);
                }
                if (useTransition) {
                    request = request.transition(BitmapTransitionOptions.withCrossFade());
                }
                // Full-size requests without noFade first show a copy decoded at 30 percent of the
                // target size while the full image loads.
                if (!thumbnail && !noFade) {
                    request = request.thumbnail(0.30f);
                }
                return (GlideRequest<T>) request;
            }
            else if (targetType == Drawable.class) {
                GlideRequest<Drawable> request = GlideApp.with(context).asDrawable()
                        .load(object)
                        .apply(buildRequestOptions(context));
                if (useTransition) {
                    request = request.transition(DrawableTransitionOptions.withCrossFade());
                }
                return (GlideRequest<T>) request;

            }
            return null;
        }

        /**
         * circleCrop takes precedence over centerCrop. Full-size images are cached on disk and
         * skip the memory cache. Sizes come from the caller only for local files with a nonzero
         * width; otherwise thumbnails are requested at 640×360 and full images at 1920×1080. For
         * example, a network thumbnail with setSize(300, 300) still uses 640×360, because
         * fromCache is false.
         */
        public RequestOptions buildRequestOptions(Context context) {
            GlideOptions options = new GlideOptions()
                    .placeholder(loadingPlaceholder)
                    .error(fallback);
            if (circleCrop) {
                options = options.circleCrop();
            }
            else if (centerCrop){
                options = options.centerCrop();
            }
            if (!thumbnail) {
                options = options.diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true);
            }
            if (fromCache) {
                if (width != 0) {
                    options = options.override(width, height);

                }
            } else {
                if (thumbnail) {
                    options = options.override(640, 360);
                }
                else {
                    options = options.override(1920, 1080);
                }
            }
            // Rotation is applied after cropping, taking its angle from readOrientation.
            if (rotationDegrees != 0) {
                options = options.transform(new RotateTransformation(rotationDegrees));
            }
            return options;
        }

        @Override
        public boolean onLoadFailed (@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            // Only network loads are recorded. If the full image is known to exist in the cloud
            // but its thumbnail failed, a thumbnail media entry is queued with the current range,
            // even when that range is zero.
            if (!fromCache) {
                if (thumbnail && succeededKeys.contains(imageKey)) {

                    SyncDatabase.getInstance(null).addMediaEntry("thumb_" + imageKey, startPosition, endPosition);
                }
                if (!failedKeys.contains(thumbnail ? "thumb_" + imageKey : imageKey)) {
                    failedKeys.add(thumbnail ? "thumb_" + imageKey : imageKey);
                }
            }
            onLoadDone();
            // Returning false lets Glide show the error drawable, which is the fallback.
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

            // Network results are written to the local media path so the next load for this key
            // finds the file and takes the fromCache branch. Mode 3 saves both sizes, while other
            // modes save only thumbnails.
            if (!fromCache) {
                if (loadMode == 3) {
                    MediaFileControl.saveBitmap(MediaFileControl.getLocalMediaPath(imageKey, thumbnail), resource);
                    // Same two-step counting as the worker in load: the first sighting of a key
                    // marks it URL-checked and the second marks it finished, and after that
                    // nothing more is counted.
                    if (!urlCheckedKeys.contains(imageKey) || !loadFinishedKeys.contains(imageKey)) {
                        if (urlCheckedKeys.contains(imageKey)) {
                            loadFinishedKeys.add(imageKey);
                            imgLoadFinishCount++;
                        } else {
                            urlCheckedKeys.add(imageKey);
                            urlCheckCount++;
                        }
                        Log.d("TESTING", "imgloadfinish=" + imgLoadFinishCount + " urlcheck=" + urlCheckCount);
                    }
                } else if (thumbnail) {

                    MediaFileControl.saveBitmap(MediaFileControl.getLocalMediaPath(imageKey, thumbnail), resource);
                }
            }
            //region wid fix
            ImageViewTarget target1 = (ImageViewTarget) target;
            // The cast assumes every bitmap request was built into an ImageView target, which is
            // how load uses it.
            if (target1.getView() != null && target1.getView() instanceof WidFixImgItemView) {
                ((WidFixImgItemView) target1.getView()).setRatioFromBitmap(resource);
            }
            //endregion

            if (applyFilter && autoFiltering) {
                // Glide has already shown the unfiltered bitmap, because this method returns
                // false; a successful filter then replaces it on the view and triggers
                // onBitmapLoaded. A failed filter recycles any bitmap it returned, and in that
                // case onBitmapLoaded is never called.
                new ImageFilter(resource, new ImageFilter.Callback() {
                    @Override
                    public void onFiltered(boolean success, Bitmap bitmap) {
                        if (success && bitmap != null && !bitmap.isRecycled()) {
                            ((ImageView) target1.getView()).setImageBitmap(bitmap);
                            onBitmapLoaded(bitmap);
                        } else if (bitmap != null && !bitmap.isRecycled()){
                            bitmap.recycle();
                        }
                    }
                }).execute();
            }
            else {
                onBitmapLoaded(resource);
            }
            return false;
        }

        /**
         * No-op hooks for subclasses. onLoadDone runs after a failed bitmap load or a remembered
         * failure, but not after a success.
         */
        public void onLoadDone() {}
        public void onBitmapLoaded(Bitmap resource) {}

    }

    /**
     * Only the three pure rotations map to degrees, for example ORIENTATION_ROTATE_270 gives 270;
     * mirrored orientations, undefined and -1 all give 0.
     */
    public static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }
        return 0;
    }

    /**
     * The context parameter is stored and then replaced by the application context, but it is
     * still used for the network checks. stateView may be null, in which case only the icon
     * updates are skipped.
     */
    public static void load(Context context, ImageView coverView, ImageView stateView, DataHandler dataHandler){
        MediaLoader.context = context;
        MediaLoader.context = DiveroidApplication.Companion.getAppContext();

        // A null key shows the fallback and returns before the status icon or any hook is touched.
        if (dataHandler.imageKey == null) {
            GlideApp.with(DiveroidApplication.Companion.getAppContext()).load(dataHandler.fallback).into(coverView);
            return;
        }
        //region widfix
        if (coverView instanceof WidFixImgItemView){
            ((WidFixImgItemView) coverView).setRatioFromBitmap(null);
        }//endregion

        // Loads the local thumbnail path without checking that it exists; fromCache keeps whatever
        // value it had, false for a new handler.
        if (dataHandler.bitmapMode) {
            dataHandler.buildRequest(Bitmap.class, DiveroidApplication.Companion.getAppContext(), MediaFileControl.getLocalMediaPath(dataHandler.imageKey, true), dataHandler).into(coverView);
        }
        else {
            // An empty key shows the placeholder, but the loadMode 3 bookkeeping below still runs
            // for it.
            if (dataHandler.imageKey.equals("")) {
                GlideApp.with(DiveroidApplication.Companion.getAppContext()).load(dataHandler.placeholder).into(coverView);
            }
            else {
                String path = MediaFileControl.getLocalMediaPath(dataHandler.imageKey, dataHandler.thumbnail);
                Log.d("MediaLoader", "Path = " + path);
                File file = new File(path);
                // When the processed local file is missing, a downloaded original at the origin
                // path is used instead.
                if (!file.exists()) {
                    // check downloaded original img
                    file = new File(MediaFileControl.getOriginMediaPath(dataHandler.imageKey, dataHandler.thumbnail));
                }
                // fromCache makes the listener skip saving and key bookkeeping and honours the
                // caller's size. The request loads whichever file was
                // found above.
                if (file.exists()) {
                    dataHandler.fromCache = true;
                    dataHandler.buildRequest(Bitmap.class, DiveroidApplication.Companion.getAppContext(), file.getPath(), dataHandler).into(coverView);
                }
                else if (failedKeys.contains(dataHandler.thumbnail ? "thumb_" + dataHandler.imageKey : dataHandler.imageKey)){
                    dataHandler.fromCache = true;
                    GlideApp.with(DiveroidApplication.Companion.getAppContext()).load(dataHandler.fallback).into(coverView);
                    dataHandler.onLoadDone();
                }
                else {
                    dataHandler.fromCache = false;
                    // When offline the fallback is shown and no failure is recorded, so a later
                    // call retries the network.
                    if (isNetworkAvailable(context)) {
                        dataHandler.buildRequest(Bitmap.class, DiveroidApplication.Companion.getAppContext(),
                                MediaStorage.getInstance().getMediaReference(dataHandler.ownerUid, dataHandler.imageKey, dataHandler.thumbnail), dataHandler).into(coverView);
                    }
                    else {
                        GlideApp.with(DiveroidApplication.Companion.getAppContext()).load(dataHandler.fallback).into(coverView);
                    }
                }
            }

            if (dataHandler.loadMode == 3) {
                // Covers a thumbnail that failed earlier while its full image is known to exist:
                // the thumbnail media entry is queued, but only when a nonzero range is set.
                if (dataHandler.thumbnail && succeededKeys.contains(dataHandler.imageKey) && failedKeys.contains("thumb_" + dataHandler.imageKey) && dataHandler.startPosition != 0 && dataHandler.endPosition != 0) {
                    SyncDatabase.getInstance(null).addMediaEntry("thumb_" + dataHandler.imageKey, dataHandler.startPosition, dataHandler.endPosition);
                }
                // The cloud check runs only when neither outcome is known yet. It always checks
                // the full-size reference, even for thumbnail requests.
                if (!succeededKeys.contains(dataHandler.imageKey) && !failedKeys.contains(dataHandler.thumbnail ? "thumb_" + dataHandler.imageKey : dataHandler.imageKey)) {
                    if (isNetworkAvailable(context)) {
                        // A weak reference so queued tasks do not keep a discarded view alive.
                        final WeakReference<ImageView> stateViewWeakReference = new WeakReference<>(stateView);
                        StorageReference reference = MediaStorage.getInstance().getMediaReference(dataHandler.ownerUid, dataHandler.imageKey, false);
                        if (reference != null) {
                            if (loaderExecutor == null) {
                                loaderExecutor = new ThreadPoolExecutor(2, 4, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
                            }
                            if (stateViewWeakReference.get() != null) {
                                // The tag ties the icon view to this handler. The completion
                                // callback changes the icon only while the tag still equals this
                                // handler, so a view reused for another image keeps its own icon.
                                // The icon stays transparent until the result arrives.
                                stateViewWeakReference.get().setTag(dataHandler);
                                stateViewWeakReference.get().setImageResource(android.R.color.transparent);
                            }
                            // The task receives its inputs through the args array, and the
                            // inherited done flag tells the loop below when the URL check has
                            // completed.
                            loaderExecutor.execute(new LoginTask(new Object[]{reference, dataHandler, stateViewWeakReference}){
                                @Override
                                public void run() {
                                    StorageReference reference = (StorageReference) args[0];
                                    DataHandler dataHandler = (DataHandler) args[1];
                                    WeakReference<ImageView> weakref = (WeakReference<ImageView>) args[2];
                                    // If the view is gone before the task starts, no check is made
                                    // and no outcome is recorded, so a later load tries again.
                                    if (weakref.get() == null)
                                        return;

                                    done = false;

                                    // Copied into locals so the completion callback uses the
                                    // values as they were when the task ran.
                                    String key = dataHandler.imageKey;
                                    long startPosition = dataHandler.startPosition;
                                    long timestamp = dataHandler.timestamp;
                                    long endPosition = dataHandler.endPosition;
                                    String storagePath = dataHandler.storagePath;
                                    boolean ownedByMe = dataHandler.ownedByMe;
                                    boolean thumbnail = dataHandler.thumbnail;

                                    boolean skipFlag = loadFinishedKeys.contains(key) && urlCheckedKeys.contains(key);
                                    //region url check count
                                    if (!skipFlag) {
                                        if (urlCheckedKeys.contains(key)) {
                                            loadFinishedKeys.add(key);
                                            imgLoadFinishCount++;
                                        } else {
                                            urlCheckedKeys.add(key);
                                            urlCheckCount++;
                                        }
                                        Log.d("TESTING", "imgloadfinish=" + imgLoadFinishCount + " urlcheck=" + urlCheckCount);
                                    }
                                    //endregion
                                    reference.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Uri> task) {
                                            done = true;
                                            // A resolved download URL is taken as proof that the
                                            // object exists in storage.
                                            if (task.isSuccessful()) {
                                                succeededKeys.add(key);
                                                if (weakref.get() != null && weakref.get().getTag().equals(args[1]))
                                                    weakref.get().setImageDrawable(cloudDoneDrawable);
                                                if (thumbnail && failedKeys.contains("thumb_" + key)) {
                                                    SyncDatabase.getInstance(null).addMediaEntry("thumb_" + key, startPosition, endPosition);
                                                }
                                            } else {
                                                // When the full-size file exists locally, a single
                                                // sync entry is queued, chosen in this order: range,
                                                // timestamp, storage path, then a plain file for
                                                // owned images. For example, start 100, end 0 and
                                                // timestamp 5 yields a trip entry.
                                                failedKeys.add(thumbnail ? "thumb_" + key : key);
                                                // Always tests the full-size local file, even for
                                                // thumbnail requests.
                                                String localPath = MediaFileControl.getLocalMediaPath(key, false);
                                                if (new File(localPath).exists()) {
                                                    if (endPosition != 0 && startPosition != 0) {
                                                        SyncDatabase.getInstance(MediaLoader.context).addMediaEntry(key, startPosition, endPosition);
                                                    }
                                                    else if (timestamp != 0) {
                                                        SyncDatabase.getInstance(MediaLoader.context).addTripEntry(key, timestamp);
                                                    }
                                                    else if (storagePath != null) {
                                                        SyncDatabase.getInstance(MediaLoader.context).addAlbumEntry(key, storagePath);
                                                    }
                                                    else if (ownedByMe){
                                                        SyncDatabase.getInstance(MediaLoader.context).addFileIfAbsent(key);
                                                    }
                                                }
                                                if (weakref.get() != null && weakref.get().getTag().equals(args[1]))
                                                    weakref.get().setImageDrawable(cloudQueueDrawable);
                                            }
                                        }
                                    });
                                    // keep this worker busy until the download URL check has completed
                                    while (!done) {
                                        try {
                                            // Polls every 200 ms. An interrupt is printed and the
                                            // loop keeps waiting, so the worker stays occupied
                                            // until the completion callback sets done.
                                            Thread.sleep(200);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    }
                } else if (stateView != null) {
                     // The outcome is already known, so the icon is set directly and no task is
                     // queued.
                     if (succeededKeys.contains(dataHandler.imageKey)) {
                        stateView.setImageDrawable(cloudDoneDrawable);
                    } else {
                        stateView.setImageDrawable(cloudQueueDrawable);
                    }
                }
            } else if (stateView != null) {
                // Modes other than 3 show no cloud status.
                stateView.setImageResource(android.R.color.transparent);
            }
        }
    }

    /**
     * Glide transformation that rotates the decoded bitmap by a fixed angle; updateDiskCacheKey
     * adds nothing to the cache key.
     */
    public static class RotateTransformation extends BitmapTransformation {

        public float degrees = 0;

        public RotateTransformation(float degrees) {
            this.degrees = degrees;
        }

        @Override
        public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            Matrix matrix = new Matrix();

            if (degrees != 0) {
                matrix.postRotate(degrees);
                // The matrix form of createBitmap sizes the result to the rotated bounds, so a
                // 400×300 bitmap rotated 90 degrees becomes 300×400; outWidth and outHeight are
                // ignored.
                Bitmap newBitmap = Bitmap.createBitmap(toTransform, 0,0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
                return newBitmap;
            }
            // An angle of 0 returns the input bitmap unchanged.
            return toTransform;
        }
        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
        }
    }

    /**
     * The background step only captures the context. The memory clear runs in onPostExecute on the
     * main thread, where Glide requires clearMemory to be called.
     */
    public static void clearMemory(Context context) {
        @SuppressLint("StaticFieldLeak")
        AsyncTask<Context, Void, Void> asyncTask = new AsyncTask<Context, Void, Void>() {
            public Context appContext;

            @Override
            public Void doInBackground(Context... contexts) {
                this.appContext = contexts[0];
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Glide.get(appContext).clearMemory();
                System.gc();
            }
        };
        // Passes the application context so the task holds no activity.
        asyncTask.execute(context.getApplicationContext());
    }

    /**
     * Reports true whenever any active network info exists, without checking that it is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null;
    }

    /**
     * Counters reset on every call, but the drawables and native setup run only the first time,
     * while loadingDrawable is still null.
     */
    public static void init(Context context) {
        MediaLoader.context = context;
        applicationContext = context.getApplicationContext();
        urlCheckCount = 0;
        imgLoadFinishCount = 0;
        if (loadingDrawable == null) {
            loadingSmallDrawable = context.getDrawable(R.drawable.img_loading_small);
            defaultSmallDrawable = context.getDrawable(R.drawable.imgload_default_small);
            clearDrawable = context.getDrawable(android.R.color.transparent);
            loadingDrawable = context.getDrawable(R.drawable.img_loading);
            coverDefaultDrawable = context.getDrawable(R.drawable.img_cover_default);
            transparentDrawable = context.getDrawable(android.R.color.transparent);
            defaultProfileDrawable = context.getDrawable(R.drawable.default_profile);
            cloudDoneDrawable = context.getDrawable(R.drawable.ic_cloud_done_black_24dp);
            cloudQueueDrawable = context.getDrawable(R.drawable.ic_cloud_queue_black_24dp);

            Context nativeContext = applicationContext;
            //region native lib
            SharedPreferenceHelper.init(nativeContext);
            // When the preference is false, OpenCV is never initialised and filtering stays off.
            DataHandler.autoFiltering = SharedPreferenceHelper.instance.getBoolean("TRUE_FILTER_AUTO_FILTERING", false);
            if (DataHandler.autoFiltering) {
                // On SUCCESS this loads the ImageFilter native library and turns filtering on; a
                // link error also turns it on. Any other exception leaves it off and is logged, as
                // are non-success statuses, which go first to the base handler.
                BaseLoaderCallback mOpenCVCallBack = new BaseLoaderCallback(nativeContext) {
                    @Override
                    public void onManagerConnected(int status) {
                        switch (status) {
                            case LoaderCallbackInterface.SUCCESS: {
                                try {
                                    System.loadLibrary("ImageFilter");
                                    DataHandler.autoFiltering = true;
                                } catch (UnsatisfiedLinkError e) {
                                    // libImageFilter is absent: ImageFilter falls back to CvFilter
                                    DataHandler.autoFiltering = true;
                                } catch (Exception e) {
                                    Crashlytics.logException(new NdkFilterLoadError().captureException());
                                }
                            }
                            break;
                            default: {
                                super.onManagerConnected(status);
                                Crashlytics.logException(new NdkOpenCvLoadError().captureException());
                            }
                            break;
                        }
                    }
                };
                // Kept off until the callback succeeds, so no bitmap is filtered while
                // asynchronous initialisation is pending.
                DataHandler.autoFiltering = false;
                try {
                    // With a bundled library the callback runs synchronously here; otherwise it
                    // runs later, after OpenCV Manager connects for version 3.3.0.
                    if (!OpenCVLoader.initDebug())
                    {
                        Log.d("OpenCV", "Internal OpenCV library not found. Using OpenCV Manager for initialization");
                        OpenCVLoader.initAsync("3.3.0", nativeContext, mOpenCVCallBack);
                    } else
                    {
                        Log.d("OpenCV", "OpenCV library found inside package. Using it!");
                        mOpenCVCallBack.onManagerConnected(LoaderCallbackInterface.SUCCESS);
                    }
                } catch (Exception e) {
                    // Exceptions from OpenCV setup are logged, and filtering stays off.
                    Crashlytics.log("Track_FOR_NDK_OPENCV_LOADING_ERROR");
                    Crashlytics.logException(e);
                }
                //endregion
            }
        }
    }

    /**
     * Glide requires the disk cache to be cleared off the main thread and memory on it, so the
     * disk clear runs in doInBackground and the memory clear in onPostExecute.
     */
    public static void clearCache(Context context) {

        @SuppressLint("StaticFieldLeak")
        AsyncTask<Context, Void, Void> asyncTask = new AsyncTask<Context, Void, Void>() {
            public Context appContext;

            @Override
            public Void doInBackground(Context... contexts) {
                this.appContext = contexts[0];
                Glide.get(appContext).clearDiskCache();
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                Glide.get(appContext).clearMemory();
                System.gc();
            }
        };
        asyncTask.execute(context.getApplicationContext());
    }
}
