package host;

import android.content.Intent;

import app.net.ServerOrigin;
import app.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The host, not a test: starts the app as Android would (the manifest's Application, then its
 * launcher activity, on the {@link Phone}) and plays a script of actions (see {@link Phone}),
 * given with -Dactions="a;b" or one per line in a file with -Dscript=FILE. -Dtree=FILE.json lays
 * a JSON tree into the database stand-in before the start, -Dstorage=PATH,PATH a photo at each
 * path of the storage stand-in; -Dungranted=PERM,PERM leaves those
 * runtime permissions to the app's prompt. A script that begins with {@code usb} (after a
 * {@code cable HEX}, if any) starts the app through the USB attach instead of the launcher, one that begins with
 * {@code power} through the power-connected broadcast, with no screen.
 * Files are named from the project directory (the phone's process runs in "/").
 * Run: mvn test -Dtest=StartApp -Dactions="tap Login;texts".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {
    /** Set by a restart: the files of the process that ended, and the intent that starts the new one. */
    static final String RESTORE = "phone.restore", LAUNCH = "phone.launch";
    /** Set by a restart: the external storage's two folders that the new process keeps, the cable still plugged in, and the media store's rows. */
    static final String EXTERNAL = "phone.external", CABLE = "phone.cable", MEDIA = "phone.media";

    @Test
    public void run() throws Exception {
        String restore = System.getProperty(RESTORE);
        if (restore != null) {
            // A restart's files go into Robolectric's data directory for the app before the phone
            // exists, so the new process starts with the data of the one that ended.
            Phone.copy(Paths.get(restore), RuntimeEnvironment.getTempDirectory()
                    .createIfNotExists(com.vallerix.divecomputer.R.class.getPackage().getName() + "-dataDir"));
        }
        String external = System.getProperty(EXTERNAL);
        if (external != null) {
            // The value holds two paths joined by the path separator: the external storage
            // directory first, then the public directory.
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(external.split(File.pathSeparator)[0]));
            ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get(external.split(File.pathSeparator)[1]));
        }
        // An unset or empty origin starts the stub server here, and only a server started here is
        // stopped at the end.
        boolean ownServer = System.getProperty(ServerOrigin.PROPERTY, "").isEmpty();
        if (ownServer) System.setProperty(ServerOrigin.PROPERTY, StubServer.start());
        Phone phone = new Phone();
        if (System.getProperty(MEDIA) != null) phone.media.load(System.getProperty(MEDIA));
        String ungranted = System.getProperty("ungranted");
        if (ungranted != null) phone.withoutPermission(ungranted.split(","));
        String tree = System.getProperty("tree");
        if (tree != null) phone.lay(new String(Files.readAllBytes(Phone.project(tree)), "UTF-8"));
        String stored = System.getProperty("storage");
        if (stored != null) for (String path : stored.split(",")) phone.store(path);
        String file = System.getProperty("script");
        // A script file wins over -Dactions, and with neither the script is just "texts".
        String actions = file != null ? new String(Files.readAllBytes(Phone.project(file)), "UTF-8") : System.getProperty("actions", "texts");
        // A cable kept by a restart is plugged in before the new process starts.
        if (System.getProperty(CABLE) != null) phone.cable(System.getProperty(CABLE));
        String launch = System.getProperty(LAUNCH);
        // a cable plugged in first is there when the app starts
        String first = actions.trim().replaceFirst("^cable \\w+\\s*[;\n]\\s*", "");
        // A restart's intent starts the process whatever the script begins with.
        if (launch != null) phone.start(Intent.parseUri(launch, Intent.URI_INTENT_SCHEME));
        else if (!first.startsWith("usb") && !first.startsWith("power")) phone.start();
        phone.play(actions);
        if (ownServer) StubServer.stop();
    }
}
