package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.usb.UsbManager;
import android.media.CamcorderProfile;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The phone the app runs on, with the user's finger, Android's own part, and the devices: never
 * the app's part (it calls no app method and sets no app field). {@link StartApp} plays a script
 * with it; tests use it the same way and then look at what the app produced.
 *
 * <p>The phone: a usual screen (robolectric.properties), landscape for an activity the manifest
 * fixes to landscape, Google Play services, a device id, Bluetooth LE switched on, a back and a
 * front camera with preview and picture sizes and camcorder profiles whose shutter hands over a
 * real JPEG, a GPS position ({@link #LATITUDE}, {@link #LONGITUDE}), Wi-Fi, the permissions a user grants at the prompts, the overlay and write-settings
 * switches, a media store as an app on legacy storage meets it (an insert may name its file).
 *
 * <p>Actions, one per line or separated by ';':
 * <ul>
 * <li>{@code tap ID_OR_TEXT} a click; {@code ID#N} is the Nth view with that id (from 1);
 * {@code press ID_OR_TEXT} a long press; {@code hold ID MS} a touch held MS ms;
 * {@code drag ID DX DY MS} a touch that moves DX, DY pixels over MS ms (a slide, a pager swipe);
 * {@code point ID FX FY} a tap at a point of the view, given as fractions of its width and height;
 * {@code row ID N} taps the centre of row N (from 0) of a list, grid or recycler view; {@code menu ID} an
 * options-menu item; {@code type ID TEXT} ({@code type - TEXT}: the focused, or else the only, text
 * field in front); {@code down ID} and {@code up ID} a finger that stays down on the view until it
 * lifts; {@code back}; {@code wait MS}. An ID is the app's id name, or else Android's own ({@code list}).
 * <li>An activity the app starts is shown as the phone would show it (several started together: the
 * last in front, the others beneath in order); a screen started for a
 * result hands its result back when it finishes. {@code pick}: the system
 * picker answers the app's ACTION_PICK / GET_CONTENT with a photo the host put into the media
 * store. Services the app starts are run as Android runs them.
 * <li>{@code power} power connected (a broadcast); {@code wifi on|off}; {@code notification [TEXT]}
 * taps the newest notification (or the one whose title or text is TEXT); {@code usb} a USB device
 * attached: delivered to the running screen, or starting the app; {@code restart} starts the
 * process again cold with the same files (a new JVM), from the alarm the app set before it died
 * if there is one, and plays the rest of the script there (the external storage and a plugged-in
 * cable stay, and the media store keeps its rows, as on a phone); {@code restart power} starts it cold
 * for the power-connected broadcast, with no screen. {@code auth expire}: the sign-in server ends
 * the app's Firebase session (the Facebook token stays), seen from the next process start.
 * <li>{@code gallery photo|video} the phone's gallery (media store) gets a new photo or a video (30 frames at 30 fps).
 * <li>{@code location LAT LON} the GPS and network providers report a fix there.
 * <li>{@code cable HEX}: the wired dive computer's PL2303 cable is plugged in (once; the user allows
 * the app to use it) and the computer sends the bytes HEX down it (the stand-in's fromCable), and
 * again every second while time passes, as a computer reports its state; {@code cable off}: it is
 * pulled out (the USB device is gone, the app's open port ends).
 * <li>{@code mini NAME ADDRESS}: a Bluetooth mini advertises (its name and sensor service) to the
 * scans running and to come; {@code mini data HEX}: the connected mini notifies HEX on its sensor
 * characteristic; {@code mini off}: it is switched off (stops advertising, its link drops). Every GATT device the phone meets offers the
 * mini's service ({@link MiniGatt}).
 * <li>The mini takes the connection a phone asks for, and a firmware update through Nordic's Secure DFU
 * service as its bootloader does (offsets and CRC32 of what it received), then restarts ({@link MiniGatt}).
 * <li>{@code texts} prints the screen's name and the texts it shows (or that the app shows no
 * screen), then the toasts shown since the last {@code texts}; {@code shot FILE.png} saves a
 * screenshot. While time passes ({@code wait}) the display's frames move on what scrolls on its
 * own (a pager turning to the tab's page) and draw the shown windows (a photo fading in).
 * <li>Back that the app leaves to Android ends the screen through the screen's own finish() ({@link Back}).
 * <li>The camera hands each preview frame to the app's preview callback while time passes (the
 * phone encodes such a frame to JPEG, {@link FrameEncoder}); the
 * recorder, when stopped, leaves the clip (an MP4) in the file the app asked for, whose frames the
 * phone's decoder reads as it reads a gallery video's. The media store lists each photo and video
 * once, under its own kind.
 * <li>A surface view that is shown and laid out gets its surface as the display gives it: created,
 * then sized (again when its size changes); hidden, it loses it.
 * </ul>
 * An uncaught exception ends the app's process as on a phone: the host prints it and what the
 * app's handler scheduled, and the process stays dead until {@code restart}.
 *
 * <p>The servers' data: {@link #lay} puts a JSON tree into the database stand-in before the start,
 * {@link #store} a photo into the storage stand-in.
 * {@link #withoutDeviceId} makes it a phone that has no device id (before the start),
 * {@link #withoutCamera} one without cameras.
 *
 * <p>{@link #withoutPermission} leaves a runtime permission to the prompt: {@code permission allow|deny}
 * answers the app's last prompt (the screen pauses behind it and resumes). {@code push KEY=VALUE ...}
 * delivers a push message as Firebase Messaging does (gcm.n.* keys are the notification block, the
 * others the data) to the app's messaging service; {@code token TOKEN} gives the app instance a new
 * push token and tells the app's instance-id service. {@code crash}: an uncaught exception on the
 * main thread, as a fault of the app would raise.
 */
public class Phone {
    /**
     * The tests look for the push token under this key in user/UID/fcmID.
     */
    public static final String DEVICE_ID = "358240051111110";
    /** Where the phone's GPS last placed it: by a dive shop in Moalboal. */
    public static final double LATITUDE = 9.9482, LONGITUDE = 123.3701;

    /** The phone has Google Play services installed and up to date. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /**
     * The camera's shutter hands over a real JPEG of the scene (a small blue picture); its picture
     * and preview sizes are a usual phone camera's.
     */
    @Implements(Camera.class)
    public static class Shutter extends ShadowCamera {
        @org.robolectric.annotation.RealObject private Camera camera;
        /**
         * Makes sure the size lists are set only on the first getParameters of this camera.
         */
        private boolean sized;
        /** The cameras whose preview hands each frame to the app. */
        static final List<Shutter> framing = new java.util.concurrent.CopyOnWriteArrayList<>();
        private Camera.PreviewCallback frames;

        @Implementation
        protected void setPreviewCallback(Camera.PreviewCallback callback) {
            super.setPreviewCallback(callback);
            frames = callback;
            // A null callback ends the frames for this camera.
            if (callback != null) framing.add(this); else framing.remove(this);
        }

        /** One preview frame (NV21 of the preview size) to the app, while previewing. */
        void frame() {
            Camera.Size size = getParameters().getPreviewSize();
            // An NV21 frame has width*height luma bytes plus half that again for chroma; for
            // example, 640x480 gives 460800 bytes, all zero. No frame is sent unless previewing,
            // unreleased and with a callback.
            if (isPreviewing() && !isReleased() && frames != null) frames.onPreviewFrame(new byte[size.width * size.height * 3 / 2], camera);
        }

        /** A camera the phone lacks cannot be opened, as on a phone. */
        @Implementation
        protected static Camera open(int id) {
            // An id at or above the count fails the way a phone does; after withoutCamera even
            // open(0) throws.
            if (id >= getNumberOfCameras()) throw new RuntimeException("Fail to connect to camera service");
            return ShadowCamera.open(id);
        }

        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            if (!sized) {
                sized = true;
                // Written in Camera.Parameters' own list format, so getSupportedPictureSizes and
                // getSupportedPreviewSizes parse them.
                parameters.set("picture-size-values", "4000x3000,4000x2250,1920x1080,1280x960,640x480");
                parameters.set("preview-size-values", "1920x1080,1440x1080,1280x720,640x480");
            }
            return parameters;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            if (shutter != null) shutter.onShutter();
            // The raw callback is never called. Only the shutter and JPEG callbacks are, and the
            // JPEG is 64x48.
            if (jpeg != null) jpeg.onPictureTaken(jpegOf(Color.rgb(20, 90, 160)), camera);
        }
    }

    /**
     * The mini advertises this UUID as well (see mini), so a scan filtered on it finds the mini.
     */
    public static final java.util.UUID MINI_SERVICE = java.util.UUID.fromString("0000ffff-1212-efde-1523-785fef13d123");
    public static final java.util.UUID MINI_SENSOR = java.util.UUID.fromString("00000001-1212-efde-1523-785fef13d123");

    public static final java.util.UUID DFU_SERVICE = java.util.UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb"),
            DFU_CONTROL = java.util.UUID.fromString("8ec90001-f315-4f60-9fb8-838830daea50"), DFU_PACKET = java.util.UUID.fromString("8ec90002-f315-4f60-9fb8-838830daea50");

    /**
     * The mini's GATT server: its sensor service, whose characteristic notifies through the 0x2902
     * descriptor, and Nordic's Secure DFU service: the control point (select, create, receipts
     * every N packets, checksum, execute) answers with the offset and CRC32 of what the packet
     * characteristic received; the image ends with its first data object shorter than 4096 bytes,
     * after which the mini restarts into it (its link drops half a second later).
     */
    @Implements(android.bluetooth.BluetoothGatt.class)
    public static class MiniGatt extends org.robolectric.shadows.ShadowBluetoothGatt {
        @org.robolectric.annotation.RealObject private android.bluetooth.BluetoothGatt gatt;
        /** What the DFU objects of each type (1 command, 2 data) received; the object being written. */
        private final ByteArrayOutputStream[] objects = {null, new ByteArrayOutputStream(), new ByteArrayOutputStream()};
        /**
         * type is the object being written. end is the size it must reach on execute. receipts is
         * the packet count between checksum notifications (0 for none), and packets counts since
         * the last receipt setting.
         */
        private int type = 1, end, receipts, packets;
        private boolean last;

        @Implementation
        protected boolean discoverServices() {
            // The 0x2902 descriptor is the one through which a client switches notifications on.
            java.util.UUID notifications = java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
            android.bluetooth.BluetoothGattService service = new android.bluetooth.BluetoothGattService(MINI_SERVICE, 0);
            // Properties 0x10 is notify, and permission 0x01 is read.
            android.bluetooth.BluetoothGattCharacteristic sensor = new android.bluetooth.BluetoothGattCharacteristic(MINI_SENSOR, 0x10, 0x01);
            sensor.addDescriptor(new android.bluetooth.BluetoothGattDescriptor(notifications, 0x11));
            service.addCharacteristic(sensor);
            addDiscoverableService(service);
            android.bluetooth.BluetoothGattService dfu = new android.bluetooth.BluetoothGattService(DFU_SERVICE, 0);
            // Properties 0x18 is write plus notify. The packet characteristic below, with 0x04, is
            // write without response.
            android.bluetooth.BluetoothGattCharacteristic control = new android.bluetooth.BluetoothGattCharacteristic(DFU_CONTROL, 0x18, 0x10);
            control.addDescriptor(new android.bluetooth.BluetoothGattDescriptor(notifications, 0x11));
            dfu.addCharacteristic(control);
            dfu.addCharacteristic(new android.bluetooth.BluetoothGattCharacteristic(DFU_PACKET, 0x04, 0x10));
            addDiscoverableService(dfu);
            // The services are added first, so the discovery that super runs reports them.
            return super.discoverServices();
        }

        /** A descriptor write is acknowledged over the air: after the call, as a device answers. */
        @Implementation
        protected boolean writeDescriptor(android.bluetooth.BluetoothGattDescriptor descriptor) {
            // Posted to the main looper, so the app's onDescriptorWrite arrives after
            // writeDescriptor has returned, as it would from a real device.
            later(() -> super.writeDescriptor(descriptor));
            return true;
        }

        /** A write is acknowledged over the air; the DFU control point then answers on its notifications. */
        @Implementation
        protected boolean writeCharacteristic(android.bluetooth.BluetoothGattCharacteristic written) {
            // Read now, because the app may set the next value on the same characteristic before
            // the posted acknowledgement runs.
            byte[] value = written.getValue();
            // Posted before any answer below, so the app sees the write acknowledged before the
            // control point's notification.
            later(() -> super.writeCharacteristic(written));
            if (written.getUuid().equals(DFU_PACKET)) {
                // Packets append to the current object's buffer. Data objects are never reset, so
                // offsets keep counting across objects.
                objects[type].write(value, 0, value.length);
                // With receipts 10, a checksum notification follows packets 10, 20, 30 and so on;
                // with 0 none is sent.
                if (receipts > 0 && ++packets % receipts == 0) answer(3, 1, objects[type].size(), crc(objects[type]));
            }
            if (!written.getUuid().equals(DFU_CONTROL)) return true;
            // DFU control values are little-endian.
            java.nio.ByteBuffer request = java.nio.ByteBuffer.wrap(value).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            switch (request.get()) {
                // Select answers the maximum object size (256 for command, 4096 for data), the
                // bytes received so far, and their CRC.
                case 6: type = request.get(); answer(6, 1, type == 1 ? 256 : 4096, objects[type].size(), crc(objects[type])); break;
                case 1:
                    type = request.get();
                    // Only the command object starts over. A data object's end counts from what is
                    // already received; for example, 4096 received plus create 4096 gives end
                    // 8192.
                    if (type == 1) objects[1].reset();
                    int size = request.getInt();
                    end = objects[type].size() + size;
                    // Only a data object shorter than 4096 bytes ends the image. An image whose
                    // length is a multiple of 4096 has no such object, so the mini does not
                    // restart.
                    last = type == 2 && size < 4096;
                    answer(1, 1);
                    break;
                // The mask reads the 16-bit receipt count as unsigned.
                case 2: receipts = request.getShort() & 0xFFFF; packets = 0; answer(2, 1); break;
                case 3: answer(3, 1, objects[type].size(), crc(objects[type])); break;
                case 4:
                    // Execute answers result 1 when exactly end bytes arrived, and 8 otherwise.
                    answer(4, objects[type].size() == end ? 1 : 8);
                    // Executing the last object drops the link half a second later, as the mini
                    // restarts into the image.
                    if (last && objects[type].size() == end) new android.os.Handler(Looper.getMainLooper()).postDelayed(this::disconnect, 500);
                    break;
                // Any other op code is answered with result 2, echoing the first byte of the
                // request.
                default: answer(value[0], 2);
            }
            return true;
        }

        /** A notification on the control point: 0x60, the request's op code, the result, then 32-bit values. */
        private void answer(int op, int result, int... values) {
            // The answer takes 3 header bytes plus 4 per value; for example, select's three values
            // give 15 bytes.
            java.nio.ByteBuffer answer = java.nio.ByteBuffer.allocate(3 + 4 * values.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            answer.put((byte) 0x60).put((byte) op).put((byte) result);
            for (int v : values) answer.putInt(v);
            later(() -> {
                // The value is set on the characteristic too, for an app callback that reads it
                // from there instead of from the array.
                android.bluetooth.BluetoothGattCharacteristic control = gatt.getService(DFU_SERVICE).getCharacteristic(DFU_CONTROL);
                control.setValue(answer.array());
                getGattCallback().onCharacteristicChanged(gatt, control, answer.array());
            });
        }

        private static void later(Runnable radio) {
            new android.os.Handler(Looper.getMainLooper()).post(radio);
        }

        private static int crc(ByteArrayOutputStream received) {
            java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            crc.update(received.toByteArray());
            // The cast keeps the CRC's low 32 bits, which is the pattern sent.
            return (int) crc.getValue();
        }
    }

    /** What the phone printed (texts, and the output of a restarted process), for a test to read. */
    public final StringBuilder printed = new StringBuilder();
    /**
     * The application of the current sandbox; FreshProcess gives every test a new one.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * The front of the deque (push, peek, pop) is the screen in front.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /** A screen started for a result, and the request that started it. */
    private final Map<Activity, Intent> requests = new HashMap<>();
    private final List<String> script = new ArrayList<>();
    /**
     * Set by an uncaught exception or a restart. From then on only restart, wait and texts are
     * accepted.
     */
    private boolean dead;
    /** The phone's media store (the system's, so its rows outlive the app's process). */
    final MediaStoreProvider media;
    /** The toasts that texts printed already; when the finger went down (down, up). */
    private int toastsSeen;
    /**
     * The down time that down records and up reuses, so both form one gesture.
     */
    private long pressed;

    public Phone() throws Exception {
        // Every permission the manifest requests starts granted; withoutPermission takes some
        // back.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE_ID);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Id 0 faces back and id 1 faces front, matching CameraInfo's facing constants.
            // Orientation 90 is a portrait phone's sensor mount.
            info.facing = id;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
            for (int quality : new int[]{CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_1080P, CamcorderProfile.QUALITY_720P}) {
                // Both cameras get the same profile at each of the four qualities, so any quality
                // the app asks for exists.
                ShadowCamcorderProfile.addProfile(id, quality, ShadowCamcorderProfile.createProfile(
                        10, quality, 2, 30, 12000000, 30, 1920, 1080, 3, 128000, 48000, 2));
            }
        }
        wifi(true);
        // Registered under MediaStore's authority, so the app's content resolver reaches this
        // store.
        media = Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY).get();
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(LATITUDE);
        here.setLongitude(LONGITUDE);
        // The last known fix is there from the start, so the app has a position before any
        // location action.
        shadowOf(app.getSystemService(android.location.LocationManager.class)).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
        // The display draws its frames as time passes (an animation takes its own time).
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // die runs the handler that was in place before the phone's.
        Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> die(appHandler, thread, e));
    }

    /** Puts a JSON tree into the database stand-in's file (merged over what is there), before the start. */
    public void lay(String json) throws Exception {
        File file = new File(app.getFilesDir(), "firebase_database.json");
        // Merged over the file that is already there, so several lay calls add up.
        org.json.JSONObject tree = file.exists() ? new org.json.JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new org.json.JSONObject();
        merge(tree, new org.json.JSONObject(json));
        Files.write(file.toPath(), tree.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void merge(org.json.JSONObject into, org.json.JSONObject from) throws Exception {
        for (java.util.Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = from.get(key);
            // Objects are merged key by key, and any other value replaces. For example, laying
            // {a:{b:1}} over {a:{c:2}} gives {a:{b:1,c:2}}, but {a:5} replaces the whole of a.
            if (value instanceof org.json.JSONObject && into.opt(key) instanceof org.json.JSONObject) merge(into.getJSONObject(key), (org.json.JSONObject) value);
            else into.put(key, value);
        }
    }

    /** The storage server holds a photo at PATH (a user's upload, where the storage stand-in keeps it), before the start. */
    public void store(String path) throws IOException {
        File file = new File(app.getFilesDir(), "firebase-storage/" + path);
        // Creates the folders of the path, such as DIVEROID/images/UID/, before the file is
        // written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), jpegOf(Color.rgb(190, 90, 60)));
    }

    /** A phone without a device id: TelephonyManager.getDeviceId answers null. */
    public Phone withoutDeviceId() {
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(null);
        return this;
    }

    /** A phone without cameras (before the start). */
    public Phone withoutCamera() {
        ShadowCamera.clearCameraInfo();
        return this;
    }

    /** The user taps the app's icon. */
    public Phone start() throws Exception {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Phone start(Intent intent) throws Exception {
        open(intent, null);
        return this;
    }

    /** Plays actions, one per line or separated by ';'. */
    public Phone play(String actions) throws Exception {
        // Lines go to the end of the pending script; restart hands whatever is still pending to
        // the new process.
        for (String line : actions.split("[;\n]")) script.add(line.trim());
        while (!script.isEmpty()) {
            String line = script.remove(0);
            // An empty line comes from a doubled ';' or a trailing newline.
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            try {
                act(line);
                // Settling after every action makes started services run and started screens show
                // before the next action.
                settle();
            } catch (RuntimeException e) {
                // An exception the app's code throws on the main thread goes to the process's handler.
                if (!thrownByApp(e)) throw e;
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
        }
        return this;
    }

    private static boolean thrownByApp(Throwable e) {
        for (StackTraceElement frame : e.getStackTrace()) {
            String name = frame.getClassName();
            // Any frame in these packages counts the exception as the app's.
            if (name.startsWith("com.vallerix.") || name.startsWith("app.") || name.startsWith("media.")) return true;
        }
        return false;
    }

    private void act(String line) throws Exception {
        String[] words = line.split("\\s+");
        // rest keeps its inner spaces, so "tap Sign in" looks for the text "Sign in".
        String rest = line.substring(words[0].length()).trim();
        if (dead && !words[0].matches("restart|wait|texts")) {
            throw new AssertionError("the app's process has ended; only restart, wait or texts can follow");
        }
        switch (words[0]) {
            case "tap": tap(find(rest)); break;
            case "press": find(rest).performLongClick(); break;
            case "hold": drag(find(words[1]), 0, 0, Long.parseLong(words[2])); break;
            case "drag": drag(find(words[1]), Float.parseFloat(words[2]), Float.parseFloat(words[3]), Long.parseLong(words[4])); break;
            case "row": row(find(words[1]), Integer.parseInt(words[2])); break;
            case "menu": shadowOf(current()).clickMenuItem(id(words[1])); break;
            // The text is whatever follows the field's id, inner spaces included. "type ID" with
            // no text clears the field.
            case "type": (words[1].equals("-") ? field() : (EditText) find(words[1])).setText(words.length > 2 ? rest.substring(words[1].length()).trim() : ""); break;
            case "down": touchAt(find(rest), pressed = SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, .5f, .5f); break;
            case "up": touchAt(find(rest), pressed, MotionEvent.ACTION_UP, .5f, .5f); break;
            case "back": back(); break;
            case "wait": waitFor(Long.parseLong(words[1])); break;
            case "pick": pick(); break;
            case "power": app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED)); break;
            case "wifi": wifi(words[1].equals("on")); break;
            case "notification": notification(rest); break;
            case "usb": deliver(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)); break;
            // "restart power" starts the new process for the broadcast with no screen, while a
            // plain restart launches it.
            case "restart": restart(rest.equals("power")); break;
            case "shot": shot(words[1]); break;
            // texts(null) prints the home-screen line instead of reading a screen that is gone.
            case "texts": texts(dead || current() == null ? null : top()); break;
            case "permission": permission(words[1].equals("allow")); break;
            case "push": push(words); break;
            case "token": token(words[1]); break;
            case "crash": Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("a fault in the app")); break;
            case "location": location(Double.parseDouble(words[1]), Double.parseDouble(words[2])); break;
            case "cable": if (words[1].equals("off")) unplug(); else cable(words[1]); break;
            case "pick-broken": pick("not a photo".getBytes(StandardCharsets.UTF_8)); break;
            case "gallery": gallery(words[1].equals("video")); break;
            case "mini": mini(words); break;
            case "point": point(find(words[1]), Float.parseFloat(words[2]), Float.parseFloat(words[3])); break;
            // Removing the stored uid ends the session only for the next process start, because
            // the running process has already read it.
            case "auth": app.getSharedPreferences("com.google.firebase.auth.api.Store", Context.MODE_PRIVATE).edit().remove("signedInUid").commit(); break;
            default: throw new AssertionError("unknown action: " + line);
        }
    }

    // ---- the screen ----

    public Activity current() {
        // Null once every screen has finished or after a restart.
        return screens.isEmpty() ? null : screens.peek().get();
    }

    /** What the finger and eye meet: a popup window in front, the last dialog the current screen shows, or else the screen. */
    public View top() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // Only a focusable popup that belongs to the current screen takes the finger; any other
        // popup is looked past.
        if (popup != null && popup.isShowing() && popup.isFocusable() && popup.getContentView().getContext() == current()) return popup.getContentView().getRootView();
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            Context context = dialog.getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) context = ((ContextWrapper) context).getBaseContext();
            // A window of no size (an overlay that lets touches through) is neither seen nor touched.
            View window = dialog.getWindow().getDecorView();
            // The search goes from the newest dialog back, so the dialog in front wins.
            if (dialog.isShowing() && context == current() && (window.getWidth() != 0 || window.getHeight() != 0)) return dialog;
        }
        return null;
    }

    /** The texts the screen (or the dialog in front of it) shows now. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(top(), texts);
        return texts;
    }

    private void collect(View view, List<String> texts) {
        // Texts are collected depth first, in the tree's order, and hidden or empty views are
        // skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Prints the screen's name and texts (or that the app shows none), then the toasts shown since the last time. */
    private void texts(View screen) {
        List<String> texts = screen == null ? new ArrayList<>() : texts();
        // The header goes first, before the screen's texts and the toasts.
        texts.add(0, screen == null ? "[no screen: the phone's home screen]" : "[" + current().getClass().getSimpleName() + "]");
        List<android.widget.Toast> toasts = shadowOf(app).getShownToasts();
        // Only toasts after toastsSeen are listed, so every toast is printed once. Their text
        // comes from the shadow's field.
        for (android.widget.Toast toast : toasts.subList(toastsSeen, toasts.size())) texts.add("toast: " + org.robolectric.util.ReflectionHelpers.getField(shadowOf(toast), "text"));
        toastsSeen = toasts.size();
        for (String text : texts) {
            System.out.println(text);
            printed.append(text).append('\n');
        }
    }

    private void shot(String file) throws Exception {
        View root = top();
        // Bitmap.createBitmap throws on a width or height of 0, so a screenshot needs a laid-out
        // window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(project(file).toFile())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The focused text field in front, or else its only one (a field with no id). */
    private EditText field() {
        View focused = top().findFocus();
        if (focused instanceof EditText) return (EditText) focused;
        List<View> fields = new ArrayList<>();
        fields(top(), fields);
        // Zero fields, or several without focus, stop the script instead of typing into a guessed
        // one.
        if (fields.size() != 1) throw new AssertionError(fields.size() + " text fields on " + current().getClass().getSimpleName());
        return (EditText) fields.get(0);
    }

    private void fields(View view, List<View> found) {
        if (view instanceof EditText && view.isShown()) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) fields(((ViewGroup) view).getChildAt(i), found);
        }
    }

    private int id(String name) {
        int id = current().getResources().getIdentifier(name, "id", current().getPackageName());
        // Falls back to Android's own ids, such as list, when the app has no id of that name.
        return id != 0 ? id : current().getResources().getIdentifier(name, "id", "android");
    }

    /** A view by id name (ID#N: the Nth one), or else by the text it shows. */
    public View find(String idOrText) {
        // "ID#N" splits at '#'. When ID is no id, the whole string, '#' included, is matched as
        // text, and N is ignored.
        String[] parts = idOrText.split("#");
        int id = id(parts[0]);
        List<View> found = new ArrayList<>();
        if (id != 0) withId(top(), id, found);
        if (found.isEmpty()) withText(top(), idOrText, found);
        int n = parts.length > 1 && id != 0 ? Integer.parseInt(parts[1]) : 1;
        // Asking for #3 when only two views match fails here, instead of returning the wrong one.
        if (found.size() < n) throw new AssertionError("no view " + idOrText + " on " + current().getClass().getSimpleName());
        return found.get(n - 1);
    }

    private void withId(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown()) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) withId(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    private void withText(View view, String text, List<View> found) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) withText(((ViewGroup) view).getChildAt(i), text, found);
        }
    }

    // ---- the finger ----

    /** A finger on a view that takes no clicks lands on the first parent that does. */
    private void tap(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    /** Down on the view's centre, moves in steps of 100 ms to DX, DY, up. */
    private void drag(View view, float dx, float dy, long ms) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre is in window coordinates, because the events go to the root view.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        touch(root, down, MotionEvent.ACTION_DOWN, x, y);
        // At least one step: 300 ms gives 3 moves of 100 ms, 50 ms gives one move of 50 ms, and
        // 250 ms gives 2 moves of 125 ms.
        long steps = Math.max(1, ms / 100);
        for (long step = 1; step <= steps; step++) {
            waitFor(ms / steps);
            touch(root, down, MotionEvent.ACTION_MOVE, x + dx * step / steps, y + dy * step / steps);
        }
        touch(root, down, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private void touch(View root, long down, int action, float x, float y) {
        // Every event of one gesture carries the same down time, as Android's gesture detectors
        // expect.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
        // One frame (16 ms) passes after every event, so posted touch work such as a click runs.
        idle();
    }

    /** A tap on the centre of row N, brought into view, as a finger taps it. */
    private void row(View list, int position) {
        View row;
        if (list instanceof RecyclerView) {
            RecyclerView recycler = (RecyclerView) list;
            recycler.scrollToPosition(position);
            // Waits up to 30 frames for the recycler to lay out the row after scrolling. A row
            // still missing then throws a NullPointerException below.
            for (int frame = 0; frame < 30 && recycler.findViewHolderForAdapterPosition(position) == null; frame++) idle();
            row = recycler.findViewHolderForAdapterPosition(position).itemView;
        } else {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            adapterView.setSelection(position);
            idle();
            // getChildAt counts from the first visible row; for example, row 12 with row 10 first
            // is child 2.
            row = adapterView.getChildAt(position - adapterView.getFirstVisiblePosition());
        }
        point(row, .5f, .5f);
        // a list shows the row pressed for a moment before it takes the click
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getPressedStateDuration()));
    }

    /** The back key goes to the dialog in front, or else to the screen. */
    private void back() {
        // A dialog in front takes back before the screen does.
        if (dialog() != null) dialog().onBackPressed();
        else current().onBackPressed();
    }

    // ---- Android's part ----

    private void idle() {
        // About one frame of a 60 Hz display.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Lets N ms pass on the phone's clock and for its background threads, 100 ms at a time. */
    public void waitFor(long ms) throws Exception {
        for (long passed = 0; passed < ms; passed += 100) {
            // The real sleep lets the app's background threads run alongside the main looper's
            // clock.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
            // Every 100 ms a previewing camera delivers one frame.
            for (Shutter camera : Shutter.framing) camera.frame();
            // The cable sends again each time the clock passes a whole second; for example, wait
            // 2500 sends at 1000 and 2000 ms.
            if (computer != null && (passed + 100) % 1000 == 0) ext.usb.serial.driver.core.UsbSerialPort.fromCable(hex(computer));
            if (!dead && current() != null) {
                View screen = current().getWindow().getDecorView();
                frame(top());
                draw(screen);
                // A dialog or popup in front gets drawn as well.
                if (top() != screen) draw(top());
            }
        }
    }

    /** What the display draws into. */
    private Bitmap display;

    /**
     * The display draws a shown window, so what changes from one draw to the next (a fade-in) moves
     * on; only with real graphics (NATIVE), as Robolectric's legacy canvas fails where a phone's doesn't.
     */
    private void draw(View window) {
        // Skipped for a window of no size, which cannot be drawn into, and under legacy graphics.
        if (window.getWidth() == 0 || window.getHeight() == 0
                || org.robolectric.config.ConfigurationRegistry.get(org.robolectric.annotation.GraphicsMode.Mode.class) != org.robolectric.annotation.GraphicsMode.Mode.NATIVE) return;
        // The same bitmap is reused while the window keeps its size.
        if (display == null || display.getWidth() != window.getWidth() || display.getHeight() != window.getHeight()) {
            display = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        }
        window.draw(new Canvas(display));
    }

    /** A frame of the display: each view works out its scroll, so what scrolls on its own moves on (a pager turning to its page). */
    private void frame(View view) {
        // computeScroll steps a view's scroller, so a scroll started earlier advances by one
        // frame.
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) frame(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * What Android does after each step: runs the services the app started, removes a screen that
     * finished (handing its result back), and shows an activity the app started.
     */
    private void settle() throws Exception {
        idle();
        // Surfaces are handed out before services and new screens, so a preview shown by the last
        // action gets its surface now.
        if (!dead && current() != null) surfaces(current().getWindow().getDecorView());
        // Repeats until a whole pass changes nothing, since a service may start a screen and a
        // screen may finish at once.
        for (boolean changed = true; changed && !dead; ) {
            changed = false;
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                // Each start is run once, as flags 0 with start id 1.
                Robolectric.buildService(type, service).create().startCommand(0, 1);
                idle();
                changed = true;
            }
            while (!screens.isEmpty() && current().isFinishing()) {
                ActivityController<? extends Activity> gone = screens.pop();
                Intent request = requests.remove(gone.get());
                // The finished screen is destroyed before the one beneath it resumes.
                gone.pause().stop().destroy();
                if (!screens.isEmpty()) {
                    if (request != null) {
                        // The result arrives before restart and resume, the order in which Android
                        // calls onActivityResult.
                        shadowOf(current()).receiveResult(request, shadowOf(gone.get()).getResultCode(), shadowOf(gone.get()).getResultIntent());
                    }
                    // The screen beneath gets its own orientation back before it resumes.
                    orient(current().getClass());
                    screens.peek().restart().resume().visible();
                }
                idle();
                changed = true;
            }
            Intent next = shadowOf(app).peekNextStartedActivity();
            // A pick request stays queued for the pick action, and the screens started after it
            // wait behind it.
            if (next != null && !isPick(next)) {
                follow();
                changed = true;
            }
        }
    }

    /** Shows a screen over the current one; one started for a result gets its caller. */
    private void open(Intent intent, Activity caller) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The screen behind pauses and stops before the new one is created.
        if (current() != null) screens.peek().pause().stop();
        // The orientation is set before the build, so the new screen loads resources for it.
        orient(type);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        if (caller != null) {
            // The request is keyed by the screen's instance, which is how settle hands the result
            // to the caller.
            requests.put(controller.get(), intent);
            shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
        }
        screens.push(controller);
        controller.setup();
        idle();
    }

    /** An activity the manifest fixes to landscape is shown in landscape. */
    private void orient(Class<?> type) {
        ActivityInfo info;
        try {
            info = app.getPackageManager().getActivityInfo(new ComponentName(app, type), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("not in the manifest: " + type, e);
        }
        boolean land = info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        // "+land" and "+port" change only the orientation and keep the other qualifiers.
        RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
    }

    /** The requests that the system picker answers (see pick). */
    private static final List<String> PICKS = java.util.Arrays.asList(Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT);

    private static boolean isPick(Intent intent) {
        Intent chosen = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // A chooser wrapping a pick counts as a pick too.
        return PICKS.contains(intent.getAction()) || chosen != null && PICKS.contains(chosen.getAction());
    }

    /**
     * Shows the activities the app started, as the phone would: several started together in their
     * order, the last in front; one for another app is only printed.
     */
    private void follow() throws Exception {
        Activity starter = current();
        Deque<Intent> started = new ArrayDeque<>();
        // Pushed, so the screens open in the reverse of the order in which they are taken here;
        // the last one opened is in front.
        for (Intent next; (next = shadowOf(app).peekNextStartedActivity()) != null && !isPick(next); ) started.push(shadowOf(app).getNextStartedActivity());
        if (started.isEmpty()) throw new AssertionError("the app started no activity");
        for (Intent intent : started) {
            org.robolectric.shadows.ShadowActivity.IntentForResult forResult = starter == null ? null : shadowOf(starter).peekNextStartedActivityForResult();
            // A for-result entry is taken only when it is the same intent; otherwise it is left
            // for the next one.
            if (forResult != null && forResult.intent.filterEquals(intent)) shadowOf(starter).getNextStartedActivityForResult();
            else forResult = null;
            // An intent without a component is meant for another app. It is printed and never
            // opened.
            if (intent.getComponent() == null) {
                System.out.println("started for another app: " + intent);
                printed.append("started for another app: ").append(intent).append('\n');
                continue;
            }
            open(intent, forResult != null ? starter : null);
        }
    }

    /** The system picker answers with a photo that the host puts into the media store. */
    private void pick() throws Exception {
        pick(jpegOf(Color.rgb(40, 110, 150)));
    }

    private void pick(byte[] photo) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(current()).getNextStartedActivityForResult();
        if (request == null) throw new AssertionError("the app asked for no picture");
        // Also taken off the started activities, so settle does not meet the pick again.
        shadowOf(app).getNextStartedActivity();
        ContentValues values = new ContentValues();
        // The time in the name keeps two picks from sharing a name.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (java.io.OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            out.write(photo);
        }
        shadowOf(current()).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** A small JPEG of one colour with a lighter band, as a camera or a gallery holds it. */
    public static byte[] jpegOf(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The band covers rows 16 to 31, the middle third of the 48 rows.
        for (int x = 0; x < 64; x++) for (int y = 16; y < 32; y++) bitmap.setPixel(x, y, Color.rgb(200, 180, 120));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private void wifi(boolean on) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Wi-Fi off leaves the phone online through mobile data, not offline.
        shadowOf(connectivity).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The user taps a notification the app posted: the newest, or the one whose title or text is TEXT. */
    private void notification(String text) throws Exception {
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        for (int i = posted.size() - 1; i >= 0; i--) {
            Notification notification = posted.get(i);
            // An empty TEXT matches the newest notification.
            if (text.isEmpty() || text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    || text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                deliver(shadowOf(notification.contentIntent).getSavedIntent());
                return;
            }
        }
        throw new AssertionError("no notification " + text);
    }

    /** An intent the system delivers: to the running screen that takes it, or else starting it. */
    private void deliver(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            // An implicit intent is resolved to the app's activity that handles it.
            intent.setComponent(app.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
        }
        // A screen already in front gets the intent through onNewIntent instead of a second copy.
        if (current() != null && current().getComponentName().equals(intent.getComponent())) {
            screens.peek().newIntent(intent);
        } else {
            open(intent, null);
        }
    }

    /** An uncaught exception: the app's handler runs, and the process ends when it asks to. */
    private void die(Thread.UncaughtExceptionHandler appHandler, Thread thread, Throwable e) {
        System.out.println("uncaught exception on " + thread.getName() + ":");
        e.printStackTrace(System.out);
        // Only System.exit from the dying thread is refused, so the app's handler cannot end the
        // JVM that runs the tests; every other check passes.
        SecurityManager guard = new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkPermission(Permission perm, Object context) { }
            @Override public void checkExit(int status) {
                if (Thread.currentThread() == thread) throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(guard);
        try {
            if (appHandler != null) appHandler.uncaughtException(thread, e);
        } catch (SecurityException exit) {
            System.out.println("the app ended its process (" + exit.getMessage() + ")");
        } finally {
            // Reset even when the handler throws something else, so no later code runs under this
            // guard.
            System.setSecurityManager(null);
        }
        // The process counts as dead whether or not the handler asked to exit.
        dead = true;
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // Prints the intent that a restart will use to start the new process.
        if (alarm != null) System.out.println("scheduled: " + shadowOf(alarm.operation).getSavedIntent());
    }

    /**
     * The process starts again cold: a new JVM on the same files, from the alarm the app set
     * (if any) or the launcher, playing the rest of the script.
     */
    private void restart(boolean power) throws Exception {
        // Only peeked, so the alarm stays scheduled in the copied state.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // "power" goes in front of the rest of the script, so the new process gets the broadcast
        // first; no launch intent is passed (below).
        if (power) script.add(0, "power");
        Intent launch = alarm != null ? shadowOf(alarm.operation).getSavedIntent()
                : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The screens are paused and stopped but never destroyed, as when a process is killed.
        for (ActivityController<? extends Activity> screen : screens) screen.pause().stop();
        screens.clear();
        dead = true;
        Path data = Files.createTempDirectory("phone-data");
        // The app's data folder is copied for the new process, which restores it from the RESTORE
        // property.
        copy(new File(app.getApplicationInfo().dataDir).toPath(), data);
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        // The new JVM gets this one's arguments too, agents and -D properties included.
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.add("-cp");
        // surefire.test.class.path, when surefire sets it, holds the full test class path;
        // otherwise the JVM's own is used.
        command.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
        command.add("-D" + StartApp.RESTORE + "=" + data);
        // the external storage (photos, videos) stays where it is, and a plugged-in cable stays plugged
        // in; the servers' data is in the files, which the new process's own local server serves
        command.add("-D" + StartApp.EXTERNAL + "=" + Environment.getExternalStorageDirectory() + File.pathSeparator + Environment.getExternalStoragePublicDirectory(null));
        if (computer != null) command.add("-D" + StartApp.CABLE + "=" + computer);
        Path store = Files.createTempDirectory("phone-media").resolve("media.db");
        // The media store's rows are saved to a file, so the new process loads them again.
        media.save(store);
        command.add("-D" + StartApp.MEDIA + "=" + store);
        // The launch intent travels as an intent: URI string.
        if (!power) command.add("-D" + StartApp.LAUNCH + "=" + launch.toUri(Intent.URI_INTENT_SCHEME));
        // The pending actions are joined with ';'. Clearing the script below leaves none for this
        // process.
        command.add("-Dactions=" + String.join(";", script));
        command.add("-Dbasedir=" + System.getProperty("basedir", ""));
        command.add("org.junit.runner.JUnitCore");
        command.add(StartApp.class.getName());
        script.clear();
        // The new process's errors are merged into its output, and both are echoed and added to
        // printed.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (InputStream in = process.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                String text = new String(buffer, 0, n, StandardCharsets.UTF_8);
                System.out.print(text);
                printed.append(text);
            }
        }
        process.waitFor();
    }

    static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                // Files.walk visits a folder before its contents, so the target folder exists
                // before its files are copied.
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** A phone whose user has not yet granted these runtime permissions: the app's prompt asks (before the start). */
    public Phone withoutPermission(String... permissions) {
        shadowOf(app).denyPermissions(permissions);
        return this;
    }

    /** The user answers the app's last permission prompt, shown in front of the screen. */
    private void permission(boolean allow) throws Exception {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(current()).getLastRequestedPermission();
        if (request == null) throw new AssertionError("the app asked for no permission");
        // The results start at 0, which is PERMISSION_GRANTED, so only a deny has to fill them.
        int[] results = new int[request.requestedPermissions.length];
        if (allow) shadowOf(app).grantPermissions(request.requestedPermissions);
        else java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The screen pauses behind the prompt and resumes after it, as it does when the system
        // shows one.
        screens.peek().pause();
        // This is the result key Activity uses for permission requests, so the answer reaches
        // onRequestPermissionsResult.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, current(), "dispatchActivityResult",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "@android:requestPermissions:"),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, answer),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "permission prompt"));
        screens.peek().resume();
    }

    /** Firebase Messaging hands a push message (KEY=VALUE extras) to the app's messaging service. */
    private void push(String[] words) throws Exception {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // The word is split at the first '=' only, so "a=b=c" gives key a and value "b=c". A word
        // without '=' throws.
        for (int i = 1; i < words.length; i++) intent.putExtra(words[i].split("=", 2)[0], words[i].split("=", 2)[1]);
        toService(intent);
    }

    /** The app instance gets a new push token (kept where the Instance ID stand-in keeps it), and the app's service is told. */
    private void token(String token) throws Exception {
        // The token is stored before the service is told, so the service reads the new one.
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit().putString("token", token).commit();
        toService(new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
    }

    /** Starts the app's service that the manifest names for the intent's action. */
    private void toService(Intent intent) throws Exception {
        intent.setPackage(app.getPackageName());
        // The service is found by the intent's action, only among the app's own services.
        String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent.setClassName(app, name)).create().startCommand(0, 1);
    }

    /** The phone's location providers (GPS and network) report a fix at LAT, LON. */
    private void location(double lat, double lon) {
        for (String provider : new String[]{android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER}) {
            android.location.Location fix = new android.location.Location(provider);
            fix.setLatitude(lat);
            fix.setLongitude(lon);
            // Stamped now, so the app does not take the fix for an old one.
            fix.setTime(System.currentTimeMillis());
            shadowOf(app.getSystemService(android.location.LocationManager.class)).simulateLocation(fix);
        }
    }

    /** Sizes told to each shown surface view (the display's compositor creates, sizes and destroys surfaces). */
    private final Map<android.view.SurfaceView, String> surfaceSizes = new java.util.WeakHashMap<>();

    /** A surface view that is shown and laid out gets its surface (created, then sized); one no longer shown loses it. */
    private void surfaces(View view) {
        if (view instanceof android.view.SurfaceView) {
            android.view.SurfaceView surface = (android.view.SurfaceView) view;
            org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
            // null means the view is hidden or not laid out; otherwise the size is a string such
            // as "1080x1920".
            String size = surface.isShown() && surface.getWidth() > 0 ? surface.getWidth() + "x" + surface.getHeight() : null;
            String told = surfaceSizes.get(surface);
            if (size != null && !size.equals(told)) {
                // surfaceCreated is sent only the first time; a later size change sends only
                // surfaceChanged. The callbacks are copied because a callback may add or remove
                // one.
                if (told == null) for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
                surfaceSizes.put(surface, size);
                holder.emitSurfaceChanged(android.graphics.PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
            } else if (size == null && told != null) {
                surfaceSizes.remove(surface);
                for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceDestroyed(holder);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) surfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    /** What the wired computer last sent (HEX), and sends again every second while plugged in. */
    private String computer;

    /** The PL2303 cable (one interface, a bulk endpoint each way) is plugged in once; the computer sends HEX. */
    void cable(String hex) {
        UsbManager usb = app.getSystemService(UsbManager.class);
        // The device is added once; later cable actions only send data.
        if (usb.getDeviceList().isEmpty()) {
            // Interface class 255 is vendor-specific.
            android.hardware.usb.UsbInterface serial = new android.hardware.usb.UsbInterface(0, 0, null, 255, 0, 0);
            // 0x83 is an IN endpoint (bit 7 set) and 0x02 an OUT one, both bulk (type 2) with
            // 64-byte packets.
            serial.setEndpoints(new android.os.Parcelable[]{new android.hardware.usb.UsbEndpoint(0x83, 2, 64, 0), new android.hardware.usb.UsbEndpoint(0x02, 2, 64, 0)});
            android.hardware.usb.UsbConfiguration config = new android.hardware.usb.UsbConfiguration(1, null, 0x80, 50);
            config.setInterfaces(new android.os.Parcelable[]{serial});
            // The final true grants the app permission for the device, as the user allowing it.
            shadowOf(usb).addOrUpdateUsbDevice(new android.hardware.usb.UsbDevice.Builder("/dev/bus/usb/001/002", 1659, 8963, 0, 0, 0,
                    "Prolific", "USB-Serial", "4.00", new android.hardware.usb.UsbConfiguration[]{config}, null, false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Stub() {
                        @Override public String getSerial(String packageName) { return "0001"; }
                    }), true);
        }
        // Remembered, so waitFor sends it again each second and a restart keeps the cable plugged
        // in.
        ext.usb.serial.driver.core.UsbSerialPort.fromCable(hex(computer = hex));
    }

    /** The cable is pulled out: the USB device is gone and the app's open port ends. */
    private void unplug() {
        UsbManager usb = app.getSystemService(UsbManager.class);
        for (android.hardware.usb.UsbDevice device : new ArrayList<>(usb.getDeviceList().values())) shadowOf(usb).removeUsbDevice(device);
        ext.usb.serial.driver.core.UsbSerialPort.unplug();
        computer = null;
    }

    /** The Bluetooth mini near the phone, once one advertised. */
    private android.bluetooth.BluetoothDevice mini;

    private void mini(String[] words) {
        if (words[1].equals("data") || words[1].equals("off")) {
            List<android.bluetooth.BluetoothGatt> gatts = shadowOf(mini).getBluetoothGatts();
            // The newest GATT connection to the mini is the one the app is using.
            android.bluetooth.BluetoothGatt gatt = gatts.get(gatts.size() - 1);
            if (words[1].equals("off")) {
                // Switched off: it stops advertising and its link drops.
                ((java.util.Set<?>) org.robolectric.util.ReflectionHelpers.getField(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()), "scanResults")).clear();
                shadowOf(mini).simulateGattConnectionChange(android.bluetooth.BluetoothGatt.GATT_SUCCESS, android.bluetooth.BluetoothProfile.STATE_DISCONNECTED);
                return;
            }
            android.bluetooth.BluetoothGattCharacteristic sensor = gatt.getService(MINI_SERVICE).getCharacteristic(MINI_SENSOR);
            sensor.setValue(hex(words[2]));
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, sensor);
            return;
        }
        byte[] name = words[1].getBytes(StandardCharsets.US_ASCII);
        // 3 bytes of flags, 18 for the 128-bit service UUID and 2 for the name header, so 23 plus
        // the name; "MINI1" gives 28.
        java.nio.ByteBuffer record = java.nio.ByteBuffer.allocate(23 + name.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // A 128-bit UUID goes in little-endian, so the least significant half comes first.
        record.put(new byte[]{2, 1, 6, 17, 7}).putLong(MINI_SERVICE.getLeastSignificantBits()).putLong(MINI_SERVICE.getMostSignificantBits());
        // Type 9 is the complete local name, and the length byte counts the type byte.
        record.put((byte) (name.length + 1)).put((byte) 9).put(name);
        mini = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(words[2]);
        // It takes the connection a phone asks for (connectGatt); the answer comes over the air, after the call.
        shadowOf(mini).setGattConnectionInterceptor(gatt -> MiniGatt.later(() -> {
            // A connection that is already up, or a GATT closed before this posted step runs, is
            // left alone.
            if (!shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed()) gatt.connect();
        }));
        android.bluetooth.le.ScanResult result = new android.bluetooth.le.ScanResult(mini, android.bluetooth.le.ScanRecord.parseFromBytes(record.array()), -60, SystemClock.elapsedRealtimeNanos());
        org.robolectric.shadows.ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (org.robolectric.shadows.ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(scanner.getActiveScans())) {
            // Scans running now get the result through their callback, and scans started later
            // find it in the scanner. A scan with no filters gets no callback here, because
            // anyMatch over an empty list is false.
            if (scan.scanCallback() != null && scan.scanFilters().stream().anyMatch(filter -> filter.matches(result))) scan.scanCallback().onScanResult(1, result);
        }
    }

    private static byte[] hex(String hex) {
        // Two hex digits per byte: "0A1F" gives 0x0A, 0x1F. An odd last digit is dropped.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    /** The phone's gallery gets a new photo, or a video (whose frames the phone's decoder gives), in the media store. */
    private void gallery(boolean video) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "gallery_" + System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/jpeg");
        Uri uri = app.getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (java.io.OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            // A video's file holds a JPEG too; what the decoder gives comes from frames() below.
            out.write(jpegOf(Color.rgb(30, 100, 140)));
        }
        if (video) {
            // The path is read back from where the store put the file, since frames() is keyed by
            // it.
            try (android.database.Cursor row = app.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                row.moveToFirst();
                frames(row.getString(0));
            }
        }
    }

    /** The phone's decoder reads the clip at PATH: one second at 30 fps, its frames at their times. */
    static void frames(String path) {
        byte[] jpeg = jpegOf(Color.rgb(30, 100, 140));
        Bitmap frame = android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // A frame at 500000 µs (mid-clip), as well as the 30 below at i*33333 µs, 0 to 966657.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(path, 500000, frame);
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, "30");
        for (int i = 0; i < 30; i++) org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(path, i * (1000000 / 30), frame);
    }

    /** A tap at a point of a view given as fractions of its width and height (0 0 top left, 1 1 bottom right). */
    private void point(View view, float fx, float fy) {
        long down = SystemClock.uptimeMillis();
        touchAt(view, down, MotionEvent.ACTION_DOWN, fx, fy);
        touchAt(view, down, MotionEvent.ACTION_UP, fx, fy);
    }

    /** A touch at a point of a view, as fractions of its width and height. */
    private void touchAt(View view, long down, int action, float fx, float fy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(view.getRootView(), down, action, at[0] + view.getWidth() * fx, at[1] + view.getHeight() * fy);
    }

    /**
     * The media store as an Android 15 phone runs it for this app: an app in legacy storage
     * (target SDK 29 or lower, requestLegacyExternalStorage, write permission granted) enters a
     * file by its own path (_data), which Robolectric's media store refuses to every app.
     */
    public static class MediaStoreProvider extends android.content.ContentProvider {
        /**
         * All storage goes to Robolectric's media provider; this class only changes query and
         * insert.
         */
        private final android.content.ContentProvider store = Robolectric.buildContentProvider(org.robolectric.fakes.FakeMediaProvider.class).create().get();

        @Override public boolean onCreate() { return true; }
        /** A collection lists its own kind of media only (Robolectric's lists every file under each). */
        @Override public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String kind = uri.getPathSegments().contains("images") ? "image/" : uri.getPathSegments().contains("video") ? "video/" : null;
            // Only a collection URI is filtered; a single row's URI ends in its id and is left
            // alone. For example, images/media gets mime_type LIKE 'image/%'.
            if (kind != null && !uri.getLastPathSegment().matches("\\d+")) {
                selection = android.database.DatabaseUtils.concatenateWhere(selection, MediaStore.MediaColumns.MIME_TYPE + " LIKE '" + kind + "%'");
            }
            return store.query(uri, projection, selection, args, order);
        }
        /** The store's rows, which the system keeps while the app's process starts again: to FILE, and back from it. */
        void save(Path file) {
            // Copies the whole database into FILE in one statement.
            rows().execSQL("VACUUM INTO ?", new Object[]{file.toString()});
        }

        void load(String file) {
            rows().execSQL("ATTACH DATABASE ? AS kept", new Object[]{file});
            // The kept rows are appended in the same column order. The decoder data of videos
            // below lives only in this process, so it is registered again.
            rows().execSQL("INSERT INTO files SELECT * FROM kept.files");
            rows().execSQL("DETACH DATABASE kept");
            try (android.database.Cursor videos = rows().rawQuery("SELECT _data FROM files WHERE mime_type LIKE 'video/%'", null)) {
                while (videos.moveToNext()) frames(videos.getString(0));
            }
        }

        @SuppressWarnings("unchecked")
        private android.database.sqlite.SQLiteDatabase rows() {
            // Robolectric's provider exposes its database only through this private field.
            return ((com.google.common.base.Supplier<android.database.sqlite.SQLiteDatabase>) org.robolectric.util.ReflectionHelpers.getField(store, "dbSupplier")).get();
        }

        @Override public String getType(Uri uri) { return store.getType(uri); }
        @Override public int delete(Uri uri, String selection, String[] args) { return store.delete(uri, selection, args); }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return store.update(uri, values, selection, args); }
        @Override public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException { return store.openFile(uri, mode); }

        @Override public Uri insert(Uri uri, ContentValues values) {
            String path = values.getAsString(MediaStore.MediaColumns.DATA);
            android.content.pm.ApplicationInfo app = getContext().getApplicationInfo();
            boolean legacy = app.targetSdkVersion <= 29 && app.hasRequestedLegacyExternalStorage()
                    && getContext().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            // Without a path, or outside legacy storage, the insert goes to the store unchanged.
            if (path == null || !legacy) return store.insert(uri, values);
            ContentValues rest = new ContentValues(values);
            rest.remove(MediaStore.MediaColumns.DATA);
            // The row is inserted without _data, which the store refuses, and the path is then set
            // by an update.
            Uri row = store.insert(uri, rest);
            ContentValues data = new ContentValues();
            data.put(MediaStore.MediaColumns.DATA, path);
            store.update(row, data, null, null);
            return row;
        }
    }

    /** Back that the app leaves to Android ends the screen through its own finish(), as on a phone (Robolectric's skips it). */
    @Implements(Activity.class)
    public static class Back extends org.robolectric.shadows.ShadowActivity {
        @org.robolectric.annotation.RealObject private Activity activity;

        @Implementation
        protected void onBackPressed() {
            activity.finish();
        }
    }

    /** The phone's JPEG encoder for camera frames (NV21, full-range BT.601), which Robolectric's YuvImage lacks. */
    @Implements(android.graphics.YuvImage.class)
    public static class FrameEncoder {
        @org.robolectric.annotation.RealObject private android.graphics.YuvImage image;

        @Implementation
        protected boolean compressToJpeg(android.graphics.Rect rect, int quality, java.io.OutputStream out) {
            byte[] nv21 = image.getYuvData();
            // The interleaved chroma starts after width*height luma bytes; for example, 640x480
            // puts it at 307200.
            int width = image.getWidth(), chroma = width * image.getHeight();
            int[] pixels = new int[rect.width() * rect.height()];
            for (int y = rect.top; y < rect.bottom; y++) {
                for (int x = rect.left; x < rect.right; x++) {
                    // NV21 stores V then U, one pair per 2x2 block. Even column x&~1 and row y/2
                    // find it; pixel (3,5) uses chroma + 2*width + 2.
                    int at = chroma + y / 2 * width + (x & ~1), luma = nv21[y * width + x] & 0xFF, v = (nv21[at] & 0xFF) - 128, u = (nv21[at + 1] & 0xFF) - 128;
                    // Full-range BT.601, with every channel clamped to 0..255.
                    pixels[(y - rect.top) * rect.width() + x - rect.left] = Color.rgb(Math.max(0, Math.min(255, luma + (int) (1.402f * v))),
                            Math.max(0, Math.min(255, luma - (int) (0.344f * u + 0.714f * v))), Math.max(0, Math.min(255, luma + (int) (1.772f * u))));
                }
            }
            return Bitmap.createBitmap(pixels, rect.width(), rect.height(), Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }

    /** The phone's recorder: when stopped, the clip is in the file the app asked for (an H.264 MP4). */
    @Implements(android.media.MediaRecorder.class)
    public static class Recorder extends org.robolectric.shadows.ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            super.stop();
            try {
                // 30 blank 64x48 frames at 30 fps make one second, the same length frames() tells
                // the decoder.
                org.jcodec.api.SequenceEncoder clip = org.jcodec.api.SequenceEncoder.createSequenceEncoder(new File(getOutputPath()), 30);
                for (int i = 0; i < 30; i++) clip.encodeNativeFrame(org.jcodec.common.model.Picture.create(64, 48, org.jcodec.common.model.ColorSpace.RGB));
                clip.finish();
                // The recorded clip is read the same way a gallery video is.
                frames(getOutputPath());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A file named from the project directory (surefire's basedir): the phone's process runs in "/". */
    public static Path project(String file) {
        // Without basedir the file is resolved against the working directory.
        return java.nio.file.Paths.get(System.getProperty("basedir", "")).resolve(file);
    }
}
