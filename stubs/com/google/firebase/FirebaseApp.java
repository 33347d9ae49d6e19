// Stand-in for com.google.firebase.FirebaseApp (Firebase Android SDK). The real default app is
// set up at process start by FirebaseInitProvider with the application Context; here the
// default app is taken from the running Application on first use (and again when the process
// runs a new Application, as a new Robolectric test does).
package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;

public class FirebaseApp {

    private static final Object LOCK = new Object();
    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static FirebaseApp getInstance() {
        synchronized (LOCK) {
            Context current = ActivityThread.currentApplication();
            if (current == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                        + "Make sure to call FirebaseApp.initializeApp(Context) first.");
            }
            if (defaultApp == null || defaultApp.applicationContext != current) {
                defaultApp = new FirebaseApp(current);
            }
            return defaultApp;
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
