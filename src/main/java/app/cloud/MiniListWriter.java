/*
 * Records which devices the signed-in user has connected, writing each date twice. One copy goes
 * under the user's own miniList entry for the device, the other under a per-device AS/mini index
 * keyed by uid, which also stores the user's email, name and uid. Writes follow the batch-or-flush
 * pattern, and setFirstConnectDateIfMissing reads the user entry first so a first connection date
 * is stored only once.
 */
package app.cloud;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import app.session.SessionHolder;
import app.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Maintains the miniList entries under "user" and "AS/mini":
 * first/recent connection dates and the current user's identity.
 */
public class MiniListWriter {
    public static MiniListWriter instance;

    public static MiniListWriter getInstance() {
        if (instance == null) {
            instance = new MiniListWriter();
        }
        return instance;
    }

    /**
     * All five entries go into one batch, so with a null batch both indexes are committed together
     * in a single updateChildren call.
     */
    public void updateMiniListEntry(String deviceId, String firstConnectDate, Map<String, Object> batch) {
        boolean flush = false;
        if (batch == null) {
            batch = new HashMap<>();
            flush = true;
        }

        // Per-user index: /user/:uid/miniList/:deviceId/firstConnectDate
        String userPath = buildPath(new String[]{"user", ":uid", "miniList", deviceId, "firstConnectDate"});
        batch.put(userPath, firstConnectDate);

        // Per-device index: /AS/mini/:deviceId/:uid/*
        String firstConnectPath = buildPath(new String[]{"AS", "mini", deviceId, ":uid", "firstConnectDate"});
        batch.put(firstConnectPath, firstConnectDate);

        String emailPath = buildPath(new String[]{"AS", "mini", deviceId, ":uid", "fbEmail"});
        batch.put(emailPath, SessionHolder.getCurrentUser().getEmail());

        String namePath = buildPath(new String[]{"AS", "mini", deviceId, ":uid", "fbName"});
        batch.put(namePath, SessionHolder.getCurrentUser().getName());

        String userIdPath = buildPath(new String[]{"AS", "mini", deviceId, ":uid", "userID"});
        batch.put(userIdPath, SessionHolder.getCurrentUser().getUid());

        if (flush) {
            FirebaseHelper.getInstance().init();
            if (!FirebaseHelper.overrideActive) {
                FirebaseHelper.rootRef.updateChildren(batch);
            }
        }
    }

    /**
     * Only ":uid" is substituted; callers place the device id in the pattern themselves, so a
     * device id exactly equal to ":uid" would also be replaced.
     */
    public final String buildPath(String[] pattern) {
        String path = "";
        for (String segment : pattern) {
            if (segment.equals(":uid")) {
                segment = StringUtil.currentUid();
            }
            path = StringUtil.concat(path, "/", segment);
        }
        return path;
    }

    /**
     * Reads {@code /user/:uid/miniList/:deviceId/firstConnectDate} once and writes
     * the entry only when the snapshot holds nothing there yet.
     */
    public void setFirstConnectDateIfMissing(String deviceId, String firstConnectDate) {
        String[] path = new String[]{"user", ":uid", "miniList", deviceId, "firstConnectDate"};
        FirebaseHelper.getInstance().addValueListener(path, new FirebaseHelper.ValueCallback() {
            @Override
            public void onData(DataSnapshot snapshot) {
                // A stored date of any value blocks the write. Only an empty node leads to
                // updateMiniListEntry, which commits by itself because it receives a null batch.
                if (snapshot.getValue() == null) {
                    updateMiniListEntry(deviceId, firstConnectDate, null);
                }
            }

            // Read errors are ignored, so nothing is written in that case.
            @Override
            public void onError(DatabaseError error) {
            }
        }, true);
    }

    /**
     * Updates only recentUsedDate in both indexes, leaving the identity and first-connection
     * fields as they are.
     */
    public void updateRecentUsedDate(String deviceId, String recentUsedDate, Map<String, Object> batch) {
        boolean flush = false;
        if (batch == null) {
            batch = new HashMap<>();
            flush = true;
        }

        String userPath = buildPath(new String[]{"user", ":uid", "miniList", deviceId, "recentUsedDate"});
        batch.put(userPath, recentUsedDate);

        String devicePath = buildPath(new String[]{"AS", "mini", deviceId, ":uid", "recentUsedDate"});
        batch.put(devicePath, recentUsedDate);

        if (flush) {
            FirebaseHelper.getInstance().init();
            if (!FirebaseHelper.overrideActive) {
                FirebaseHelper.rootRef.updateChildren(batch);
            }
        }
    }
}
