/*
 * Writes and watches trip records in the cloud database through FirebaseHelper. Given a multiWrite
 * map, each setter only adds path-to-value entries for the caller to commit in one update. Given
 * null, it writes at once: setValue or setChildValue for whole trips and start or end pairs, and
 * rootRef.updateChildren for the rest. buildTripPath turns a DbPaths template into a slash-joined
 * path, filling the :tid and :uid placeholders.
 */
package app.cloud;

import app.util.StringUtil;

import com.vallerix.divecomputer.android.Objects.TripObject;

import java.util.HashMap;
import java.util.Map;

public class TripSync {

    public static TripSync instance;
    public static TripSync getInstance() {
        if (instance == null) instance = new TripSync();
        return instance;
    }

    public TripSync () {

    }

    // ###################################################################################
    // MARK: - TRIP
    // ###################################################################################

    public void listenToTrip(long tripID, FirebaseHelper.ValueCallback callback) {
        // The template is cloned so filling in the trip id never changes the shared DbPaths array.
        String[] query = DbPaths.tripPath.clone();
        query[3] = ""+tripID;
        FirebaseHelper.getInstance().addValueListener(query, callback, true);
    }

    public void listenToTrips(FirebaseHelper.ValueCallback callback) {
        // The fixed trips template is passed uncloned, since nothing in it is changed here.
        FirebaseHelper.getInstance().addValueListener(DbPaths.tripsPath, callback, true);
    }

    public void setTrip(TripObject trip, Map<String, Object> multiWrite) {
        if (multiWrite != null) {
            // The whole trip map sits under the trip's own path, so committing it replaces the
            // entire trip node.
            multiWrite.put(buildTripPath(DbPaths.tripPath, trip.getTripID()), trip.toMap());
        } else {
            String[] query = DbPaths.tripPath.clone();
            // Only the last template segment is replaced by the id here, whereas buildTripPath
            // replaces ':tid' wherever it stands.
            query[query.length - 1] = Long.toString(trip.getTripID());
            FirebaseHelper.getInstance().setValue(query, trip.toMap());
        }
    }
    public void setTripStart(TripObject trip, Map<String, Object> multiWrite) {
        setTripStartValues(trip.getTripID(), trip.getTripStartDate(), trip.getTripStartMillisecond(), multiWrite);
    }
    /**
     * Date and millisecond go to the same trip node; without a map they are sent as two separate
     * setChildValue calls.
     */
    public void setTripStartValues(long tripID, String date, double ms, Map<String, Object> multiWrite) {
        if (multiWrite != null) {
            multiWrite.put(buildTripPath(DbPaths.tripPath, tripID) + "/" + "tripStartDate", date);
            multiWrite.put(buildTripPath(DbPaths.tripPath, tripID) + "/" + "tripStartMillisecond", ms);
        } else {
            String[] query = DbPaths.tripPath.clone();
            query[query.length - 1] = Long.toString(tripID);
            FirebaseHelper.getInstance().setChildValue(query, "tripStartDate", date);
            FirebaseHelper.getInstance().setChildValue(query, "tripStartMillisecond", ms);
        }
    }
    public void setTripEnd(TripObject trip, Map<String, Object> multiWrite) {
        setTripEndValues(trip.getTripID(), trip.getTripEndDate(), trip.getTripEndMillisecond(), multiWrite);
    }
    public void setTripEndValues(long tripID, String date, double ms, Map<String, Object> multiWrite) {
        if (multiWrite != null) {
            multiWrite.put(buildTripPath(DbPaths.tripPath, tripID) + "/" + "tripEndDate", date);
            multiWrite.put(buildTripPath(DbPaths.tripPath, tripID) + "/" + "tripEndMillisecond", ms);
        } else {
            String[] query = DbPaths.tripPath.clone();
            query[query.length - 1] = Long.toString(tripID);
            FirebaseHelper.getInstance().setChildValue(query, "tripEndDate", date);
            FirebaseHelper.getInstance().setChildValue(query, "tripEndMillisecond", ms);
        }
    }
    /**
     * When the caller passes null, a fresh map is built and committed at once through rootRef.
     * When a map is given, the entry is only added to it and nothing is sent.
     */
    public void setTripTitle(TripObject trip, Map<String, Object> multiWrite) {
        boolean no_mw = multiWrite != null;
        if (!no_mw) multiWrite = new HashMap<>();
        multiWrite.put(buildTripPath(DbPaths.tripPath, trip.getTripID()) + "/" + "tripTitle", trip.getTripTitle());

        if (!no_mw) {
            // Initialisation has to run before rootRef is touched. When overrideActive is set, the
            // update is built but never sent.
            FirebaseHelper.getInstance().init();
            if (!FirebaseHelper.overrideActive) FirebaseHelper.rootRef.updateChildren(multiWrite);
        }
    }
    public void setCoverImage(TripObject trip, Map<String, Object> multiWrite) {
        boolean no_mw = multiWrite != null;
        if (!no_mw) multiWrite = new HashMap<>();
        multiWrite.put(buildTripPath(DbPaths.tripPath, trip.getTripID()) + "/" + "coverImgFileName", trip.getCoverImgFileName());

        if (!no_mw) {
            FirebaseHelper.getInstance().init();
            if (!FirebaseHelper.overrideActive) FirebaseHelper.rootRef.updateChildren(multiWrite);
        }
    }
    /**
     * Nine fields go in as separate child paths, so committing them leaves other children of the
     * trip node, such as deleted, as they were, unlike setTrip's whole-map write.
     */
    public void setTripDetails(TripObject trip, Map<String, Object> multiWrite) {
        long tripID = trip.getTripID();
        boolean no_mw = multiWrite != null;
        if (!no_mw) multiWrite = new HashMap<>();
        multiWrite.put(buildTripPath(DbPaths.tripPath, tripID) + "/" + "tripLocation", trip.getTripLocation());
        multiWrite.put(buildTripPath(DbPaths.tripPath, tripID) + "/" + "tripLatitude", trip.getTripLatitude());
        multiWrite.put(buildTripPath(DbPaths.tripPath, tripID) + "/" + "tripLongitude", trip.getTripLongitude());
        multiWrite.put(buildTripPath(DbPaths.tripPath, tripID) + "/" + "tripStartDate", trip.getTripStartDate());
        multiWrite.put(buildTripPath(DbPaths.tripPath, tripID) + "/" + "tripStartMillisecond", trip.getTripStartMillisecond());
        multiWrite.put(buildTripPath(DbPaths.tripPath, tripID) + "/" + "tripEndDate", trip.getTripEndDate());
        multiWrite.put(buildTripPath(DbPaths.tripPath, tripID) + "/" + "tripEndMillisecond", trip.getTripEndMillisecond());
        multiWrite.put(buildTripPath(DbPaths.tripPath, tripID) + "/" + "tripTitle", trip.getTripTitle());
        multiWrite.put(buildTripPath(DbPaths.tripPath, tripID) + "/" + "coverImgFileName", trip.getCoverImgFileName());

        if (!no_mw) {
            FirebaseHelper.getInstance().init();
            if (!FirebaseHelper.overrideActive) FirebaseHelper.rootRef.updateChildren(multiWrite);
        }
    }

    public void markTripDeleted(long tripID, Map<String, Object> multiWrite) {
        boolean no_mw = multiWrite != null;
        if (!no_mw) multiWrite = new HashMap<>();
        // The trip is only flagged; its data stays in place until removeTrip.
        multiWrite.put(buildTripPath(DbPaths.tripPath, tripID) + "/deleted", true);

        if (!no_mw) {
            FirebaseHelper.getInstance().init();
            if (!FirebaseHelper.overrideActive) FirebaseHelper.rootRef.updateChildren(multiWrite);
        }
    }
    public void removeDeletedFlag(long tripID, Map<String, Object> multiWrite) {
        boolean no_mw = multiWrite != null;
        if (!no_mw) multiWrite = new HashMap<>();
        // A null value at this path makes updateChildren remove the deleted child instead of
        // storing anything.
        multiWrite.put(buildTripPath(DbPaths.tripPath, tripID) + "/deleted", null);

        if (!no_mw) {
            FirebaseHelper.getInstance().init();
            if (!FirebaseHelper.overrideActive) FirebaseHelper.rootRef.updateChildren(multiWrite);
        }
    }

    public void removeTrip(long tripID, Map<String, Object> multiWrite) {
        boolean no_mw = multiWrite != null;
        if (!no_mw) multiWrite = new HashMap<>();
        // Null at the trip's own path removes the whole trip node when the update is committed.
        multiWrite.put(buildTripPath(DbPaths.tripPath, tripID), null);

        if (!no_mw) {
            FirebaseHelper.getInstance().init();
            if (!FirebaseHelper.overrideActive) FirebaseHelper.rootRef.updateChildren(multiWrite);
        }
    }

    /**
     * Joins the template into a path with a leading slash: a template such as {"trips", ":uid",
     * ":tid"} with tripID 42 gives "/trips/<uid>/42"; an empty template gives "".
     */
    public final String buildTripPath(String[] path, long tripID) {
        String s = "";
        for (String p : path) {
            // Reassigning p changes only the loop copy, so the template array itself stays
            // untouched.
            if (p.equals(":tid")) p = Long.toString(tripID);
            else if (p.equals(":uid")) p = StringUtil.currentUid();
            s += "/" + p;
        }
        return s;
    }
}
