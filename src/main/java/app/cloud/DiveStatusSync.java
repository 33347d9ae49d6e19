/*
 * Writes and deletes the signed-in user's diving status node in Firebase, either directly through
 * FirebaseHelper or as entries in a caller's update map. Map keys are built by resolvePath, which
 * fills in the uid, and joinPath, which turns the nodes into one key string. Direct writes pass
 * the raw path and leave ":uid" to FirebaseHelper.getReference.
 */
package app.cloud;

import com.vallerix.divecomputer.android.Objects.DivingStatusObject;

import app.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class DiveStatusSync {

    public static DiveStatusSync instance;

    public static DiveStatusSync getInstance() {
        if (instance == null) { instance = new DiveStatusSync(); }
        return instance;
    }

    public void saveStatus(final DivingStatusObject diveStatus, Map<String, Object> updateMap) {

        String[] statusPath = DbPaths.diveStatusPath.clone();
        // The map key is the whole status node, so applying the map replaces every field under it
        // with diveStatus.toMap().
        if (updateMap != null)          { updateMap.put(joinPath(resolvePath(statusPath)), diveStatus.toMap()); }
        else                            { FirebaseHelper.getInstance().setValue(DbPaths.diveStatusPath, diveStatus.toMap()); }
    }

    /**
     * Replaces ":uid" with StringUtil.currentUid(); other nodes are copied unchanged.
     */
    public final String[] resolvePath(String[] path) {

        String[] resolved = new String[path.length];
        int index = 0;
        for (String node : path) {
            if      (node.equals(":uid")) { node = StringUtil.currentUid(); }
            resolved[index++] = node;
        }
        return resolved;
    }

    public final String joinPath(String[] path) {

        // Each node is appended after a "/" separator, so an empty path yields the empty string.
        String joined = "";
        for (String node : path) { joined = StringUtil.concat(joined, "/", node); }

        return joined;
    }

    /**
     * Only the four total fields are written, as separate keys, so other fields under the status
     * node stay as they are. Without a map, a new one is built and applied at once.
     */
    public void saveStatusTotals(DivingStatusObject diveStatus, Map<String, Object> updateMap) {
        boolean writeImmediately = updateMap == null;
        updateMap =  updateMap == null ? new HashMap<String, Object>() : updateMap;

        String statusRoot = joinPath(resolvePath(DbPaths.diveStatusPath.clone()));

        updateMap.put(StringUtil.concat(statusRoot, "/", "totalDiveCount"), diveStatus.getTotalDiveCount());
        updateMap.put(statusRoot + "/totalDiveTimeMillisecond", diveStatus.getTotalDiveTimeMillisecond());
        updateMap.put(statusRoot + "/topMaxDiveDepth", diveStatus.getTopMaxDiveDepth());
        updateMap.put(statusRoot + "/longestDiveMillisecond", diveStatus.getLongestDiveMillisecond());

        if (writeImmediately) { FirebaseHelper.getInstance().updateValues(updateMap); }
    }

    public void removeStatus(Map<String, Object> updateMap) {

        String[] statusPath = DbPaths.diveStatusPath.clone();
        if (updateMap != null)          { updateMap.put(joinPath(resolvePath(statusPath)), null); }
        else                            { FirebaseHelper.getInstance().setValue(DbPaths.diveStatusPath, null);}
    }
}
