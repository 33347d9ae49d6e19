/*
 * Builds the album tests' data as one JSON string from three helpers (log, media and user), with
 * the same log and media objects copied into every place the app reads them. tree places them
 * under the DIVEROID root, in the user, userData, album, albumDay and albumMedia branches. at
 * reads the app's stored database file back after the app has run and walks a slash-separated path
 * into it. The tests share the uids, log ids and the sign-in and tab scripts defined here.
 */
package com.vallerix.divecomputer.android.main.sharerooms;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The servers' data the album tests lay before the start, and a look at the database stand-in.
 * The signed-in local diver ("local-diver-uid") has a trip with two logs (27 and 29 September
 * 2017, a photo each) and two confirmed buddies; the album "Shared reef", made by Reef Buddy, holds
 * the diver's 27 September log and Reef Buddy's logs of the 27th and the 28th with their photos.
 * Log ids are the dives' times in milliseconds, as the app gives them.
 */
final class AlbumData {
    /**
     * These uids appear as keys and values across the whole tree and in the tests' paths, so any
     * change has to match in all of them.
     */
    static final String ME = "local-diver-uid", BUDDY = "buddy-uid", WRECK = "wreck-uid";
    /**
     * Media ids are built from these as log id plus an offset, for example L1 + 600000 =
     * 1506510600000.
     */
    static final long L1 = 1506510000000L, L2 = 1506510200000L, L3 = 1506600000000L, L4 = 1506690000000L;

    /**
     * Each test plays this script first. ALBUMS_TAB then opens the fifth tab.
     */
    static final String SIGN_IN = "wait 3000;tap facebook_login_overlay;wait 4000;tap Allow;wait 3000;tap Got it;wait 3000";
    static final String ALBUMS_TAB = "tap txt_tab#5;wait 2000";

    private AlbumData() {
    }

    /**
     * Values are pasted in without escaping, so uids and dates must not contain quotes or
     * backslashes. Every log gets the same logLocation.
     */
    static String log(long id, String uid, long trip, String start, String end) {
        return "{\"logID\":" + id + ",\"logUid\":\"" + uid + "\",\"logTripId\":" + trip + ",\"logStartDate\":\"" + start
                + "\",\"logEndDate\":\"" + end + "\",\"logLocation\":\"Tulamben\"}";
    }

    /**
     * Only the ids, file name and like count vary; mediaType and createdDate are the same for
     * every media entry.
     */
    static String media(long id, long log, String uid, String file, int likes) {
        return "{\"mediaID\":" + id + ",\"logID\":" + log + ",\"userID\":\"" + uid + "\",\"fileName\":\"" + file
                + "\",\"mediaType\":3,\"createdDate\":\"2017-09-27 11:10:00\",\"likeCount\":" + likes + "}";
    }

    /**
     * The email is derived from the uid. The tree passes buddyState 0 under user and 3 under the
     * diver's buddy list.
     */
    static String user(String uid, String name, int buddyState) {
        return "{\"uid\":\"" + uid + "\",\"name\":\"" + name + "\",\"email\":\"" + uid + "@example.com\",\"buddyState\":" + buddyState + "}";
    }

    /**
     * Each log and media object is copied wherever it is listed. For example, l1 sits under trip
     * 77, under log/77 and in the album's first day. The counts have to agree: the first day's
     * imgCount of 2 matches its two entries in albumMedia, and numOfParti 2 matches the two
     * members under album/A1.
     */
    static String tree() {
        String l1 = log(L1, ME, 77, "2017-09-27 11:00:00", "2017-09-27 11:40:00");
        String l2 = log(L2, BUDDY, 88, "2017-09-27 11:03:20", "2017-09-27 11:45:00");
        String l3 = log(L3, BUDDY, 88, "2017-09-28 12:00:00", "2017-09-28 12:40:00");
        String l4 = log(L4, ME, 77, "2017-09-29 13:00:00", "2017-09-29 13:40:00");
        // m2 uses an offset of 500000 instead of 600000, so its id is L2 + 500000.
        String m1 = media(L1 + 600000, L1, ME, "m1.jpg", 1);
        String m2 = media(L2 + 500000, L2, BUDDY, "m2.jpg", 3);
        String m3 = media(L3 + 600000, L3, BUDDY, "m3.jpg", 5);
        String m4 = media(L4 + 600000, L4, ME, "m4.jpg", 0);
        return "{\"DIVEROID\":{"
                + "\"user\":{\"" + BUDDY + "\":" + user(BUDDY, "Reef Buddy", 0) + ",\"" + WRECK + "\":" + user(WRECK, "Wreck Buddy", 0) + "},"
                + "\"userData\":{\"" + ME + "\":{"
                + "\"trip\":{\"77\":{\"tripID\":77,\"tripTitle\":\"Tulamben week\",\"tripLocation\":\"Tulamben\",\"tripStartDate\":\"2017-09-27 09:00:00\","
                + "\"tripEndDate\":\"2017-09-29 18:00:00\",\"log\":{\"" + L1 + "\":" + l1 + ",\"" + L4 + "\":" + l4 + "}}},"
                + "\"log\":{\"77\":{\"" + L1 + "\":" + l1 + ",\"" + L4 + "\":" + l4 + "}},"
                + "\"media\":{\"" + L1 + "\":{\"" + (L1 + 600000) + "\":" + m1 + "},\"" + L4 + "\":{\"" + (L4 + 600000) + "\":" + m4 + "}},"
                + "\"buddy\":{\"" + BUDDY + "\":" + user(BUDDY, "Reef Buddy", 3) + ",\"" + WRECK + "\":" + user(WRECK, "Wreck Buddy", 3) + "},"
                + "\"tagAlbum\":{\"photos\":{\"coverImgFileName\":\"m1.jpg\",\"mediaNum\":7},\"favorites\":{\"coverImgFileName\":\"m1.jpg\",\"mediaNum\":2}},"
                + "\"album\":{\"A1\":{\"id\":\"A1\",\"title\":\"Shared reef\",\"startDate\":\"2017-09-27 11:00:00\",\"endDate\":\"2017-09-28 12:40:00\","
                + "\"numOfParti\":2,\"myState\":0,\"creatorUid\":\"" + BUDDY + "\",\"coverImgFileName\":\"m2.jpg\",\"coverImgOwnerUid\":\"" + BUDDY + "\","
                + "\"log\":{\"" + L1 + "\":" + L1 + "}}}"
                + "}},"
                + "\"album\":{\"A1\":{\"" + ME + "\":" + user(ME, "Local Diver", 0) + ",\"" + BUDDY + "\":" + user(BUDDY, "Reef Buddy", 0) + "}},"
                + "\"albumDay\":{\"A1\":{\"2017-09-27\":{\"imgCount\":2,\"" + ME + "\":{\"" + L1 + "\":" + l1 + "},\"" + BUDDY + "\":{\"" + L2 + "\":" + l2 + "}},"
                + "\"2017-09-28\":{\"imgCount\":1,\"" + BUDDY + "\":{\"" + L3 + "\":" + l3 + "}}}},"
                + "\"albumMedia\":{\"A1\":{\"2017-09-27\":{\"" + (L1 + 600000) + "\":" + m1 + ",\"" + (L2 + 500000) + "\":" + m2 + "},"
                + "\"2017-09-28\":{\"" + (L3 + 600000) + "\":" + m3 + "}}}"
                + "}}";
    }

    /** The value at a path of the database stand-in (under its root), or null. */
    static Object at(Context app, String path) throws Exception {
        // Rereads the whole file on every call, so it sees what the app has written since the last
        // call. A missing file, or a missing DIVEROID root, makes it throw instead of returning
        // null.
        Object node = new JSONObject(new String(Files.readAllBytes(new File(app.getFilesDir(), "firebase_database.json").toPath()),
                StandardCharsets.UTF_8)).getJSONObject("DIVEROID");
        // Walks one key per segment and returns null as soon as a key is absent or the current
        // value is not an object. For example, "userData/local-diver-uid/album/A1/numOfParti"
        // gives 2 on the laid tree. A stored JSON null comes back as JSONObject.NULL, not null.
        for (String key : path.split("/")) {
            if (!(node instanceof JSONObject) || !((JSONObject) node).has(key)) return null;
            node = ((JSONObject) node).get(key);
        }
        return node;
    }
}
