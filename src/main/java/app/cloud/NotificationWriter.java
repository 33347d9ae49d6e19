/*
 * Updates or deletes one notification of the current user, addressed by filling the :uid and :nid
 * segments of DbPaths.NOTIFICATION_ITEM. With a batch it queues a slash-joined path; otherwise it
 * writes at once through FirebaseHelper.
 */
package app.cloud;

import app.util.StringUtil;

import java.util.Map;

/**
 * Updates per-notification read status and removes notifications.
 */
public class NotificationWriter {
    public static NotificationWriter instance;

    public void updateReadStatus(int status, String notificationId, Map<String, Object> batch) {
        // The batch key is the joined item path plus "/readStatus". Without a batch, setChildValue
        // receives the segment array and the "readStatus" key instead.
        String[] path = resolvePath(DbPaths.NOTIFICATION_ITEM.clone(), StringUtil.currentUid(), notificationId);
        if (batch != null) {
            String joined = "";
            for (String segment : path) {
                joined = StringUtil.concat(joined, "/", segment);
            }
            batch.put(StringUtil.concat(joined, "/", "readStatus"), status);
        } else {
            FirebaseHelper.getInstance().setChildValue(path, "readStatus", status);
        }
    }

    public void removeNotification(String notificationId, Map<String, Object> batch) {
        String[] path = resolvePath(DbPaths.NOTIFICATION_ITEM.clone(), StringUtil.currentUid(), notificationId);
        if (batch != null) {
            String joined = "";
            for (String segment : path) {
                joined = StringUtil.concat(joined, "/", segment);
            }
            // A null value removes the whole notification node on commit.
            batch.put(joined, null);
        } else {
            FirebaseHelper.getInstance().setValue(path, null);
        }
    }

    /**
     * Writes into a new array of the same length, so the pattern passed in is not modified; other
     * segments are copied unchanged.
     */
    public final String[] resolvePath(String[] pattern, String userId, String notificationId) {
        String[] path = new String[pattern.length];
        int i = 0;
        for (String segment : pattern) {
            if (segment.equals(":uid")) {
                segment = userId;
            } else if (segment.equals(":nid")) {
                segment = notificationId;
            }
            path[i] = segment;
            i++;
        }
        return path;
    }
}
