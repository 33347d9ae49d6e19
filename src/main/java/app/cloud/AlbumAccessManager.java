/*
 * Builds Firebase Realtime Database paths for albums, their participants, logs and cover images,
 * then either writes values to those paths or attaches value listeners through FirebaseHelper.
 * Most write methods share one pattern. When the caller passes a batch map, the method only adds
 * path-to-value entries and leaves the commit to the caller, so several methods can be combined
 * into one multi-path update. When the batch is null, the method builds its own map and commits it
 * with rootRef.updateChildren after FirebaseHelper.init(). Placeholder segments of DbPaths
 * patterns are filled by the static buildPath overloads, using the current user's uid wherever
 * none is passed, and a null value in a batch removes that node.
 */
package app.cloud;

import android.util.Log;

import com.vallerix.divecomputer.android.Objects.LogObject;
import com.vallerix.divecomputer.android.Objects.NotificationObject;
import com.vallerix.divecomputer.android.Objects.UserObject;
import com.vallerix.divecomputer.android.main.sharerooms.object.AlbumObject;
import com.google.firebase.database.ValueEventListener;

import app.session.SessionHolder;
import app.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Reads and writes album records, participants, log associations, and album
 * cover/membership state.
 */
public class AlbumAccessManager {
    /**
     * Created lazily by getInstance; because it is public and non-final, other code may also
     * assign it directly.
     */
    public static AlbumAccessManager instance;

    public static AlbumAccessManager getInstance() {
        if (instance == null) {
            instance = new AlbumAccessManager();
        }
        return instance;
    }

    /**
     * Resolves the root through FirebaseHelper.resolvePathString instead of this class's buildPath
     * overloads.
     */
    public String getUserRoot() {
        return FirebaseHelper.getInstance().resolvePathString(DbPaths.USER_ROOT);
    }

    /**
     * Writes the file name under the ALBUM_INDEX path, resolved with the current uid and empty
     * album and date ids, followed by /albumId/coverImgFileName. updateCoverImage writes the same
     * key under USER_ALBUM instead. Example: albumId "a1" and fileName "c.jpg" queue one entry
     * ending in "/a1/coverImgFileName" with the value "c.jpg".
     */
    public void updateCoverImageFile(String albumId, String fileName, Map<String, Object> batch) {
        boolean flush = false;
        if (batch == null) {
            batch = new HashMap<>();
            flush = true;
        }

        String path = buildPath(DbPaths.ALBUM_INDEX) + "/" + albumId + "/coverImgFileName";
        batch.put(path, fileName);

        // Only a map created here is committed; a batch owned by the caller is left for the caller
        // to flush together with its other entries.
        if (flush) {
            FirebaseHelper.getInstance().init();
            // While overrideActive is set, the entries are built but never sent.
            if (!FirebaseHelper.overrideActive) {
                FirebaseHelper.rootRef.updateChildren(batch);
            }
        }
    }

    /**
     * Passes false as the last flag, unlike listenAllAlbums and the query methods, and returns the
     * ValueEventListener so the caller keeps a reference to it.
     */
    public ValueEventListener listenAlbumMembers(String albumId, FirebaseHelper.ValueCallback callback) {
        return FirebaseHelper.getInstance().addValueListener(buildPath(DbPaths.ALBUM_MEMBERS, albumId).split("/"), callback, false);
    }

    public ValueEventListener listenAlbumNode(String albumId, FirebaseHelper.ValueCallback callback) {
        return FirebaseHelper.getInstance().addValueListener(buildPath(DbPaths.ALBUM_NODE, albumId).split("/"), callback, false);
    }

    /**
     * The date node is addressed under the current user's uid, with dateId filling the :dateid
     * segment.
     */
    public ValueEventListener listenAlbumDate(String albumId, String dateId, FirebaseHelper.ValueCallback callback) {
        return FirebaseHelper.getInstance().addValueListener(buildPath(DbPaths.ALBUM_DATE, StringUtil.currentUid(), albumId, dateId).split("/"), callback, false);
    }

    /**
     * Uses the four-String buildPath, so :uid becomes the participant's uid rather than the
     * current user's, and :dateid becomes empty. With a batch the share map is only queued;
     * without one it is written at once with setValue, not through updateChildren.
     */
    public void addParticipant(AlbumObject album, UserObject user, Map<String, Object> batch) {
        if (batch != null) {
            batch.put(buildPath(DbPaths.ALBUM_PARTICIPANT, user.getUid(), album.getId(), ""), user.toMapForShare());
        } else {
            String[] path = buildPath(DbPaths.ALBUM_PARTICIPANT, user.getUid(), album.getId(), "").split("/");
            FirebaseHelper.getInstance().setValue(path, user.toMapForShare());
        }
    }

    public void addLogsToAlbum(AlbumObject album, ArrayList<LogObject> logs, Map<String, Object> batch) {
        boolean flush = false;
        if (batch == null) {
            batch = new HashMap<>();
            flush = true;
        }

        // Formats dates in UTC with an English locale, so a given log id maps to the same
        // yyyy-MM-dd key on any device. removeLogsFromAlbum uses an identical formatter, which
        // lets it rebuild the paths written here.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        for (LogObject log : logs) {
            // The log id is read as epoch milliseconds: 0 gives "1970-01-01" and 86400000 gives
            // "1970-01-02".
            String dateId = format.format(new Date(log.getLogID()));

            // Each log yields three entries: the full trip/album map under its date bucket, the
            // bare log id under the album's log-id index, and the album id under the log-to-album
            // index.
            String logPath = buildPath(DbPaths.ALBUM_DATE_LOG, album.getId(), dateId, log.getLogID());
            batch.put(logPath, log.toTripOrAlbumMap());
            String logShortPath = buildPath(DbPaths.ALBUM_LOG_ID, album.getId(), null, log.getLogID());
            batch.put(logShortPath, log.getLogID());
            String logUserPath = buildPath(DbPaths.LOG_ALBUM, album.getId(), null, log.getLogID());
            batch.put(logUserPath, album.getId());
        }

        if (flush) {
            FirebaseHelper.getInstance().init();
            if (!FirebaseHelper.overrideActive) {
                FirebaseHelper.rootRef.updateChildren(batch);
            }
        }
    }

    public void updateAlbumTitle(AlbumObject album, Map<String, Object> batch) {
        boolean flush = false;
        if (batch == null) {
            batch = new HashMap<>();
            flush = true;
        }

        // Writes only the title child of the current user's album node, so sibling fields are
        // untouched.
        String path = buildPath(DbPaths.USER_ALBUM, album.getId()) + "/" + "title";
        batch.put(path, album.getTitle());

        if (flush) {
            FirebaseHelper.getInstance().init();
            if (!FirebaseHelper.overrideActive) {
                FirebaseHelper.rootRef.updateChildren(batch);
            }
        }
    }

    public void removeLogsFromAlbum(String albumId, ArrayList<String> logIds, Map<String, Object> batch) {
        boolean flush = false;
        if (batch == null) {
            batch = new HashMap<>();
            flush = true;
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        Log.d("ShareFDBAccessManager", "logIds size = " + logIds.size());
        // Ids arrive as strings and are parsed as longs. A non-numeric id throws
        // NumberFormatException partway through the loop, after earlier ids have already been
        // queued in the batch.
        for (String idStr : logIds) {
            Log.d("ShareFDBAccessManager", "removed logId = " + idStr);
            long logId = Long.parseLong(idStr);
            String dateId = format.format(new Date(logId));

            String logPath = buildPath(DbPaths.ALBUM_DATE_LOG, albumId, dateId, logId);
            // Null under the same three paths that addLogsToAlbum writes deletes them when the
            // batch is committed.
            batch.put(logPath, null);
            String logShortPath = buildPath(DbPaths.ALBUM_LOG_ID, albumId, null, logId);
            batch.put(logShortPath, null);
            String logUserPath = buildPath(DbPaths.LOG_ALBUM, albumId, null, logId);
            batch.put(logUserPath, null);
        }

        if (flush) {
            FirebaseHelper.getInstance().init();
            if (!FirebaseHelper.overrideActive) {
                FirebaseHelper.rootRef.updateChildren(batch);
            }
        }
    }

    public void setAlbumData(AlbumObject album, Map<String, Object> batch) {
        boolean flush = false;
        if (batch == null) {
            batch = new HashMap<>();
            flush = true;
        }

        // Sets the whole album map at the node, so on commit it replaces any existing children
        // that toMap() does not include.
        batch.put(buildPath(DbPaths.USER_ALBUM, album.getId()), album.toMap());

        if (flush) {
            FirebaseHelper.getInstance().init();
            if (!FirebaseHelper.overrideActive) {
                FirebaseHelper.rootRef.updateChildren(batch);
            }
        }
    }

    public void updateCoverImage(AlbumObject album, Map<String, Object> batch) {
        boolean flush = false;
        if (batch == null) {
            batch = new HashMap<>();
            flush = true;
        }

        String path = buildPath(DbPaths.USER_ALBUM, album.getId()) + "/" + "coverImgFileName";
        batch.put(path, album.getCoverImgFileName());

        if (flush) {
            FirebaseHelper.getInstance().init();
            if (!FirebaseHelper.overrideActive) {
                FirebaseHelper.rootRef.updateChildren(batch);
            }
        }
    }

    public void resetMyState(AlbumObject album, Map<String, Object> batch) {
        boolean flush = false;
        if (batch == null) {
            batch = new HashMap<>();
            flush = true;
        }

        String path = buildPath(DbPaths.USER_ALBUM, album.getId()) + "/" + "myState";
        // Resets myState to 0 and queues the current user again as a participant in the same
        // batch, so both land in one commit.
        batch.put(path, 0);
        getInstance().addParticipant(album, SessionHolder.getCurrentUser(), batch);

        if (flush) {
            FirebaseHelper.getInstance().init();
            if (!FirebaseHelper.overrideActive) {
                FirebaseHelper.rootRef.updateChildren(batch);
            }
        }
    }

    public void updateAlbumInfo(AlbumObject album, Map<String, Object> batch) {
        boolean flush = false;
        if (batch == null) {
            batch = new HashMap<>();
            flush = true;
        }

        // Writes five separate child paths rather than one album map, so fields such as myState or
        // numOfParti on the node are kept.
        String titlePath = buildPath(DbPaths.USER_ALBUM, album.getId()) + "/" + "title";
        batch.put(titlePath, album.getTitle());

        String startDatePath = buildPath(DbPaths.USER_ALBUM, album.getId()) + "/" + "startDate";
        batch.put(startDatePath, album.getStartDate());

        String endDatePath = buildPath(DbPaths.USER_ALBUM, album.getId()) + "/" + "endDate";
        batch.put(endDatePath, album.getEndDate());

        String coverPath = buildPath(DbPaths.USER_ALBUM, album.getId()) + "/" + "coverImgFileName";
        batch.put(coverPath, album.getCoverImgFileName());

        String coverOwnerPath = buildPath(DbPaths.USER_ALBUM, album.getId()) + "/" + "coverImgOwnerUid";
        batch.put(coverOwnerPath, album.getCoverImgOwnerUid());

        if (flush) {
            FirebaseHelper.getInstance().init();
            if (!FirebaseHelper.overrideActive) {
                FirebaseHelper.rootRef.updateChildren(batch);
            }
        }
    }

    public void updateParticipantCount(AlbumObject album, Map<String, Object> batch) {
        boolean flush = false;
        if (batch == null) {
            batch = new HashMap<>();
            flush = true;
        }

        String path = buildPath(DbPaths.USER_ALBUM, album.getId()) + "/" + "numOfParti";
        batch.put(path, album.getNumOfParti());

        if (flush) {
            FirebaseHelper.getInstance().init();
            if (!FirebaseHelper.overrideActive) {
                FirebaseHelper.rootRef.updateChildren(batch);
            }
        }
    }

    public void updateCoverOwner(AlbumObject album, Map<String, Object> batch) {
        boolean flush = false;
        if (batch == null) {
            batch = new HashMap<>();
            flush = true;
        }

        String path = buildPath(DbPaths.USER_ALBUM, album.getId()) + "/" + "coverImgOwnerUid";
        // The owner written is always the signed-in user, not album.getCoverImgOwnerUid(). The
        // current user is also added again as a participant in the same batch.
        batch.put(path, SessionHolder.getCurrentUser().getUid());
        getInstance().addParticipant(album, SessionHolder.getCurrentUser(), batch);

        if (flush) {
            FirebaseHelper.getInstance().init();
            if (!FirebaseHelper.overrideActive) {
                FirebaseHelper.rootRef.updateChildren(batch);
            }
        }
    }

    public void listenAllAlbums(FirebaseHelper.ValueCallback callback) {
        // Passes true as the last flag and returns nothing, unlike the listen methods, which
        // return their listener.
        FirebaseHelper.getInstance().addValueListener(buildPath(DbPaths.ALBUM_INDEX).split("/"), callback, true);
    }

    public void queryAlbum(String albumId, FirebaseHelper.ValueCallback callback) {
        FirebaseHelper.getInstance().addValueListener(buildPath(DbPaths.USER_ALBUM, albumId).split("/"), callback, true);
    }

    public void queryAllAlbums(FirebaseHelper.ValueCallback callback) {
        FirebaseHelper.getInstance().addValueListener(buildPath(DbPaths.USER_ALBUMS).split("/"), callback, true);
    }

    /**
     * Queues removal of every id in album.getLogIds() and of the participant node into the batch.
     * The album node itself is cleared immediately with setValue, so that deletion happens apart
     * from the batch commit.
     */
    public void removeAlbum(AlbumObject album, Map<String, Object> batch) {
        boolean flush = false;
        if (batch == null) {
            batch = new HashMap<>();
            flush = true;
        }

        removeLogsFromAlbum(album.getId(), album.getLogIds(), batch);

        SessionHolder.getCurrentUser();
        String participantPath = buildPath(DbPaths.ALBUM_PARTICIPANT, album.getId());
        batch.put(participantPath, null);

        String[] albumPath = buildPath(DbPaths.USER_ALBUM, album.getId()).split("/");
        FirebaseHelper.getInstance().setValue(albumPath, null);

        if (flush) {
            FirebaseHelper.getInstance().init();
            if (!FirebaseHelper.overrideActive) {
                FirebaseHelper.rootRef.updateChildren(batch);
            }
        }
    }

    public void addParticipants(AlbumObject album, ArrayList<UserObject> participants, Map<String, Object> batch) {
        boolean flush = false;
        if (batch == null) {
            batch = new HashMap<>();
            flush = true;
        }

        // myState is forced to 1 while the invitee copies are built, so every toMap() put here is
        // built with 1. It is restored afterwards so the caller's album object ends with its
        // original state.
        int originalState = album.getMyState();
        album.setMyState(1);

        for (UserObject participant : participants) {
            String uid = participant.getUid();
            // The four-String buildPath puts the invitee's uid in :uid, so each invitee gets their
            // own album entry.
            String albumUserPath = buildPath(DbPaths.USER_ALBUM, uid, album.getId(), "");
            batch.put(albumUserPath, album.toMap());

            UserObject sender = SessionHolder.getCurrentUser();
            // Queues one notification per invitee, sent from the current user with type code 5;
            // the notification id comes from the NotificationObject.
            NotificationObject note = new NotificationObject(
                    sender.getUid(),
                    5,
                    SessionHolder.getCurrentUser().getName(),
                    "",
                    sender.getCoverImg(),
                    sender.getLevel(),
                    sender.getDivingAssociation()
            );
            String notifyUid = participant.getUid();
            long notificationId = note.getNotificationID();
            // Notification entry of the invited user
            String notePath = "";
            // NOTIFICATION_PATH is resolved inline: :nid takes the notification id and :bid the
            // invitee's uid, and other segments are kept as they are.
            for (String segment : DbPaths.NOTIFICATION_PATH) {
                if (segment.equals(":nid")) {
                    segment = "" + notificationId;
                } else if (segment.equals(":bid")) {
                    segment = notifyUid;
                }
                notePath = StringUtil.concat(notePath, "/", segment);
            }
            batch.put(notePath, note.toMap());

            // Also adds the invitee to the participant list in the same batch.
            addParticipant(album, participant, batch);
        }

        album.setMyState(originalState);

        if (flush) {
            FirebaseHelper.getInstance().init();
            if (!FirebaseHelper.overrideActive) {
                FirebaseHelper.rootRef.updateChildren(batch);
            }
        }
    }

    /**
     * Fills :uid with the current uid and leaves the album and date ids empty.
     */
    public static String buildPath(String[] pattern) {
        return buildPath(pattern, StringUtil.currentUid(), "", "");
    }

    public static String buildPath(String[] pattern, String albumId) {
        return buildPath(pattern, StringUtil.currentUid(), albumId, "");
    }

    /**
     * Replaces each placeholder segment and joins the segments with "/" through StringUtil.concat,
     * starting from an empty string. Example: pattern {"user", ":uid", ":albumid"} with userId
     * "u1" and albumId "a1" builds "/user/u1/a1".
     */
    public static String buildPath(String[] pattern, String userId, String albumId, String extra) {
        String path = "";
        for (String segment : pattern) {
            if (segment.equals(":albumid")) {
                segment = albumId;
            } else if (segment.equals(":dateid")) {
                segment = extra;
            } else if (segment.equals(":uid")) {
                segment = userId;
            }
            path = StringUtil.concat(path, "/", segment);
        }
        return path;
    }

    /**
     * Applies the same substitution, with the current uid for :uid, the log id as decimal text for
     * :lid and a fixed "0" for any :mid segment. Java selects this overload whenever the last
     * argument is a long, as in the log add and remove methods.
     */
    public static String buildPath(String[] pattern, String albumId, String extra, long logId) {
        String uid = StringUtil.currentUid();
        String path = "";
        for (String segment : pattern) {
            if (segment.equals(":albumid")) {
                segment = albumId;
            } else if (segment.equals(":dateid")) {
                segment = extra;
            } else if (segment.equals(":uid")) {
                segment = uid;
            } else if (segment.equals(":lid")) {
                segment = logId + "";
            } else if (segment.equals(":mid")) {
                segment = 0L + "";
            }
            path = StringUtil.concat(path, "/", segment);
        }
        return path;
    }
}
