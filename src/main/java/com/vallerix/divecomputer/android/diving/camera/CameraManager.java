/*
 * Drives the legacy android.hardware.Camera API for a photo mode (1) and a video mode (2). It
 * opens the back, front or a third camera and builds one Camera.Parameters set per camera and
 * mode, reapplying that set on later switches. It attaches the preview to the matching surface and
 * records video through MediaRecorder. Photos come from takePicture via onPictureTaken, or, while
 * recording, from the next preview frame after tryStartCapture via onPreviewFrame. Both paths hand
 * the bytes to captureExecutor, where savePhoto writes the JPEG and a thumbnail, registers it in
 * MediaStore and tells the diving session. Callers are expected to open the camera and set the
 * view size before switchMode or applyMode, and to do both before capturing or recording.
 */
package com.vallerix.divecomputer.android.diving.camera;

import app.session.SessionHolder;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;

import app.cloud.FirebaseHelper;
import app.login.AppUtils;
import app.login.LoginTask;
import com.crashlytics.android.Crashlytics;

import com.vallerix.divecomputer.R;
import com.vallerix.divecomputer.android.SharedPreferenceHelper;
import com.vallerix.divecomputer.android.diving.PhotoMode;
import com.vallerix.divecomputer.android.diving.SharedDivingSession;
import com.vallerix.divecomputer.android.diving.VideoMode;
import com.vallerix.divecomputer.android.imgapi.MediaFileControl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Serves as its own PictureCallback for takePicture results. It is installed as the
 * PreviewCallback only while a video is recording, so frame-based captures are served only then.
 */
public class CameraManager
        implements Camera.PictureCallback, Camera.PreviewCallback {

    /**
     * Used for the audio service, string resources, the content resolver and media-scanner
     * broadcasts.
     */
    public Context context;
    /**
     * Null whenever no camera is open. openCamera sets it, and releaseCamera or a failed open
     * clears it.
     */
    public Camera camera;
    /**
     * Both holders are refreshed from PhotoMode and VideoMode by setPreviewSurface on every mode
     * switch. prepareRecorder refuses to record while videoSurfaceHolder is null.
     */
    public SurfaceHolder photoSurfaceHolder = null;
    public SurfaceHolder videoSurfaceHolder = null;
    /**
     * True between a started and a stopped preview. focusCamera and takePhoto do nothing unless it
     * is set.
     */
    public boolean previewing = false;

    /**
     * Set by tryStartCapture and consumed by the next onPreviewFrame. Applying video parameters in
     * configureParameters also clears it, which drops a pending request.
     */
    public boolean captureRequested = false;
    /**
     * Flipped by toggleFrontCamera. While it is true and cameraId is the back id, openCamera opens
     * camera id 2 instead of the back camera.
     */
    public boolean useFrontCamera = false;
    /**
     * Holds only the back or front facing constant. It picks the cached parameter set, the
     * preference keys and the CamcorderProfile camera.
     */
    public int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Guards the camera, recorder and state flags. Java monitors are reentrant, so releaseCamera
     * can call stopRecording while already holding it.
     */
    public final Object lock = new Object();
    // after fast rejected, internal variable to reject next take request for a while
    public boolean tooFastRejected = false;

    // camera and audio
    public Camera.Size previewSizeBackVideo;
    /**
     * Preview sizes cached per camera and mode. They are chosen once, on the first
     * configureParameters call for that pair, and stay null until then.
     */
    public Camera.Size previewSizeBackPhoto;
    public Camera.Size previewSizeFrontPhoto;
    public Camera.Size previewSizeFrontVideo;
    /**
     * Each set is built lazily from camera.getParameters on first use and then reapplied
     * unchanged. Preference changes made after that first build do not reach an existing set.
     */
    public Camera.Parameters backPhotoParameters;
    public Camera.Parameters backVideoParameters;
    public Camera.Parameters frontPhotoParameters;
    public Camera.Parameters frontVideoParameters;
    /**
     * Chosen picture size of the last photo configuration, 0 until one is made. savePhoto derives
     * the thumbnail sample size from the width.
     */
    public int pictureWidth;
    public int pictureHeight;
    /**
     * Runs at the moment of exposure and plays the system click. It is skipped when no context is
     * set.
     */
    public final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            if (context != null) {
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                am.playSoundEffect(AudioManager.FLAG_PLAY_SOUND);
            }
        }
    };

    // drawing overlay
    public Paint overlayPaint = null;

    // recording
    public MediaRecorder mediaRecorder = null;
    /**
     * Becomes true only after mediaRecorder.start succeeds. releaseRecorder clears it on every
     * path.
     */
    public boolean recording = false;
    /**
     * Value of AppUtils.elapsedSeconds when recording began. getRecordingTime returns it as is.
     */
    public float recordingStartTime;
    /**
     * Output file of the current or last recording. stopRecording reads it after the recorder is
     * released, for the thumbnail, the deletion on failure and the MediaStore entry.
     */
    public File videoFile = null;

    // session
    public SharedDivingSession divingSession;

    /**
     * Set by the surface through the setters. switchMode does nothing while viewWidth is 0, and
     * findPictureSize and the best-size lookup use both values as the target shape.
     */
    public int viewWidth;
    public int viewHeight;

    /**
     * True from the takePicture call until onPictureTaken runs or the call throws. While set,
     * takePhoto and focusCamera are refused.
     */
    public boolean capturing = false;

    /**
     * With an unbounded LinkedBlockingQueue, ThreadPoolExecutor never grows past its two core
     * threads. At most two saves run at once and the rest wait, and the waiting count is what the
     * too-fast checks read.
     */
    public ThreadPoolExecutor captureExecutor =
            new ThreadPoolExecutor(2, 4, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Only prepares state and takes the diving session from SessionHolder. No camera is opened
     * here.
     */
    public CameraManager(Context context) {
        this.context = context;
        previewSizeBackVideo = null;
        previewSizeBackPhoto = null;
        previewSizeFrontPhoto = null;
        previewSizeFrontVideo = null;
        backPhotoParameters = null;
        backVideoParameters = null;
        frontPhotoParameters = null;
        frontVideoParameters = null;
        photoSurfaceHolder = null;
        videoSurfaceHolder = null;

        overlayPaint = new Paint();
        overlayPaint.setColor(Color.parseColor("#66FF0000"));

        recording = false;

        recordingStartTime = 0;

        viewHeight = 0;
        viewWidth = 0;

        tooFastRejected = false;
        capturing = false;

        divingSession = SessionHolder.getDivingSession();
    }

    /**
     * Same as switchMode. The mode is 1 for photo and 2 for video.
     */
    public void applyMode(int selectedMode) {
        switchMode(selectedMode);
    }

    public boolean isRecording() {
        synchronized (lock) {
            return recording;
        }
    }

    public void setViewHeight(int height) {
        viewHeight = height;
    }

    public void setViewWidth(int width) {
        viewWidth = width;
    }

    /**
     * On any exception the half-opened camera is released and the field left null, so callers must
     * check camera before use. A second open without releaseCamera would try to open an id that is
     * still held.
     */
    public void openCamera() {
        synchronized (lock) {
            try {
                if (useFrontCamera) {
                    if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        camera = Camera.open(cameraId);
                    } else {
                        // third camera
                        camera = Camera.open(2);
                    }
                } else {
                    camera = Camera.open(cameraId);
                }
            } catch (Exception e) {
                Log.e("CameraManager", "failed to set camera preview.", e);
                if (camera != null) camera.release();
                camera = null;
            }
        }
    }

    /**
     * Swaps between the back and front ids, then reapplies the mode with that camera's cached
     * parameters. useFrontCamera is left as it is, so returning to the back id with the flag set
     * reopens camera id 2.
     */
    public void switchCamera(int currentMode) {
        releaseCamera();

        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            openCamera();
        } else {
            cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
            openCamera();
        }

        applyMode(currentMode);
    }

    /**
     * Returns false, with nothing changed, when the device has fewer than three cameras or the
     * front camera is active. Otherwise it reopens with useFrontCamera flipped, switching between
     * the back camera and id 2, and returns true.
     */
    public boolean toggleFrontCamera(int currentMode) {

        if (Camera.getNumberOfCameras() < 3) {
            return false;
        }

        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return false;
        }

        releaseCamera();
        useFrontCamera = !useFrontCamera;
        openCamera();

        applyMode(currentMode);
        return true;
    }

    /**
     * Takes no lock and only arms a frame capture that onPreviewFrame serves. It returns false if
     * a request is already pending or the save queue is too long. For example, two queued saves
     * set tooFastRejected and refuse silently. Later requests then show a message until the queue
     * is empty, after which the flag clears and the request is accepted.
     */
    public boolean tryStartCapture() {
        if (captureRequested) return false;

        if (tooFastRejected) {
            if (captureExecutor.getQueue().size() > 0) {
                Log.d(CameraManager.class.getSimpleName(), "Reject Request");
                divingSession.showMessage(context.getString(R.string.too_fast_capture_request));
                return false;
            } else {
                // clear flag
                tooFastRejected = false;
            }
        } else {
            if (captureExecutor.getQueue().size() >= 2) {
                Log.d(CameraManager.class.getSimpleName(), "Reject Request");
                tooFastRejected = true;
                // Only a hint to the runtime. It is meant to free memory held by queued frame
                // buffers.
                System.gc();
                return false;
            }
        }

        captureRequested = true;

        return true;
    }

    /**
     * Needs an open camera and a prepared recorder. If prepare or start fails, releaseRecorder
     * relocks the camera and leaves recording false.
     */
    public void startRecording() {
        synchronized (lock) {
            // camera is not opened
            if(camera == null) {
                return;
            }

            if (recording) return;
            boolean ret = prepareRecorder();
            if (ret) {
                try {
                    mediaRecorder.start();
                    // Frame callbacks are needed only while recording, so that tryStartCapture
                    // requests can be taken from preview frames during video.
                    camera.setPreviewCallback(this);
                    recording = true;
                    recordingStartTime = AppUtils.elapsedSeconds();
                }
                catch (RuntimeException re) {
                    releaseRecorder();
                }
            } else {
                releaseRecorder();
            }
        }
    }

    /**
     * Does nothing unless a recording is running. If stop throws, for example when no valid data
     * was captured, the partial file is deleted and no thumbnail or MediaStore entry is made. The
     * file work after the lock runs unsynchronized.
     */
    public void stopRecording() {
        synchronized (lock) {
            if (mediaRecorder == null) return;
            if (!recording) return;

            try {
                camera.setPreviewCallback(null);
                mediaRecorder.stop();
                releaseRecorder();

            } catch (RuntimeException re) {
                re.printStackTrace();
                if (videoFile.exists()) videoFile.delete();
                releaseRecorder();
                return;
            }
        }

        // create video thumbnail
        final File thumbFile = new File(MediaFileControl.getLocalMediaPath(videoFile.getName(), true));
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(thumbFile);
            // A MINI_KIND frame is extracted from the finished file and stored as a quality-100
            // JPEG.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                bitmap.recycle();
            }
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d("PictureCallback", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("PictureCallback", "Error accessing file: " + e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The content values register the video in the external video collection. DATA points at
        // the recorded file, so the gallery can list it.
        ContentValues values = new ContentValues(10);
        values.put(MediaStore.Audio.Media.TITLE, "DiveroidVideo");
        values.put(MediaStore.Audio.Media.ALBUM, "Video Album");
        values.put(MediaStore.Audio.Media.ARTIST, "Diveroid");
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, "Diveroid Video");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, 0);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 0);
        values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis()/1000);
        values.put(MediaStore.Audio.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Audio.Media.DATA, videoFile.getAbsolutePath());

        Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            Log.d(CameraManager.class.getSimpleName(), "video insert failed.");
            return;
        }

        // broadcast message to notify mediascanner updated
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

        // video
        divingSession.onVideoSaved(videoFile.getName());
    }

    @Override
    public void onPictureTaken(final byte[] data, Camera camera) {
        synchronized (lock) {
            // restart preview before job proceeded asynchronously
            camera.startPreview();
            capturing = false;
        }

        // CPU consuming task is enqueued here, so other tasks will be processed concurrently
        captureExecutor.execute(new LoginTask(new Object[]{data}) {
            @Override
            public void run() {
                savePhoto((byte[]) args[0]);
            }
        });
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Consumes the request on the first frame after it was armed, so each tryStartCapture
        // yields at most one photo.
        if (captureRequested) {
            captureRequested = false;
            // The size is read on the callback thread when the frame arrives, so later parameter
            // changes cannot alter how this buffer is decoded.
            final Camera.Size frameSize = camera.getParameters().getPreviewSize();
            // CPU consuming task is enqueued here, so other tasks will be processed concurrently
            captureExecutor.execute(new LoginTask(new Object[]{data}) {
                @Override
                public void run() {
                    // The frame is decoded with the preview size of the camera that delivered it.
                    // The width and height must match the preview size actually in use, or
                    // the NV21 buffer is read with the wrong stride.
                    Camera.Size size = frameSize;
                    int w = size.width;
                    int h = size.height;
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // The whole frame is compressed to a quality-100 JPEG and saved like a normal
                    // picture.
                    new YuvImage((byte[])args[0], ImageFormat.NV21, w, h,null).compressToJpeg(new Rect(0,0,w,h),100,byteArrayOutputStream);
                    savePhoto(byteArrayOutputStream.toByteArray());
                }
            });
        }
    }

    public void switchMode(int mode) {
        synchronized (lock) {
            // Until a surface has told its size the mode is applied by the surface (see
            // VideoSurfaceView.showOnCamera).
            if (camera == null || viewWidth == 0) return;

            // Preview is stopped before the parameters change. For a mode other than 1 or 2 the
            // method returns with the preview stopped and previewing left unchanged.
            camera.stopPreview();

            // 1 = photo, 2 = video
            if (mode == 1 || mode == 2) {
                // Reuses the cached parameters for this camera and mode, building them on first
                // use.
                configureParameters(mode, cameraId);
                // The surface is attached before startPreview so the preview has a target.
                setPreviewSurface(mode);
                camera.startPreview();
                previewing = true;
                Log.d("inner change photo mode", "startPriview");
            } else {
                return;
            }
        }
    }

    /**
     * Stops the preview while the screen is suspended. The camera stays open, so startPreview and
     * restoreMode can bring it back.
     */
    public void stopPreview() {
        // The camera stays open.
        synchronized (lock) {
            if (camera == null) return;
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Restarts the preview with the parameters and surface already set. It does not reconfigure
     * anything.
     */
    public void startPreview() {
        synchronized (lock) {
            if (camera == null) return;
            camera.startPreview();
            previewing = true;
        }
    }

    /**
     * Reapplies the parameters and the preview surface of the given screen mode after a suspend.
     */
    public void restoreMode(int mode) {
        switchMode(mode);
    }

    // Periodic refocus while previewing a photo
    public void autoFocusPreview() {
        // Passes no callback, so nothing is told when focusing ends.
        focusCamera(null);
    }

    // Periodic refocus while a video is recorded
    public void autoFocusRecording() {
        focusCamera(null);
    }

    /**
     * Camera setting stored in the preferences for the open camera: 0 = photo resolution,
     * 1 = video resolution, 2 = video frame rate. Other indexes give 0.
     */
    public int getSetting(int index) {
        // Any camera id other than the back id reads the front keys.
        boolean back = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK;
        switch (index) {
            case 0:
                return SharedPreferenceHelper.instance.getInt(back ? "cameraBackResolution" : "cameraFrontResolution");
            case 1:
                return SharedPreferenceHelper.instance.getInt(back ? "videoBackResolution" : "videoFrontResolution");
            case 2:
                return SharedPreferenceHelper.instance.getInt(back ? "backFPS" : "frontFPS");
            default:
                return 0;
        }
    }

    /**
     * Gives the start timestamp in elapsed seconds, not the time recorded so far.
     */
    public float getRecordingTime() {
        return recordingStartTime;
    }

    public boolean isCapturing() {
        synchronized (lock) {
            return capturing;
        }
    }
    // 0 = increase, 1 = decrease
    public int adjustExposure(int type){
        if(type ==0){
            if(getExposureCompensation() !=(backPhotoParameters.getMaxExposureCompensation())){
                backPhotoParameters.setExposureCompensation(getExposureCompensation()+1);
            }else{
                Log.e("???????????","stop up");
            }
            this.camera.setParameters(backPhotoParameters);
            this.camera.startPreview();
            return getExposureCompensation();
        }
        else if(type ==1){
            if(getExposureCompensation() !=(backPhotoParameters.getMinExposureCompensation())){
                backPhotoParameters.setExposureCompensation(getExposureCompensation()-1);
            }else{
                Log.e("???????????","stop down");
            }
            this.camera.setParameters(backPhotoParameters);
            this.camera.startPreview();
            return getExposureCompensation();
        }

        return getExposureCompensation();

    }
    // exposureCompensation
    public int getExposureCompensation() {
        Camera.Parameters pa  = backPhotoParameters;
        return pa.getExposureCompensation();
    }

    /**
     * MediaRecorder needs the camera unlocked, so after releasing the recorder the camera is
     * locked again for the app's own preview and capture. recording is cleared even when no
     * recorder exists.
     */
    public final void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
        }
        recording = false;
    }

    /**
     * MediaRecorder calls must keep this order: unlock and setCamera, then the sources, then
     * setProfile, then the output file and preview display, and finally prepare. If there is no
     * video surface it returns false before touching the camera, so the caller's releaseRecorder
     * only clears recording.
     */
    public final boolean prepareRecorder() {
        if (videoSurfaceHolder == null) return false;

        mediaRecorder = new MediaRecorder();

        camera.unlock();
        mediaRecorder.setCamera(camera);

        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // resolution and fps from settings
        int videoResolutionProfile;
        // The resolution preference is a 1-based position among the profiles this camera has,
        // counted in the order 2160p, 1080p, 720p, 480p. Zero or an out-of-range value falls back
        // to the best available.
        int videoFpsProfile;
        if( cameraId == Camera.CameraInfo.CAMERA_FACING_BACK ){
            videoResolutionProfile = SharedPreferenceHelper.instance.getInt("videoBackResolution");
            videoFpsProfile = SharedPreferenceHelper.instance.getInt("backFPS");
        }else{
            videoResolutionProfile = SharedPreferenceHelper.instance.getInt("videoFrontResolution");
            videoFpsProfile = SharedPreferenceHelper.instance.getInt("frontFPS");
        }
        CamcorderProfile camcorderProfile = null;

        if(videoResolutionProfile>0){
            //set resolution profile
            int numProfile = 0;
            // A missing profile short-circuits hasProfile, so the counter counts only available
            // qualities. For example, with no 2160p and preference 2, 1080p makes the count 1 and
            // no match, then 720p makes it 2 and is chosen.
            if(CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_2160P)){
                numProfile++;
                if(1==videoResolutionProfile) {
                    camcorderProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_2160P);
                }
            }
            if(null==camcorderProfile) {
                // 1080p, 720p and 480p availability is checked on cameraId, the same id the
                // profile itself is fetched for.
                if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_1080P)
                        && ++numProfile == videoResolutionProfile) {
                    camcorderProfile = CamcorderProfile.get(cameraId,CamcorderProfile.QUALITY_1080P);
                } else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_720P)
                        && ++numProfile == videoResolutionProfile) {
                    camcorderProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_720P);
                } else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)
                        && ++numProfile == videoResolutionProfile) {
                    camcorderProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P);
                }
            }
        }

        // Fallback takes the highest of 2160p, 1080p, 720p, 480p, CIF and QVGA the camera has. It
        // ends with QUALITY_HIGH, or QUALITY_LOW if even that is missing.
        if (null==camcorderProfile) {
            if(CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_2160P)) {
                camcorderProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_2160P);
            }
            else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_1080P)) {
                camcorderProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_1080P);
            }
            if(null==camcorderProfile) {
                if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_720P)) {
                    camcorderProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_720P);
                } else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)) {
                    camcorderProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P);
                } else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_CIF)) {
                    camcorderProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_CIF);
                } else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_QVGA)) {
                    camcorderProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_QVGA);
                } else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_HIGH)) {
                    camcorderProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);
                } else {
                    camcorderProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_LOW);
                }
            }
        }

        // video fps
        if (videoFpsProfile > 0){
            camcorderProfile.videoFrameRate = videoFpsProfile;
        }
        mediaRecorder.setProfile(camcorderProfile);

        // The file name includes the signed-in user's uid. With no user, null is passed to
        // newVideoFileName.
        String hashStr = null;
        if (FirebaseHelper.getInstance().getCurrentUser() != null) {
            hashStr = FirebaseHelper.getInstance().getCurrentUser().getUid();
        }
        final String fileName = MediaFileControl.newVideoFileName(hashStr);
        videoFile = new File(MediaFileControl.getLocalMediaPath(fileName, false));
        mediaRecorder.setOutputFile(videoFile.getAbsolutePath());

        // The recorder draws its preview on the video surface while recording.
        mediaRecorder.setPreviewDisplay(videoSurfaceHolder.getSurface());

        try {
            mediaRecorder.prepare();
            return true;
        } catch (IllegalStateException e) {
            Log.d("prepareVideoRecorder", "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        } catch (IOException e) {
            Log.d("prepareVideoRecorder", "IOException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        }
    }

    /**
     * Works per camera and mode. The first call builds parameters and sizes, and later calls only
     * reapply the cached set. Photo mode uses the preference's nth picture size via
     * findPictureSize, otherwise the best size for the view, and a preview size picked to suit
     * that picture size. Video mode aims its preview at 1920x1080. When setParameters fails the
     * chosen sizes and the exception are logged to Crashlytics and the camera keeps its previous
     * settings. The cameraId parameter shadows the field.
     */
    public final void configureParameters(int modeToSwitch, int cameraId) {
        // parameters
        Camera.Size pictureSize = null;
        if (modeToSwitch==1) {
            if (cameraId==Camera.CameraInfo.CAMERA_FACING_BACK) {
                if (backPhotoParameters==null) {
                    backPhotoParameters = camera.getParameters();
                    int photoResolutionType =  SharedPreferenceHelper.instance.getInt("cameraBackResolution");
                    // A preference of 0 or less means no choice was made, so the best size for the
                    // view is used.
                    if (photoResolutionType > 0) {
                        pictureSize = findPictureSize(photoResolutionType);
                    }

                    if (pictureSize==null) {
                        pictureSize = OptimalCamera.getBestPictureSize2(viewWidth, viewHeight, backPhotoParameters);
                    }
                    // The preview size is kept once chosen, and may have been picked for an
                    // earlier picture size.
                    if (previewSizeBackPhoto==null) {
                        previewSizeBackPhoto = OptimalCamera.getBestPreviewSizeForSize(1, pictureSize, backPhotoParameters);
                    }
                    if (pictureSize!=null) {
                        try {
                            backPhotoParameters.setPreviewSize(previewSizeBackPhoto.width, previewSizeBackPhoto.height);
                            backPhotoParameters.setPictureSize(pictureSize.width, pictureSize.height);
                            pictureWidth = pictureSize.width;
                            pictureHeight = pictureSize.height;
                        } catch (Exception e) {
                            Log.e("CameraManager", e.toString());
                        }
                    }
                    Log.d("CameraManager", "previewX: " + previewSizeBackPhoto.width + ", previewY: " + previewSizeBackPhoto.height);
                    Log.d("CameraManager", "pictureX: " + pictureWidth + ", pictureY: " + pictureHeight);
                    // NV21 preview frames match what onPreviewFrame decodes, and JPEG pictures are
                    // what savePhoto writes straight to disk.
                    backPhotoParameters.setPreviewFormat(ImageFormat.NV21);
                    backPhotoParameters.setPictureFormat(ImageFormat.JPEG);
                    backPhotoParameters.set("orientation", "landscape");
                }

                try {
                    camera.setParameters(backPhotoParameters);
                } catch (Exception e) {
                    if (pictureSize != null) Crashlytics.log(String.format(Locale.ENGLISH, "setPictureSize w=%d h=%d", pictureSize.width, pictureSize.height));
                    if (previewSizeBackPhoto != null) Crashlytics.log(String.format(Locale.ENGLISH, "photo back setPreviewSize w=%d h=%d", previewSizeBackPhoto.width, previewSizeBackPhoto.height));
                    Crashlytics.log("Track_OptimalCameraError_Parameter");
                    Crashlytics.logException(e);
                }
            }else {
                if (frontPhotoParameters==null) {
                    frontPhotoParameters = camera.getParameters();
                    int photoResolutionType =  SharedPreferenceHelper.instance.getInt("cameraFrontResolution");
                    if (photoResolutionType > 0) {
                        pictureSize = findPictureSize(photoResolutionType);
                    }
                    if (pictureSize == null) {
                        pictureSize = OptimalCamera.getBestPictureSize2(viewWidth, viewHeight, frontPhotoParameters);
                    }
                    if (previewSizeFrontPhoto==null) {
                        previewSizeFrontPhoto = OptimalCamera.getBestPreviewSizeForSize(1, pictureSize, frontPhotoParameters);
                    }
                    if (pictureSize != null) {
                        try {
                            frontPhotoParameters.setPreviewSize(previewSizeFrontPhoto.width, previewSizeFrontPhoto.height);
                            frontPhotoParameters.setPictureSize(pictureSize.width, pictureSize.height);
                            pictureWidth = pictureSize.width;
                            pictureHeight = pictureSize.height;
                        } catch (Exception e) {
                            Log.e("CameraManager", e.toString());
                        }
                    }
                    Log.d("CameraManager", "previewX: " + previewSizeFrontPhoto.width + ", previewY: " + previewSizeFrontPhoto.height);
                    Log.d("CameraManager", "pictureX: " + pictureWidth + ", pictureY: " + pictureHeight);
                    frontPhotoParameters.setPreviewFormat(ImageFormat.NV21);
                    frontPhotoParameters.setPictureFormat(ImageFormat.JPEG);
                    frontPhotoParameters.set("orientation", "landscape");

                }

                try {
                    camera.setParameters(frontPhotoParameters);
                } catch (Exception e) {
                    if (pictureSize != null) Crashlytics.log(String.format(Locale.ENGLISH, "setPictureSize w=%d h=%d", pictureSize.width, pictureSize.height));
                    if (previewSizeFrontPhoto != null) Crashlytics.log(String.format(Locale.ENGLISH, "photo Front setPreviewSize w=%d h=%d", previewSizeFrontPhoto.width, previewSizeFrontPhoto.height));
                    Crashlytics.log("Track_OptimalCameraError_Parameter");
                    Crashlytics.logException(e);
                }
           }

        } else if (modeToSwitch== 2) {
            if (cameraId==Camera.CameraInfo.CAMERA_FACING_BACK) {
                if (backVideoParameters==null) {
                    backVideoParameters = camera.getParameters();
                    // The video preview size does not depend on the recording profile. It always
                    // targets 1920x1080.
                    previewSizeBackVideo = OptimalCamera.getBestPreviewSize2(2, 1920, 1080, backVideoParameters);
                    try {
                        backVideoParameters.setPreviewSize(previewSizeBackVideo.width, previewSizeBackVideo.height);
                    } catch (Exception e) {
                        Log.e("CameraManager", e.toString());
                    }
                    Log.d("CameraManager", "previewX: " + previewSizeBackVideo.width + ", previewY: " + previewSizeBackVideo.height);
                    backVideoParameters.setPreviewFormat(ImageFormat.NV21);
                    backVideoParameters.set("orientation", "landscape");
                }

                try {
                    camera.setParameters(backVideoParameters);
                } catch (Exception e) {
                    if (previewSizeBackVideo != null) Crashlytics.log(String.format(Locale.ENGLISH, "video Back setPreviewSize w=%d h=%d", previewSizeBackVideo.width, previewSizeBackVideo.height));
                    Crashlytics.log("Track_OptimalCameraError_Parameter");
                    Crashlytics.logException(e);
                }

            } else {
                if (frontVideoParameters==null) {
                    frontVideoParameters = camera.getParameters();
                    previewSizeFrontVideo = OptimalCamera.getBestPreviewSize2(2, 1920, 1080, frontVideoParameters);
                    try {
                        frontVideoParameters.setPreviewSize(previewSizeFrontVideo.width, previewSizeFrontVideo.height);
                    } catch (Exception e) {
                        Log.e("CameraManager", e.toString());
                    }
                    Log.d("CameraManager", "previewX: " + previewSizeFrontVideo.width + ", previewY: " + previewSizeFrontVideo.height);
                    frontVideoParameters.setPreviewFormat(ImageFormat.NV21);
                    frontVideoParameters.set("orientation", "landscape");
                }

                try {
                    camera.setParameters(frontVideoParameters);
                } catch (Exception e) {
                    if (previewSizeFrontVideo != null) Crashlytics.log(String.format(Locale.ENGLISH, "video Front setPreviewSize w=%d h=%d", previewSizeFrontVideo.width, previewSizeFrontVideo.height));
                    Crashlytics.log("Track_OptimalCameraError_Parameter");
                    Crashlytics.logException(e);
                }
            }
            // Drops any capture request armed before the switch, so a stale request is not served
            // by the new preview.
            captureRequested = false;

        }
    }

    /**
     * Stops an active recording first, because MediaRecorder holds the camera. The preview
     * callback is cleared before stopping and releasing, so no frame is delivered to a released
     * camera.
     */
    public void releaseCamera() {
        synchronized (lock) {
            if (camera == null) return;

            if (recording) {
                stopRecording();
            }

            previewing = false;
            capturing = false;
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            System.gc();
        }
    }

    /**
     * Cancels any running focus, sets auto mode with the session's focus areas and starts a new
     * autofocus. It is skipped while no camera is open, a capture is in progress or the preview is
     * stopped, and runtime errors from the driver are only printed.
     */
    public void focusCamera(Camera.AutoFocusCallback cb) {
        synchronized (lock) {
            if (camera == null) return;
            if (capturing) return;
            if (!previewing) return;

            try {
                camera.cancelAutoFocus();
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                parameters.setFocusAreas(divingSession.getFocusAreas());
                camera.setParameters(parameters);
                camera.autoFocus(cb);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires an open, previewing camera with no capture in progress. It applies the same rate
     * limit as tryStartCapture, reading the size of the save queue, before calling takePicture
     * through capturePicture.
     */
    public boolean takePhoto() {
        synchronized (lock) {
            if (camera == null) return false;
            if (capturing) return false;

            if (!previewing) return false;

            // check capture reject if too fast
            if (tooFastRejected) {
                if (captureExecutor.getQueue().size() > 0) {
                    Log.d(CameraManager.class.getSimpleName(), "Reject Request");
                    divingSession.showMessage(context.getString(R.string.too_fast_capture_request));
                    return false;
                } else {
                    // clear flag
                    tooFastRejected = false;
                }
            } else {
                if (captureExecutor.getQueue().size() >= 2) {
                    Log.d(CameraManager.class.getSimpleName(), "Reject Request");
                    tooFastRejected = true;
                    System.gc();
                    return false;
                }
            }

            return capturePicture(this);
        }
    }

    /**
     * capturing is set before takePicture so that focus and repeat shots are blocked until
     * onPictureTaken clears it. No raw callback is passed, so only the JPEG callback receives
     * data.
     */
    public final boolean capturePicture(Camera.PictureCallback callback) {
        synchronized (lock) {
            capturing = true;
            try {
                camera.takePicture(shutterCallback, null, callback);
            } catch (RuntimeException re) {
                capturing = false;
                Log.d("realProblem","realProblem");
                re.printStackTrace();
                return false;
            }
            return true;
        }
    }

    /**
     * Runs on executor threads, several at once. The JPEG bytes are written unchanged, then
     * decoded downsampled for the thumbnail. If the data cannot be decoded the photo file is
     * deleted and no MediaStore entry or session call happens.
     */
    public final void savePhoto(byte[] data) {
        if (data == null) return;

        Log.i("CameraManager", "PictureCallback");

        // save photo with pictureSize
        final String photoFileName = MediaFileControl.newImageFileName();
        final File photoFile = new File(MediaFileControl.getLocalMediaPath(photoFileName, false));
        final File thumbFile = new File(MediaFileControl.getLocalMediaPath(photoFileName, true));

        Log.i("CameraManager", "getOutputMediaFile(MEDIA_TYPE_IMAGE)=" + photoFile);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(photoFile);
            fos.write(data);
            fos.close();

            // create thumbnail
            int sampleSize = 1;
            // The sample size is the picture width divided by 320. For example, width 4000 gives
            // 12, which BitmapFactory rounds down to 8, so the thumbnail is 500 pixels wide.
            // Widths under 320 use 1.
            int max = pictureWidth;
            if (max >= 320) {
                sampleSize = max / 320;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            options.inSampleSize = sampleSize;

            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (bitmap==null) {
                if (photoFile.exists()) photoFile.delete();
                return;
            }

            fos = new FileOutputStream(thumbFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            bitmap.recycle();
        } catch (FileNotFoundException e) {
            Log.d("PictureCallback", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("PictureCallback", "Error accessing file: " + e.getMessage());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            System.gc();
        }

        long dateTaken = System.currentTimeMillis();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, "DiveroidPhoto");
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, photoFile.getName());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        // DATE_TAKEN is stored in milliseconds, while the modified and added columns use seconds,
        // hence the divisions by 1000.
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateTaken / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateTaken / 1000);
        int orientation = 0;
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        values.put(MediaStore.Images.ImageColumns.DATA, photoFile.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.SIZE, photoFile.length());

        Uri imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (imageUri == null) {
            Log.d("CameraManager", "image insert failed.");
        } else {
            // broadcast message to notify mediascanner updated
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));

            divingSession.onPhotoSaved(photoFile.getName());
        }

        System.gc();

    }
    /**
     * Returns the nth supported picture size, in the camera's list order, whose aspect ratio is
     * within 0.5 of the view's, or null if fewer match. For example, with a 1920x1080 view (1.78),
     * 4000x3000 (1.33) counts, while a square size (diff 0.78) is skipped.
     */
    public final Camera.Size findPictureSize(int ordinalPosition) {
        Camera.Size r = null;
        float optimalRatio = (float)viewWidth / (float)viewHeight;
        int count = 0;
        for (Camera.Size size: camera.getParameters().getSupportedPictureSizes()) {
            float ratio = (float)size.width / (float)size.height;
            if (Math.abs(ratio-optimalRatio)>0.5f) continue;
            count++;
            if (count==ordinalPosition) {
                r = size;
                break;
            }
        }
        return r;
    }

    public final void setPreviewSurface(int mode) {
        // Holders are re-read from the mode screens on each call, since those surfaces may have
        // been recreated.
        photoSurfaceHolder = PhotoMode.cameraView != null ? PhotoMode.cameraView.getHolder() : null;
        videoSurfaceHolder = VideoMode.getSurfaceHolder();

        // With no surface for the requested mode nothing is attached, and the caller still starts
        // the preview.
        if (mode== 1 && photoSurfaceHolder == null) return;
        if (mode== 2 && videoSurfaceHolder == null) return;

        try {
            if (mode== 1) {
                camera.setPreviewDisplay(photoSurfaceHolder);


                // If the surface is not created yet, a callback attaches the preview once it is.
                // It first checks that the holder is still the current one and the session is
                // still in this mode.
                if (photoSurfaceHolder.getSurface() != null && !photoSurfaceHolder.getSurface().isValid()) {
                    photoSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
                        @Override
                        public void surfaceCreated(SurfaceHolder holder) {
                            if (PhotoMode.cameraView == null || photoSurfaceHolder != PhotoMode.cameraView.getHolder() || divingSession.getMode() != 1) return;
                            try{
                                 camera.setPreviewDisplay(photoSurfaceHolder);
                            }
                            catch (IOException e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                        }

                        @Override
                        public void surfaceDestroyed(SurfaceHolder holder) {
                            // The callback is removed when its surface is destroyed, so a
                            // recreated surface is not handled by a stale listener.
                            holder.removeCallback(this);
                        }
                    });
                }

            } else {
                camera.setPreviewDisplay(videoSurfaceHolder);

                // Same deferred attachment as photo mode, checked against VideoMode's current
                // holder and mode 2.
                if (videoSurfaceHolder.getSurface() != null && !videoSurfaceHolder.getSurface().isValid()) {
                    videoSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
                        @Override
                        public void surfaceCreated(SurfaceHolder holder) {
                            if (videoSurfaceHolder != VideoMode.getSurfaceHolder() || divingSession.getMode() != 2) return;
                            try{
                                camera.setPreviewDisplay(videoSurfaceHolder);
                            }
                            catch (IOException e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                        }

                        @Override
                        public void surfaceDestroyed(SurfaceHolder holder) {
                            holder.removeCallback(this);
                        }
                    });
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
