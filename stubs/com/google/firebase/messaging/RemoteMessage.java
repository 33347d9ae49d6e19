// Stands in for com.google.firebase.messaging.RemoteMessage (firebase-messaging, not served here):
// a push message read from its Bundle, as FCM delivers it. Keys starting with "gcm.n." (for example
// gcm.n.title_loc_key, gcm.n.body_loc_key, gcm.n.click_action) form the notification block; keys
// other than "google.*", "gcm.*", "from", "message_type" and "collapse_key" are the data payload.
package com.google.firebase.messaging;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    @NonNull
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            if (key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from")
                    || key.equals("message_type") || key.equals("collapse_key")) continue;
            Object value = bundle.get(key);
            if (value instanceof String) data.put(key, (String) value);
        }
        return data;
    }

    @Nullable
    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            if (key.startsWith("gcm.n.")) return new Notification(bundle);
        }
        return null;
    }

    public static class Notification {
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        @Nullable
        public String getTitleLocalizationKey() {
            return bundle.getString("gcm.n.title_loc_key");
        }

        @Nullable
        public String getBodyLocalizationKey() {
            return bundle.getString("gcm.n.body_loc_key");
        }

        @Nullable
        public String getClickAction() {
            return bundle.getString("gcm.n.click_action");
        }
    }
}
