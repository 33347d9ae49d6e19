package app.session;

import android.content.Context;
import android.content.res.Configuration;

import app.ble.BluetoothListener;
import app.ble.UartDiveReader;

import com.vallerix.divecomputer.DiveroidApplication;
import com.vallerix.divecomputer.android.Objects.ConfigObject;
import com.vallerix.divecomputer.android.Objects.DivingStatusObject;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.diving.SharedDivingSession;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Static access to the process-wide session state held by DiveroidApplication's companion: the
 * signed-in user, the settings, the dive status, the buddy list handed between screens, the open
 * dive session and its Bluetooth and cable devices, plus the app locale. Each getter returns null
 * until that value is set.
 */
public final class SessionHolder {

    private SessionHolder() {
    }

    public static UserObject getCurrentUser() {
        return DiveroidApplication.Companion.getUser();
    }

    public static ConfigObject getConfig() {
        return DiveroidApplication.Companion.getConfig();
    }

    public static DivingStatusObject getDivingStatus() {
        return DiveroidApplication.Companion.getDivingStatus();
    }

    /**
     * The session of the dive screen that is open, or null when none is.
     */
    public static SharedDivingSession getDivingSession() {
        return DiveroidApplication.Companion.getDivingSession();
    }

    /**
     * The listener of the Bluetooth mini device while a scan or connection is running, or null.
     */
    public static BluetoothListener getBluetoothListener() {
        return DiveroidApplication.Companion.getSessionData();
    }

    /**
     * The wired dive computer that is told of dive states with sendSettings(code, on) (0 alarm,
     * 1 dive started, 2 dive finished), or null when no cable reader is set; callers then vibrate
     * the phone instead.
     */
    public static UartDiveReader getNotifier() {
        return DiveroidApplication.Companion.getDataStore();
    }

    /**
     * The buddy list last handed over through DiveroidApplication.AppNowLogObjHolder.setBuddyList.
     */
    public static ArrayList<UserObject> getBuddyList() {
        return DiveroidApplication.Companion.getUsers();
    }

    /**
     * The locale the app shows its texts in: the one last set with setLocale, otherwise the
     * device's.
     */
    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /**
     * Switches the app's texts to the given locale, for the given context's resources.
     */
    public static void setLocale(Context context, Locale locale) {
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }
}
