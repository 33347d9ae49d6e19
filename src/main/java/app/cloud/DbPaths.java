package app.cloud;

/**
 * Realtime Database path templates, one per path, each relative to FirebaseHelper's root.
 * Callers clone a template and fill its slots before use: ":uid" is the signed-in user (filled
 * by FirebaseHelper.getReference or by the caller), ":bid" a buddy's uid, ":tid" a trip id,
 * ":lid" a log id, ":mid" a media id, ":did" a dive data id, ":nid" a notification id,
 * ":albumid" an album id and ":dateid" an album day ("yyyy-MM-dd"). Some callers put ids at
 * fixed indexes or in the last slots, so the slot positions below are part of the contract.
 */
public final class DbPaths {

    // Users: the public user node (UserObject) and its children.
    public static final String[] USER_ROOT = {"user"};
    public static final String[] userPath = {"user", ":uid"};
    // Device id -> push token of the user's devices.
    public static final String[] userTextPath = {"user", ":uid", "fcmID"};
    public static final String[] userNumberPath = {"user", ":uid", "loginCount"};

    // Per-user data: settings (ConfigObject) and dive status (DivingStatusObject).
    public static final String[] configPath = {"userData", ":uid", "config"};
    public static final String[] diveStatusPath = {"userData", ":uid", "divingStatus"};
    public static final String[] LAST_DIVE_TIME = {"userData", ":uid", "divingStatus", "lastDivingMillisecond"};

    // Trips, and each trip's short log entries; the last slot of tripPath is the trip id.
    public static final String[] tripsPath = {"userData", ":uid", "trip"};
    public static final String[] tripPath = {"userData", ":uid", "trip", ":tid"};
    public static final String[] tripAlbumPath = {"userData", ":uid", "trip", ":tid", "log", ":lid"};

    // Full logs by trip: exactly five nodes, [3] the trip id and [4] the log id.
    public static final String[] tripLogsPath = {"userData", ":uid", "log", ":tid"};
    public static final String[] tripLogPath = {"userData", ":uid", "log", ":tid", ":lid"};

    // Dive profile points by log; the last two slots are the log id and the dive data id.
    public static final String[] logDivesPath = {"userData", ":uid", "diveData", ":lid"};
    public static final String[] diveDataPath = {"userData", ":uid", "diveData", ":lid", ":did"};

    // Media records by log; the last two slots of MEDIA_ITEM are the log id and the media id.
    public static final String[] MEDIA_LIST = {"userData", ":uid", "media"};
    public static final String[] LOG_MEDIA_LIST = {"userData", ":uid", "media", ":lid"};
    public static final String[] MEDIA_ITEM = {"userData", ":uid", "media", ":lid", ":mid"};
    public static final String[] MEDIA_DELETED = {"userData", ":uid", "media", ":lid", ":mid", "deleted"};
    // ":uid" is the media owner: the users who share (like) that media.
    public static final String[] MEDIA_SHARE_USERS = {"userData", ":uid", "mediaShareUsers", ":mid"};
    // ":uid" is the sharing user: copies of the media that user shares.
    public static final String[] MEDIA_SHARE_LIST = {"userData", ":uid", "mediaShareList", ":mid"};

    // Comments on a media: ":uid" is the media owner; the last slot is the comment id.
    public static final String[] MEDIA_COMMENT = {"userData", ":uid", "mediaComment", ":mid", ":cid"};

    // Buddy relations: ":uid"'s record of buddy ":bid".
    public static final String[] BUDDY_PATH = {"userData", ":uid", "buddy", ":bid"};

    // Notifications: the signed-in user's own, and one sent to user ":bid".
    public static final String[] NOTIFICATION_ITEM = {"userData", ":uid", "notification", ":nid"};
    public static final String[] NOTIFICATION_PATH = {"userData", ":bid", "notification", ":nid"};

    // Shared albums. The album node holds its participants by uid. The album's days hold each
    // member's logs of that day (day -> uid -> log id) and the day's image count ("imgCount"),
    // the day being the UTC date of the log id. The day's media (keyed by media id) sit apart,
    // so their readers see media only.
    public static final String[] ALBUM_NODE = {"album", ":albumid"};
    public static final String[] ALBUM_PARTICIPANT = {"album", ":albumid", ":uid"};
    public static final String[] ALBUM_MEMBERS = {"albumDay", ":albumid"};
    public static final String[] ALBUM_DATE_LOG = {"albumDay", ":albumid", ":dateid", ":uid", ":lid"};
    public static final String[] ALBUM_DATE = {"albumMedia", ":albumid", ":dateid"};

    // The albums of a user (each a copy of the album object, with the ids of the logs that user
    // put in it under "log"), the tag albums of the user's own media (photos, videos, favorites,
    // places: a cover and a count each), and the albums of each log.
    public static final String[] USER_ALBUMS = {"userData", ":uid", "album"};
    public static final String[] USER_ALBUM = {"userData", ":uid", "album", ":albumid"};
    public static final String[] ALBUM_LOG_ID = {"userData", ":uid", "album", ":albumid", "log", ":lid"};
    public static final String[] ALBUM_INDEX = {"userData", ":uid", "tagAlbum"};
    public static final String[] LOG_ALBUM = {"userData", ":uid", "logAlbum", ":lid", ":albumid"};

    private DbPaths() {
    }
}
