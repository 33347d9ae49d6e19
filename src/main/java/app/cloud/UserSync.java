/*
 * Reads and writes the signed-in user's records through FirebaseHelper. As with the trip setters,
 * each write either adds path-to-value entries to a caller's multiWrite map or, given null, sends
 * at once. buildUserPath turns a DbPaths template into a slash-joined path with :uid filled from
 * the current user.
 */
package app.cloud;

import app.util.StringUtil;

import com.vallerix.divecomputer.android.Objects.UserObject;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class UserSync {

    public static UserSync instance;
    public static UserSync getInstance() {
        if (instance == null) instance = new UserSync();
        return instance;
    }

    public UserSync() {

    }

    // ###################################################################################
    // MARK: - USER
    // ###################################################################################

    public void listenToUser(FirebaseHelper.ValueCallback callback) {
        FirebaseUser user = FirebaseHelper.getInstance().getCurrentUser();
        // Needs a signed-in user, since the uid is read straight from getCurrentUser's result.
        listenToUserValue(user.getUid(), callback, true);
    }

    /**
     * Returns null when once is true and the listener from addValueListener otherwise.
     */
    public ValueEventListener listenToUserValue(String child, FirebaseHelper.ValueCallback callback, boolean once) {
        String[] query = DbPaths.userPath.clone();
        // The last template segment is replaced with child; listenToUser passes the uid here.
        query[query.length-1] = child;
        if (once) {
            FirebaseHelper.getInstance().addValueListener(query, callback, true);
            return null;
        }
        return FirebaseHelper.getInstance().addValueListener(query, callback, false);
    }

    public void setUser(UserObject user, Map<String, Object> multiWrite) {
        if (multiWrite != null) {
            multiWrite.put(buildUserPath(DbPaths.userPath), user.toMap());
            return;
        }

        // Unlike the map branch, the template goes to setValue with its placeholders unresolved.
        String[] query = DbPaths.userPath.clone();
        FirebaseHelper.getInstance().setValue(query, user.toMap());
    }

    public void setUserField(String field, Object value, Map<String, Object> multiWrite) {
        if (multiWrite != null) {
            multiWrite.put(buildUserPath(DbPaths.userPath) + '/' + field, value);
            return;
        }

        String[] query = DbPaths.userPath.clone();
        FirebaseHelper.getInstance().setChildValue(query, field, value);
    }

    public void setUserText(String field, String text, Map<String, Object> multiWrite) {
        if (multiWrite != null) {
            multiWrite.put(buildUserPath(DbPaths.userTextPath) + '/' + field, text);
            return;
        }

        String[] query = DbPaths.userTextPath.clone();
        FirebaseHelper.getInstance().setChildValue(query, field, text);
    }

    public void setUserNumber(int number, Map<String, Object> multiWrite) {
        boolean no_mw = multiWrite != null;
        if (!no_mw) multiWrite = new HashMap<>();
        // The number is stored at the userNumberPath node itself, not under a field key.
        multiWrite.put(buildUserPath(DbPaths.userNumberPath), number);

        if (!no_mw) {
            FirebaseHelper.getInstance().init();
            if (!FirebaseHelper.overrideActive) FirebaseHelper.rootRef.updateChildren(multiWrite);
        }
    }

    /**
     * For a template such as {"users", ":uid"} this yields "/users/<uid>"; other segments pass
     * through unchanged.
     */
    public final String buildUserPath(String[] path) {
        String s = "";
        for (String p : path) {
            if (p.equals(":uid")) p = StringUtil.currentUid();
            s += "/" + p;
        }
        return s;
    }
}
