// Stands in for com.facebook.CallbackManager (Facebook SDK, see FacebookSdk): routes an activity
// result to the Facebook callback registered for its request code.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
