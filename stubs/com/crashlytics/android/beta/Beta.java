// Stands in for com.crashlytics.android.beta.Beta (Fabric Beta, not served here): the Beta kit,
// which the app starts inside Crashlytics and never calls.
package com.crashlytics.android.beta;

import io.fabric.sdk.android.Kit;

public class Beta extends Kit<Boolean> {
}
