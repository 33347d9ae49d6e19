// Stands in for com.crashlytics.android.Crashlytics (Fabric Crashlytics, not served here): the kit
// started with Fabric.with, whose static calls go to its CrashlyticsCore (which keeps them for a
// test to read, see CrashlyticsCore).
package com.crashlytics.android;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.beta.Beta;
import com.crashlytics.android.core.CrashlyticsCore;

import java.util.Arrays;
import java.util.Collection;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;
import io.fabric.sdk.android.KitGroup;

public class Crashlytics extends Kit<Void> implements KitGroup {
    public final Answers answers;
    public final Beta beta;
    public final CrashlyticsCore core;

    public Crashlytics(Answers answers, Beta beta, CrashlyticsCore core) {
        this.answers = answers;
        this.beta = beta;
        this.core = core;
    }

    @Override
    public Collection<? extends Kit> getKits() {
        return Arrays.asList(answers, beta, core);
    }

    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    /** Private in the library; the app's code calls it before reaching getInstance().core. */
    public static void checkInitialized() {
        if (getInstance() == null) {
            throw new IllegalStateException("Crashlytics must be initialized by calling Fabric.with(Context) prior to calling Crashlytics.getInstance()");
        }
    }

    public static void log(String msg) {
        checkInitialized();
        getInstance().core.log(msg);
    }

    public static void logException(Throwable throwable) {
        checkInitialized();
        getInstance().core.logException(throwable);
    }

    public static void setString(String key, String value) {
        checkInitialized();
        getInstance().core.setString(key, value);
    }

    public static void setUserEmail(String email) {
        checkInitialized();
        getInstance().core.setUserEmail(email);
    }
}
