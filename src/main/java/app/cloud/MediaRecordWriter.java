/*
 * Writes media records and media sharing state to the Firebase Realtime Database, using the same
 * batch-or-flush pattern as the album writers. Entries go into the caller's map, or into a fresh
 * map that is committed with rootRef.updateChildren unless FirebaseHelper.overrideActive is set.
 * Media paths are built from DbPaths patterns by two buildPath overloads, chosen by whether the
 * first id is a String uid or a long log id. Marking a media item deleted also deletes local
 * SyncDatabase rows and passes the dive record to DiveDataSync.
 */
package app.cloud;

import com.vallerix.divecomputer.android.Objects.MediaObject;

import app.cache.SyncDatabase;
import app.util.StringUtil;
import app.session.SessionHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes and removes media entries under {@link DbPaths#MEDIA_ITEM} and syncs share data.
 */
public class MediaRecordWriter {
    public static MediaRecordWriter instance;

    public static MediaRecordWriter getInstance() {
        if (instance == null) {
            instance = new MediaRecordWriter();
        }
        return instance;
    }

    /**
     * Writes only the fileName child of the item, so other media fields survive the update.
     */
    public void updateFileName(MediaObject media, Map<String, Object> batch) {
        boolean flush = false;
        if (batch == null) {
            batch = new HashMap<>();
            flush = true;
        }
        batch.put(
                buildPath(DbPaths.MEDIA_ITEM, media.getLogID(), media.getMediaID()) + "/" + "fileName",
                media.getFileName()
        );
        if (flush) {
            FirebaseHelper.getInstance().init();
            if (!FirebaseHelper.overrideActive) {
                FirebaseHelper.rootRef.updateChildren(batch);
            }
        }
    }

    /**
     * Queues three entries: the current user's share map in the media owner's share-user list, the
     * mediaLike flag under the item, and the full media map in the current user's share list.
     * getUserID() is a String, so the uid overload runs and :uid becomes the media owner.
     * mediaLike is copied from the object, so the caller sets it first.
     */
    public void updateMediaShareData(MediaObject media, Map<String, Object> batch) {
        boolean flush = false;
        if (batch == null) {
            batch = new HashMap<>();
            flush = true;
        }

        // Update MediaShareUserList
        String listPath = buildPath(DbPaths.MEDIA_SHARE_USERS, media.getUserID(), media.getMediaID()) + "/" + SessionHolder.getCurrentUser().getUid();
        batch.put(listPath, SessionHolder.getCurrentUser().toMapForShare());

        // Update MediaLike status in user side
        String likePath = buildPath(DbPaths.MEDIA_ITEM, media.getLogID(), media.getMediaID()) + "/" + "mediaLike";
        batch.put(likePath, media.isMediaLike());

        // Update MediaShareList of the current user
        String sharePath = buildPath(DbPaths.MEDIA_SHARE_LIST, SessionHolder.getCurrentUser().getUid(), media.getMediaID());
        batch.put(sharePath, media.toMap());

        if (flush) {
            FirebaseHelper.getInstance().init();
            if (!FirebaseHelper.overrideActive) {
                FirebaseHelper.rootRef.updateChildren(batch);
            }
        }
    }

    /**
     * Mirrors updateMediaShareData: the user's list entry and share-list copy are removed with
     * null, while mediaLike is still written from the object rather than cleared.
     */
    public void removeMediaShare(MediaObject media, Map<String, Object> batch) {
        boolean flush = false;
        if (batch == null) {
            batch = new HashMap<>();
            flush = true;
        }

        // Remove the current user from the media's share user list
        String listPath = buildPath(DbPaths.MEDIA_SHARE_USERS, media.getUserID(), media.getMediaID()) + "/" + SessionHolder.getCurrentUser().getUid();
        batch.put(listPath, null);

        String likePath = buildPath(DbPaths.MEDIA_ITEM, media.getLogID(), media.getMediaID()) + "/" + "mediaLike";
        batch.put(likePath, media.isMediaLike());

        String sharePath = buildPath(DbPaths.MEDIA_SHARE_LIST, SessionHolder.getCurrentUser().getUid(), media.getMediaID());
        batch.put(sharePath, null);

        if (flush) {
            FirebaseHelper.getInstance().init();
            if (!FirebaseHelper.overrideActive) {
                FirebaseHelper.rootRef.updateChildren(batch);
            }
        }
    }

    /**
     * With a batch, the item path comes from the log-id overload. Without one, MEDIA_ITEM is
     * cloned so the shared constant stays intact, and its last two segments are overwritten with
     * the log and media ids before setValue. Example: logId 7 and mediaId 9 make the array end in
     * "7", "9".
     */
    public void updateMediaData(MediaObject media, Map<String, Object> batch) {
        if (batch != null) {
            batch.put(buildPath(DbPaths.MEDIA_ITEM, media.getLogID(), media.getMediaID()), media.toMap());
        } else {
            String[] path = DbPaths.MEDIA_ITEM.clone();
            path[path.length - 1] = Long.toString(media.getMediaID());
            path[path.length - 2] = Long.toString(media.getLogID());
            FirebaseHelper.getInstance().setValue(path, media.toMap());
        }
    }

    /**
     * The batch branch appends "deleted" to the item path. The direct branch clones MEDIA_DELETED
     * and overwrites its third- and second-to-last segments, keeping its last segment as the
     * pattern has it.
     */
    public void markMediaDeleted(MediaObject media, Map<String, Object> batch) {
        long mediaId = media.getMediaID();
        long logId = media.getLogID();

        if (batch != null) {
            batch.put(buildPath(DbPaths.MEDIA_ITEM, logId, mediaId) + "/" + "deleted", true);
        } else {
            String[] path = DbPaths.MEDIA_DELETED.clone();
            path[path.length - 2] = Long.toString(mediaId);
            path[path.length - 3] = Long.toString(logId);
            FirebaseHelper.getInstance().setValue(path, true);
        }

        // Local rows are deleted whether or not a batch was given, before any caller commits it.
        SyncDatabase.getInstance(null).deleteRows(mediaId, 2);

        // The caller's batch, which may be null, is passed on, so when batching, the dive removal
        // joins the same commit.
        DiveDataSync.getInstance().removeDive(media.getLogID(), media.getDiveDataID(), batch);
    }

    public void queryByLogId(long logId, FirebaseHelper.ValueCallback callback) {
        FirebaseHelper helper = FirebaseHelper.getInstance();
        // Builds a new array rather than editing LOG_MEDIA_LIST, replacing only :lid with the log
        // id.
        String[] path = new String[DbPaths.LOG_MEDIA_LIST.length];
        int i = 0;
        for (String segment : DbPaths.LOG_MEDIA_LIST) {
            if (segment.equals(":lid")) {
                segment = Long.toString(logId);
            }
            path[i] = segment;
            i++;
        }
        helper.addValueListener(path, callback, true);
    }

    public void queryAll(FirebaseHelper.ValueCallback callback) {
        FirebaseHelper.getInstance().addValueListener(DbPaths.MEDIA_LIST, callback, true);
    }

    public void updateEditInfo(MediaObject media, String originFileName, Map<String, Object> batch) {
        boolean flush = false;
        if (batch == null) {
            batch = new HashMap<>();
            flush = true;
        }

        // Queues four child paths under the item: the edited map built from the originFileName
        // argument, the edit values, and the object's own origin and current file names. Other
        // item fields are left alone.
        String basePath = buildPath(DbPaths.MEDIA_ITEM, media.getLogID(), media.getMediaID());
        batch.put(basePath + "/" + "edited", media.toEditedMap(originFileName));
        batch.put(basePath + "/" + "editValues", media.getEditValues());
        batch.put(basePath + "/" + "originFileName", media.getOriginFileName());
        batch.put(basePath + "/" + "fileName", media.getFileName());

        if (flush) {
            FirebaseHelper.getInstance().init();
            if (!FirebaseHelper.overrideActive) {
                FirebaseHelper.rootRef.updateChildren(batch);
            }
        }
    }

    /**
     * Fills :uid with the given user id and :mid with the media id; other segments pass through
     * unchanged.
     */
    public final String buildPath(String[] pattern, String userId, long mediaId) {
        String path = "";
        for (String segment : pattern) {
            if (segment.equals(":uid")) {
                segment = userId;
            } else if (segment.equals(":mid")) {
                segment = Long.toString(mediaId);
            }
            path = StringUtil.concat(path, "/", segment);
        }
        return path;
    }

    /**
     * Fills :lid and :mid from the ids and :uid with the current user's uid. Example: logId 3 and
     * mediaId 5 turn ":lid" into "3" and ":mid" into "5".
     */
    public final String buildPath(String[] pattern, long logId, long mediaId) {
        String path = "";
        for (String segment : pattern) {
            if (segment.equals(":lid")) {
                segment = Long.toString(logId);
            } else if (segment.equals(":mid")) {
                segment = Long.toString(mediaId);
            } else if (segment.equals(":uid")) {
                segment = StringUtil.currentUid();
            }
            path = StringUtil.concat(path, "/", segment);
        }
        return path;
    }
}
