package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import app.net.ServerOrigin;
import app.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The host, not a test: starts the app as Android would (the manifest's Application, then its
 * launcher activity, with the permissions a user grants at the prompts) and plays a script of
 * user actions, one per line or separated by ';':
 * tap ID_OR_TEXT | type ID TEXT | back | wait MS | follow | shot FILE.png | texts
 * Run: mvn test -Dtest=StartApp -Dscript=FILE (or -Dactions="tap Login;texts").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartApp.PlayServices.class, instrumentedPackages = "com.google.android.gms.common")
public class StartApp {
    /** The phone has Google Play services installed and up to date. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(android.content.Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    private final Deque<Activity> screens = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        System.setProperty(ServerOrigin.PROPERTY, StubServer.start());
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        ShadowSettings.setCanDrawOverlays(true);

        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        for (String line : script()) {
            String[] words = line.trim().split("\\s+", 3);
            if (words[0].isEmpty()) continue;
            System.out.println("> " + line.trim());
            switch (words[0]) {
                case "tap": tap(find(line.trim().substring(4).trim())); break;
                case "type": ((EditText) find(words[1])).setText(words.length > 2 ? words[2] : ""); break;
                case "back": back(); break;
                case "wait": waitFor(Long.parseLong(words[1])); break;
                case "follow": follow(); break;
                case "shot": shot(words[1]); break;
                case "texts": texts(top()); break;
                default: throw new IllegalArgumentException("unknown action: " + line);
            }
            idle();
        }
        StubServer.stop();
    }

    private List<String> script() throws Exception {
        String file = System.getProperty("script");
        List<String> lines = new ArrayList<>();
        String text = file != null ? new String(Files.readAllBytes(Paths.get(file)), "UTF-8") : System.getProperty("actions", "texts");
        for (String line : text.split("[;\n]")) lines.add(line);
        return lines;
    }

    private Activity current() {
        return screens.peek();
    }

    /** What the finger and eye meet: the last dialog the current screen shows, or else the screen. */
    private View top() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            Context context = dialog.getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) context = ((ContextWrapper) context).getBaseContext();
            if (dialog.isShowing() && context == current()) return dialog.getWindow().getDecorView();
        }
        return current().getWindow().getDecorView();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets N ms pass on the phone's clock and for its background threads, 100 ms at a time. */
    private void waitFor(long ms) throws InterruptedException {
        for (long passed = 0; passed < ms; passed += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screens.push(Robolectric.buildActivity(type, intent).setup().get());
        idle();
    }

    /** Opens the activity the current screen started last, as the phone would show it. */
    private void follow() throws Exception {
        Intent next = shadowOf(current()).getNextStartedActivity();
        if (next == null) throw new IllegalStateException("the screen started no activity");
        open(next);
    }

    private void back() {
        current().onBackPressed();
        idle();
        if (current().isFinishing() && screens.size() > 1) screens.pop();
    }

    /** A finger on a view that takes no clicks lands on the first parent that does. */
    private void tap(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    private View find(String idOrText) {
        View root = top();
        int id = current().getResources().getIdentifier(idOrText, "id", current().getPackageName());
        View view = id != 0 ? root.findViewById(id) : null;
        if (view == null) view = withText(root, idOrText);
        if (view == null) throw new IllegalArgumentException("no view " + idOrText + " on " + current().getClass().getSimpleName());
        return view;
    }

    private View withText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void texts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i));
        }
    }

    private void shot(String file) throws Exception {
        View root = top();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
