/*
 * Handles uncaught exceptions by reporting them to Crashlytics with the current user and memory
 * figures. It then relaunches InitialActivity with crash extras and ends the process. If a diving
 * session is active, its connection type and state are written into the relaunch intent, so the
 * restarted activity receives them.
 */
package app.crash;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import app.session.SessionHolder;

import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.untilogin.InitialActivity;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    public final Context appContext;

    public CrashHandler(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        long maxMemory = Runtime.getRuntime().maxMemory();
        long freeSize = Runtime.getRuntime().freeMemory();
        long taotalSize = Runtime.getRuntime().totalMemory();
        // Used memory is the heap currently held minus its free part, and available memory is the
        // heap ceiling minus that. Example: max 512 MB, total 200 MB and free 50 MB give used 150
        // MB and available 362 MB.
        long usedSize = taotalSize - freeSize;

        UserObject user = SessionHolder.getCurrentUser();
        if (user != null) {
            Crashlytics.setUserEmail(user.getEmail());
            Crashlytics.setString("UserEmail", user.getEmail());
            Crashlytics.setString("UserID", user.getUid());
        }

        Crashlytics.log("called setDefaultUncaughtExceptionHandler");
        // 애플리케이션 사용 도중, 사용가능한 메모리
        Crashlytics.checkInitialized();
        Crashlytics.getInstance().core.setLong("used_memory", usedSize);
        Crashlytics.checkInitialized();
        Crashlytics.getInstance().core.setLong("available_memory", maxMemory - usedSize);
        Crashlytics.logException(e);
        Intent intent = new Intent(appContext, InitialActivity.class);
        intent.putExtra("Crash", true);
        if (SessionHolder.getDivingSession() != null) {
            intent.putExtra("CrashInDiving", true);
            intent.putExtra("CrashDivingConnectionType", SessionHolder.getDivingSession().getConnectionType());
            SessionHolder.getDivingSession().writeToIntent(intent);
        }
        // NEW_TASK is needed to start an activity from a non-activity context. Combined with
        // CLEAR_TASK, the relaunch replaces any existing task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_ONE_SHOT lets the pending intent fire only once.
        PendingIntent routeIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        // restart the app shortly through the alarm, then end this process
        if (mgr != null) {
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, routeIntent);
            System.exit(2);
        } else {
            // Without an alarm service, the activity is started directly before the process exits.
            appContext.startActivity(intent);
            System.exit(0);
        }
    }
}
