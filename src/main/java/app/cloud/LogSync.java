/*
 * Builds the Firebase writes for dive logs, which live under a trip's log path and are mirrored
 * under a trip album path, and starts one-shot reads of a single log or of a trip's logs. Most
 * save methods either add entries to a caller's update map, so several changes go out together in
 * one FirebaseHelper.updateValues call, or, when given null, make and apply their own map or call
 * setChildValue directly. buildPath turns a DbPaths array with ":tid", ":lid" and ":uid"
 * placeholders into the key string the map uses.
 */
package app.cloud;

import com.vallerix.divecomputer.android.Objects.LogObject;

import app.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class LogSync {

    public static LogSync instance;

    public static LogSync getInstance() {
        if (instance == null) { instance = new LogSync(); }
        return instance;
    }

    /**
     * The ids are read once and reused for the six keys below.
     */
    public void saveLogConditions(final LogObject log, Map<String, Object> updateMap) {

        final long tripId = log.getLogTripId();
        final long logId = log.getLogID();

        // A null map means no caller is batching, so a fresh map is filled and applied before
        // returning; a map that is passed in is only filled and left for the caller to apply.
        boolean writeImmediately = updateMap == null;
        updateMap =  updateMap == null ? new HashMap<String, Object>() : updateMap;

        // Each field is its own key ending in "/" and the field name, so the update changes only
        // these six fields and leaves the rest of the log node untouched.
        updateMap.put(StringUtil.concat(new StringBuilder(), buildPath(DbPaths.tripLogPath, tripId, logId), "/", "logAirMix"), log.getLogAirMix());
        updateMap.put(StringUtil.concat(new StringBuilder(), buildPath(DbPaths.tripLogPath, tripId, logId), "/", "logExposureProtection"), log.getLogExposureProtection());
        updateMap.put(StringUtil.concat(new StringBuilder(), buildPath(DbPaths.tripLogPath, tripId, logId), "/", "logThickness"), log.getLogThickness());
        updateMap.put(StringUtil.concat(new StringBuilder(), buildPath(DbPaths.tripLogPath, tripId, logId), "/", "logWeights"), log.getLogWeights());
        updateMap.put(StringUtil.concat(new StringBuilder(), buildPath(DbPaths.tripLogPath, tripId, logId), "/", "logNitroxLevel"), log.getLogNitroxLevel());
        updateMap.put(StringUtil.concat(new StringBuilder(), buildPath(DbPaths.tripLogPath, tripId, logId), "/", "logVisibility"), log.getLogVisibility());

        if (writeImmediately) { FirebaseHelper.getInstance().updateValues(updateMap); }
    }

    /**
     * In the map branch ":uid" is filled from StringUtil.currentUid() by buildPath; in the direct
     * branch it is filled later from FirebaseHelper.getCurrentUser(), which may return an override
     * user.
     */
    public void saveDivingNote(LogObject log, Map<String, Object> updateMap) {

        if (updateMap != null)      { updateMap.put(StringUtil.concat(new StringBuilder(), buildPath(DbPaths.tripLogPath, log.getLogTripId(), log.getLogID()),
                                                                    "/", "logDivingNote"), log.getLogDivingNote()); }
        else {

            // The clone keeps DbPaths.tripLogPath unchanged; its last two slots take the log and
            // trip ids, and any ":uid" node is left for FirebaseHelper.getReference to resolve.
            String[] tripLogPath = DbPaths.tripLogPath.clone();
            tripLogPath[tripLogPath.length - 1] = Long.toString(log.getLogID());
            tripLogPath[tripLogPath.length - 2] = Long.toString(log.getLogTripId());
            FirebaseHelper.getInstance().setChildValue(tripLogPath, "logDivingNote", log.getLogDivingNote());
        }

    }

    public void saveDivingType(LogObject log, Map<String, Object> updateMap) {

        if (updateMap != null)      { updateMap.put(StringUtil.concat(new StringBuilder(), buildPath(DbPaths.tripLogPath, log.getLogTripId(), log.getLogID()),
                                                                    "/", "logDivingType"), log.getLogDivingType()); }
        else {

            String[] tripLogPath = DbPaths.tripLogPath.clone();
            tripLogPath[tripLogPath.length - 1] = Long.toString(log.getLogID());
            tripLogPath[tripLogPath.length - 2] = Long.toString(log.getLogTripId());
            FirebaseHelper.getInstance().setChildValue(tripLogPath, "logDivingType", log.getLogDivingType());
        }
    }

    /**
     * The location name and both coordinates go into one map so they are written together.
     */
    public void saveLocation(final LogObject log, Map<String, Object> updateMap) {

        boolean writeImmediately = updateMap == null;
        updateMap =  updateMap == null ? new HashMap<String, Object>() : updateMap;

        updateMap.put(StringUtil.concat(new StringBuilder(), buildPath(DbPaths.tripLogPath, log.getLogTripId(), log.getLogID()), "/", "logLocation"), log.getLogLocation());
        updateMap.put(StringUtil.concat(new StringBuilder(), buildPath(DbPaths.tripLogPath, log.getLogTripId(), log.getLogID()), "/", "logLatitude"), log.getLogLatitude());
        updateMap.put(StringUtil.concat(new StringBuilder(), buildPath(DbPaths.tripLogPath, log.getLogTripId(), log.getLogID()), "/", "logLongitude"), log.getLogLongitude());

        if (writeImmediately) { FirebaseHelper.getInstance().updateValues(updateMap); }
    }

    public void saveDiveStats(LogObject log, Map<String, Object> updateMap) {
        boolean writeImmediately = updateMap == null;
        updateMap =  updateMap == null ? new HashMap<String, Object>() : updateMap;

        // The end date is written to both the trip log and the trip album entry so the two copies
        // agree; the other stats exist only under the log.
        updateMap.put(StringUtil.concat(new StringBuilder(), buildPath(DbPaths.tripLogPath, log.getLogTripId(), log.getLogID()), "/", "logEndDate"), log.getLogEndDate());
        updateMap.put(StringUtil.concat(new StringBuilder(), buildPath(DbPaths.tripAlbumPath, log.getLogTripId(), log.getLogID()), "/", "logEndDate"), log.getLogEndDate());
        updateMap.put(StringUtil.concat(new StringBuilder(), buildPath(DbPaths.tripLogPath, log.getLogTripId(), log.getLogID()), "/", "logDivingTime"), log.getLogDivingTime());
        updateMap.put(StringUtil.concat(new StringBuilder(), buildPath(DbPaths.tripLogPath, log.getLogTripId(), log.getLogID()), "/", "logMaxDepth"), log.getLogMaxDepth());
        updateMap.put(StringUtil.concat(new StringBuilder(), buildPath(DbPaths.tripLogPath, log.getLogTripId(), log.getLogID()), "/", "logAvgTemp"), log.getLogAvgTemp());
        updateMap.put(StringUtil.concat(new StringBuilder(), buildPath(DbPaths.tripLogPath, log.getLogTripId(), log.getLogID()), "/", "logBottomTemp"), log.getLogBottomTemp());

        if (writeImmediately) { FirebaseHelper.getInstance().updateValues(updateMap); }
    }

    public void saveImgCount(LogObject log, Map<String, Object> updateMap) {

        if (updateMap != null)      { updateMap.put(StringUtil.concat(new StringBuilder(), buildPath(DbPaths.tripLogPath, log.getLogTripId(), log.getLogID()),
                                                                    "/", "imgCount"), log.getImgCount()); }
        else {

            String[] tripLogPath = DbPaths.tripLogPath.clone();
            tripLogPath[tripLogPath.length - 1] = Long.toString(log.getLogID());
            tripLogPath[tripLogPath.length - 2] = Long.toString(log.getLogTripId());
            FirebaseHelper.getInstance().setChildValue(tripLogPath, "imgCount", log.getImgCount());
        }
    }

    public void saveWeather(LogObject log, Map<String, Object> updateMap) {

        if (updateMap != null)      { updateMap.put(StringUtil.concat(new StringBuilder(), buildPath(DbPaths.tripLogPath, log.getLogTripId(), log.getLogID()),
                                                                    "/", "logWeather"), log.getLogWeather());
        }
        else {

            String[] tripLogPath = DbPaths.tripLogPath.clone();
            tripLogPath[tripLogPath.length - 1] = Long.toString(log.getLogID());
            tripLogPath[tripLogPath.length - 2] = Long.toString(log.getLogTripId());
            FirebaseHelper.getInstance().setChildValue(tripLogPath, "logWeather", log.getLogWeather());
        }
    }

    /**
     * Each whole node is replaced: the log entry by log.toMap() and the album entry by
     * log.toTripOrAlbumMap(), both placed by the log's own trip and log ids.
     */
    public void saveLogAndTrip(final LogObject log, Map<String, Object> updateMap) {
        boolean writeImmediately = updateMap == null;
        updateMap =  updateMap == null ? new HashMap<String, Object>() : updateMap;

        updateMap.put(buildPath(DbPaths.tripLogPath, log.getLogTripId(), log.getLogID()), log.toMap());
        updateMap.put(buildPath(DbPaths.tripAlbumPath, log.getLogTripId(), log.getLogID()), log.toTripOrAlbumMap());

        if (writeImmediately) { FirebaseHelper.getInstance().updateValues(updateMap); }
    }

    public void markDeleted(final long tripId, final long logId, Map<String, Object> updateMap) {
        boolean writeImmediately = updateMap == null;
        updateMap =  updateMap == null ? new HashMap<String, Object>() : updateMap;

        // The log node is kept and flagged as deleted, while its album entry is removed outright
        // by the null value.
        updateMap.put(StringUtil.concat(new StringBuilder(), buildPath(DbPaths.tripLogPath, tripId, logId), "/",  "deleted"), true);
        updateMap.put(buildPath(DbPaths.tripAlbumPath, tripId, logId), null);

        if (writeImmediately) { FirebaseHelper.getInstance().updateValues(updateMap); }
    }

    /**
     * Starts a one-shot read of a single log node; callback receives the snapshot or the error.
     */
    public void loadLog(long tripID, long logID, FirebaseHelper.ValueCallback callback) {

        String[] logPath = DbPaths.tripLogPath.clone();
        // The trip and log ids go into fixed positions 3 and 4 of the cloned path, and any ":uid"
        // node is left for getReference.
        logPath[3] = ""+tripID;
        logPath[4] = ""+logID;

        FirebaseHelper.getInstance().addValueListener(logPath, callback, true);
    }

    public void loadLogsForTrip(long tripId, FirebaseHelper.ValueCallback valueCallback) {

        // A new array is filled so the shared DbPaths array keeps its ":tid" placeholder; for
        // tripId 5 that node becomes "5".
        String[] logsPath = new String[DbPaths.tripLogsPath.length];
        int index = 0;
        for (String node : DbPaths.tripLogsPath) {
            if      (node.equals(":tid")) { node = Long.toString(tripId); }
            logsPath[index++] = node;
        }

        FirebaseHelper.getInstance().addValueListener(logsPath, valueCallback, true);
    }

    public void saveCoverImage(LogObject log, Map<String, Object> updateMap) {

        if (updateMap != null)      {
            updateMap.put(StringUtil.concat(new StringBuilder(), buildPath(DbPaths.tripLogPath, log.getLogTripId(), log.getLogID()),
                    "/", "coverImgFileName"), log.getDbCoverImgFileName());
        }
        else {

            String[] tripLogPath = DbPaths.tripLogPath.clone();
            tripLogPath[tripLogPath.length - 1] = Long.toString(log.getLogID());
            tripLogPath[tripLogPath.length - 2] = Long.toString(log.getLogTripId());
            FirebaseHelper.getInstance().setChildValue(tripLogPath, "coverImgFileName", log.getDbCoverImgFileName());
        }
    }

    /**
     * Placeholders are swapped node by node: with tripId 3 and logId 42, ":tid" becomes "3" and
     * ":lid" becomes "42", and ":uid" takes StringUtil.currentUid(). Other nodes stay unchanged,
     * each added after a "/" separator, and an empty logPath yields the empty string.
     */
    public final String buildPath(String[] logPath, long tripId, long logId) {

        String path = "";

        for (String node : logPath) {
            if      (node.equals(":tid")) { node = Long.toString(tripId); }
            else if (node.equals(":lid")) { node = Long.toString(logId); }
            else if (node.equals(":uid")) {  node = StringUtil.currentUid();  }
            path = StringUtil.concat(path, "/", node);
        }

        return path;
    }

    // Removes the log from the given trip and writes it again under the log's own trip.
    public void removeLog(long tripId, final LogObject log, Map<String, Object> updateMap) {
        boolean writeImmediately = updateMap == null;
        updateMap =  updateMap == null ? new HashMap<String, Object>() : updateMap;

        long logId = log.getLogID();
        // Both deletions and the rewrite below share one map, so one updateChildren call moves the
        // log. If tripId equals log.getLogTripId(), saveLogAndTrip puts the same two keys again
        // and its values replace the nulls, so the log stays where it was.
        updateMap.put(buildPath(DbPaths.tripLogPath, tripId, logId), null);
        updateMap.put(buildPath(DbPaths.tripAlbumPath, tripId, logId), null);

        if (false) { FirebaseHelper.getInstance().updateValues(updateMap); }

        saveLogAndTrip(log, updateMap);

        // The map this method made is applied only here, after saveLogAndTrip has added its
        // entries; saveLogAndTrip does not apply it itself because the map it receives is not
        // null.
        if (writeImmediately) { FirebaseHelper.getInstance().updateValues(updateMap); }
    }
}
