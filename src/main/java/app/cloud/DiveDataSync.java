/*
 * Reads, writes and deletes dive data nodes in the Firebase database through FirebaseHelper. A
 * write either goes straight to the database or, when the caller passes an update map, is added to
 * that map as a path-to-value entry so the caller can apply several changes together through
 * FirebaseHelper.updateValues.
 */
package app.cloud;

import com.vallerix.divecomputer.android.Objects.DiveDataObject;

import app.util.StringUtil;

import java.util.Map;

public class DiveDataSync {

    public static DiveDataSync instance;

    public static DiveDataSync getInstance() {
        if (instance == null) { instance = new DiveDataSync(); }
        return instance;
    }

    /**
     * With a map, a null value under the dive's path marks the node for deletion in the batch;
     * without one, setValue(null) deletes it at once.
     */
    public void removeDive(long logId, final long diveId, Map<String, Object> updateMap) {

        if (updateMap != null)      { updateMap.put(buildPath(DbPaths.diveDataPath, logId, diveId), null); }
        else {
            // The clone keeps the shared DbPaths array unchanged; its last two slots take the dive
            // and log ids, and any ":uid" node left in it is resolved later by getReference.
            String[] divePath = DbPaths.diveDataPath.clone();
            divePath[divePath.length - 1] = Long.toString(diveId);
            divePath[divePath.length - 2] = Long.toString(logId);

            FirebaseHelper.getInstance().setValue(divePath, null);
        }
    }

    public void loadDivesOfLog(long logId, FirebaseHelper.ValueCallback valueCallback) {

        String[] divesPath = new String[DbPaths.logDivesPath.length];
        int index = 0;
        for (String node : DbPaths.logDivesPath) {
            if      (node.equals(":lid")) { node = Long.toString(logId); }
            divesPath[index++] = node;
        }

        FirebaseHelper.getInstance().addValueListener(divesPath, valueCallback, true);
    }

    public void saveDiveData(DiveDataObject diveData, Map<String, Object> updateMap) {

        if (updateMap != null)      { updateMap.put(buildPath(DbPaths.diveDataPath, diveData.getDiveLogId(), diveData.getDiveDataDbId()),
                                                    diveData.toMap()); }
        else {
            String[] divePath = DbPaths.diveDataPath.clone();
            divePath[divePath.length - 1] = Long.toString(diveData.getDiveDataDbId());
            divePath[divePath.length - 2] = Long.toString(diveData.getDiveLogId());

            FirebaseHelper.getInstance().setValue(divePath, diveData.toMap());
        }
    }

    /**
     * Each placeholder node is swapped for its value: for tripId 7 and diveId 12, ":lid" becomes
     * "7" and ":did" becomes "12", while ":uid" takes StringUtil.currentUid().
     */
    public final String buildPath(String[] diveDataPath, long tripId, long diveId) {

        String path = "";

        for (String node : diveDataPath) {

            if      (node.equals(":lid")) {  node = Long.toString(tripId);  }
            else if (node.equals(":did")) {  node = Long.toString(diveId);  }
            else if (node.equals(":uid")) {  node = StringUtil.currentUid();  }

            path = StringUtil.concat(path, "/", node);
        }

        return path;
    }
}
