package app.session;

import android.content.Context;
import android.content.res.Configuration;

import com.vallerix.divecomputer.DiveroidApplication;
import com.vallerix.divecomputer.android.Objects.ConfigObject;
import com.vallerix.divecomputer.android.Objects.DivingStatusObject;
import com.vallerix.divecomputer.android.Objects.UserObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Static access to the process-wide session state held by DiveroidApplication's companion: the
 * signed-in user, the settings, the dive status and the buddy list handed between screens, plus
 * the app locale. Each getter returns null until that value is set.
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
