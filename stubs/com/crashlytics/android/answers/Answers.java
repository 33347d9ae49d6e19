// Stands in for com.crashlytics.android.answers.Answers (Fabric Answers, not served here): the
// Answers kit, which the app starts inside Crashlytics and never calls.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit<Boolean> {
}
