/*
 * Wraps the Firebase Realtime Database for the app. init lazily opens the database under the
 * "DIVEROID" root and caches the signed-in user, and getReference turns a node array into a
 * reference. The listener methods attach one-shot or continuous value listeners; continuous ones
 * are recorded so removeListener and removeAllListeners can detach them from the right query. The
 * write methods do nothing while an override uid is active.
 */
package app.cloud;

import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FirebaseHelper {

    public abstract static class ValueCallback {
        public abstract void onData(DataSnapshot dataSnapshot);
        public abstract void onError(DatabaseError databaseError);
    }

    public static FirebaseHelper instance;

    public static FirebaseDatabase database;
    public static DatabaseReference rootRef;
    public static DatabaseReference userRef;
    public static DatabaseReference userDataRef;

    public static FirebaseUser currentUser;
    /**
     * Holds only continuous listeners; one-shot listeners are never added here.
     */
    public final ArrayList<ValueEventListener> listeners = new ArrayList<>();
    // The query each tracked listener was added to; a listener is removed from that query.
    public final HashMap<ValueEventListener, Query> listenerQueries = new HashMap<>();

    // While an override uid is set, paths resolve to that uid and writes are skipped.
    public static boolean overrideActive;
    public static UidOverrideUser overrideUser;

    public static FirebaseHelper getInstance() {
        if (instance == null) { instance = new FirebaseHelper(); }
        return instance;
    }

    public final void init() {
        // The null guard runs the setup once, which matters because Firebase accepts
        // setPersistenceEnabled only before the database instance is used for anything else.
        if (database == null) {
            database = FirebaseDatabase.getInstance();
            database.setPersistenceEnabled(true);
            rootRef = database.getReference("DIVEROID");
            // The per-user references are built only if a user is signed in at the first init; a
            // later sign-in does not create them.
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                userRef = rootRef.child("user").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
                userRef.keepSynced(true);
                userDataRef = rootRef.child("userData").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
                userDataRef.keepSynced(true);
            }
        }

        // The user is cached and read again only once signOut has set it back to null.
        if (currentUser == null) { currentUser = FirebaseAuth.getInstance().getCurrentUser(); }
    }

    /**
     * Returns null and logs when path is null; otherwise a new push key (time-ordered, unique)
     * under the reference.
     */
    public String resolvePathString(String[] path) {
        String pathString = null;

        if (path == null) { Log.e("FIREBASE_DATABASE", "Given Path is null"); }
        else {
            pathString = getReference(path).push().getKey();
        }

        return pathString;
    }

    @SuppressWarnings("ConstantConditions")      
    public FirebaseUser getCurrentUser() {
        init();

        // While an override uid is set, the override user is returned instead of the signed-in
        // one, which is how getReference resolves ":uid" to that uid.
        return overrideActive ? overrideUser : currentUser;
    }

    /**
     * Clears the cached user and any override user so the next init reads the user again from
     * FirebaseAuth; the database and user references are kept.
     */
    public void signOut() {
        currentUser = null;
        setOverrideUser(null);
        // Continuous listeners are detached so they stop delivering data for paths resolved with
        // the previous user's uid.
        removeAllListeners();
    }

    public void removeAllListeners() {
        // The detach loop needs rootRef, which init sets; the tracking collections are cleared
        // either way.
        if (rootRef != null) {
            for (ValueEventListener listener : listeners) {
                if (listener != null && listenerQueries.get(listener) != null) {
                    listenerQueries.get(listener).removeEventListener(listener);
                }
            }
        }
        listeners.clear();
        listenerQueries.clear();
    }

    /**
     * A null or empty uid switches the override off, so paths and writes are the signed-in
     * user's again.
     */
    public static void setOverrideUser(final String uid) {
        if (uid != null && !uid.equals("")) {
            overrideActive = true;
            overrideUser = new UidOverrideUser(uid, currentUser);
        } else {
            overrideActive = false;
            overrideUser = null;
        }
    }

    /**
     * The returned listener can later be passed to removeListener. A one-shot listener fires once
     * through addListenerForSingleValueEvent; a continuous one fires on each change until it is
     * removed.
     */
    public ValueEventListener addValueListener(String[] path, final ValueCallback callback, final boolean oneShot) {
        final Query query = getReference(path);
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
                if (callback != null) {
                    callback.onError(error);
                }
                if (oneShot) {
                    query.removeEventListener(this);
                }
            }

            @Override
            public void onDataChange(DataSnapshot data) {
                if (callback != null) {
                    callback.onData(data);
                }
                if (oneShot) {
                    query.removeEventListener(this);
                }
            }
        };

        // Continuous listeners are tracked together with their query, because removeEventListener
        // must be called on the same query the listener was added to.
        if (oneShot) {
            query.addListenerForSingleValueEvent(valueEventListener);
        } else {
            query.addValueEventListener(valueEventListener);
            listeners.add(valueEventListener);
            listenerQueries.put(valueEventListener, query);
        }
        return valueEventListener;
    }

    /**
     * The query steps run in a fixed order on the reference: orderByChild(orderBy),
     * startAt(equalTo), endAt(startOfString), then limitToFirst(limitToLast), before the listener
     * is attached.
     */
    public ValueEventListener addQueryListener(String[] path, String orderBy, String equalTo, String startOfString, int limitToLast, final ValueCallback callback, final boolean oneShot) {
        // The built query, not the plain reference, is the one the listener is attached to and
        // later removed from.
        final Query query = getReference(path).orderByChild(orderBy).startAt(equalTo).endAt(startOfString).limitToFirst(limitToLast);
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
                if (callback != null) {
                    callback.onError(error);
                }
                if (oneShot) {
                    query.removeEventListener(this);
                }
            }
            @Override
            public void onDataChange(DataSnapshot data) {
                if (callback != null) {
                    callback.onData(data);
                }
                if (oneShot) {
                    query.removeEventListener(this);
                }
            }
        };

        if (oneShot) {
            query.addListenerForSingleValueEvent(valueEventListener);
        } else {
            query.addValueEventListener(valueEventListener);
            listeners.add(valueEventListener);
            listenerQueries.put(valueEventListener, query);
        }
        return valueEventListener;
    }

    /**
     * Reads once the last limitToLast children ordered by property; the listener is not tracked,
     * so removeListener cannot detach it.
     */
    public void addChildListener(String[] path, String property, int limitToLast, final ValueCallback callback) {
        CallbackValueListener callbackValueListener = new CallbackValueListener(this,callback,true);
        // The query is set before the listener is attached, because the listener's callbacks call
        // query.removeEventListener and would throw on a null query.
        callbackValueListener.query = getReference(path).orderByChild(property).limitToLast(limitToLast);
        callbackValueListener.query.addListenerForSingleValueEvent(callbackValueListener);
    }

    /**
     * A null value deletes the node, as in the Firebase API; nothing is written while an override
     * uid is active.
     */
    public void setValue(String[] path, Object value) {
        if (!overrideActive) {
            getReference(path).setValue(value);
        }
    }

    public void setChildValue(String[] path, String childPath, Object value) {
        if (!overrideActive) {
            getReference(path).child(childPath).setValue(value);
        }
    }

    /**
     * Each ":uid" node is replaced by the uid from getCurrentUser, so a path containing ":uid"
     * needs a signed-in or override user; other nodes are used unchanged as child keys. For
     * example, {"user", ":uid"} gives DIVEROID/user followed by that uid.
     */
    public DatabaseReference getReference(String[] path) {
        init();

        DatabaseReference ref = rootRef;
        for (String node : path) {
            if (node.equals(":uid"))    { node = getCurrentUser().getUid(); }
            ref = ref.child(node);
        }
        return ref;
    }

    /**
     * The map's keys are paths below the root; updateChildren applies all entries in one write,
     * and a null value deletes its node. init is called because rootRef stays null until then.
     */
    public void updateValues(Map<String, Object> updateMap) {
        init();

        if (!overrideActive) {
            rootRef.updateChildren(updateMap);
        }
    }

    /**
     * The listener is removed from the query it was added to and from the tracked list.
     */
    public void removeListener(ValueEventListener avl) {
        // A listener that was never tracked, such as a one-shot one, is only dropped from the
        // collections.
        if (avl != null && listenerQueries.get(avl) != null) {
            listenerQueries.get(avl).removeEventListener(avl);
        }
        listeners.remove(avl);
        listenerQueries.remove(avl);
    }
}
