// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database). It
// plays the database server inside the process: one tree of values (String, Boolean, Long,
// Double, children by key), written by DatabaseReference.setValue/updateChildren, read through
// queries and listeners (callbacks on the main looper), and saved after every write as JSON in
// the app's files dir (files/firebase_database.json), so a new instance in a new Application
// starts from what is on disk. Deleting that file before the first getInstance() of a test
// starts the database empty.
package com.google.firebase.database;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    static final String FILE_NAME = "firebase_database.json";

    private static FirebaseDatabase instance;

    private final FirebaseApp app;
    private final File file;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private boolean persistenceEnabled;
    /** The whole database: null, a leaf value, or a TreeMap of children in key order. */
    private Object root;

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
        Context context = app.getApplicationContext();
        this.file = new File(context.getFilesDir(), FILE_NAME);
        this.root = load(file);
    }

    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, parsePath(path));
    }

    /**
     * The stand-in always keeps its data on disk (it is the server as well as the cache); the flag
     * is kept for what the app asked.
     */
    public synchronized void setPersistenceEnabled(boolean isEnabled) {
        // Any call is accepted and nothing reads the flag back. The SDK throws a DatabaseException
        // when this is called after the instance has already been used.
        persistenceEnabled = isEnabled;
    }

    // ---- paths and keys ----

    static List<String> parsePath(String path) {
        // Segments are kept as they are, so nothing is refused. The SDK rejects a path or key
        // containing '.', '#', '$', '[' or ']' with a DatabaseException.
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) segments.add(segment);
        }
        return segments;
    }

    static String pathString(List<String> path) {
        if (path.isEmpty()) return "/";
        StringBuilder sb = new StringBuilder();
        for (String segment : path) sb.append('/').append(segment);
        return sb.toString();
    }

    /** Firebase key order: 32-bit integer keys first, in numeric order, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = intKey(a);
            Integer ib = intKey(b);
            if (ia != null && ib != null) {
                int cmp = ia.compareTo(ib);
                return cmp != 0 ? cmp : Integer.compare(a.length(), b.length());
            }
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    static Integer intKey(String key) {
        if (key.isEmpty() || key.length() > 11) return null;
        if (key.equals("-0")) return null;
        int start = key.charAt(0) == '-' ? 1 : 0;
        if (start == key.length()) return null;
        if (key.charAt(start) == '0' && key.length() > start + 1) return null;
        for (int i = start; i < key.length(); i++) {
            if (!Character.isDigit(key.charAt(i))) return null;
        }
        long value = Long.parseLong(key);
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) return null;
        return (int) value;
    }

    // ---- the tree ----

    /** Turns a plain value (Map, List, String, Boolean, Number) into a tree node; null when empty. */
    @SuppressWarnings("unchecked")
    static Object toNode(Object plain) {
        if (plain == null) return null;
        if (plain instanceof Map) {
            TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) plain).entrySet()) {
                Object child = toNode(entry.getValue());
                if (child != null) children.put(entry.getKey(), child);
            }
            return children.isEmpty() ? null : children;
        }
        if (plain instanceof List) {
            TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
            List<Object> list = (List<Object>) plain;
            for (int i = 0; i < list.size(); i++) {
                Object child = toNode(list.get(i));
                if (child != null) children.put(String.valueOf(i), child);
            }
            return children.isEmpty() ? null : children;
        }
        if (plain instanceof Number) {
            Number number = (Number) plain;
            if (plain instanceof Double || plain instanceof Float) {
                double d = number.doubleValue();
                // a whole number comes back from the server as a Long
                if (d == Math.rint(d) && d >= Long.MIN_VALUE && d <= Long.MAX_VALUE && !Double.isInfinite(d)) {
                    return (long) d;
                }
                return d;
            }
            return number.longValue();
        }
        if (plain instanceof String || plain instanceof Boolean) return plain;
        throw new DatabaseException("Failed to parse node with class " + plain.getClass());
    }

    /** The plain form DataSnapshot.getValue() gives: HashMap or ArrayList for children. */
    @SuppressWarnings("unchecked")
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> children = (Map<String, Object>) node;
        Map<String, Object> result = new java.util.HashMap<>();
        boolean allIntegerKeys = true;
        int maxKey = 0;
        for (Map.Entry<String, Object> entry : children.entrySet()) {
            String key = entry.getKey();
            result.put(key, toPlain(entry.getValue()));
            if (allIntegerKeys) {
                Integer asInt = intKey(key);
                if (asInt != null && asInt >= 0) {
                    maxKey = Math.max(maxKey, asInt);
                } else {
                    allIntegerKeys = false;
                }
            }
        }
        if (allIntegerKeys && maxKey < 2 * children.size()) {
            List<Object> list = new ArrayList<>(maxKey + 1);
            for (int i = 0; i <= maxKey; i++) list.add(result.get(String.valueOf(i)));
            return list;
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    static Object getAt(Object node, List<String> path) {
        for (String segment : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(segment);
        }
        return node;
    }

    /** Copy-on-write: returns the new node with value at path; empty parents disappear. */
    @SuppressWarnings("unchecked")
    private static Object setAt(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) children.putAll((Map<String, Object>) node);
        String key = path.get(index);
        Object child = setAt(children.get(key), path, index + 1, value);
        if (child == null) children.remove(key);
        else children.put(key, child);
        return children.isEmpty() ? null : children;
    }

    // ---- writes ----

    /** Applies every (path, plain value) pair as one write: one save, one round of events. */
    void write(Map<List<String>, Object> changes) {
        synchronized (this) {
            Object newRoot = root;
            // Entries are applied in map order. An entry for a path and another beneath it both
            // apply, and the later one wins. The SDK's updateChildren rejects such overlapping
            // paths with a DatabaseException.
            for (Map.Entry<List<String>, Object> change : changes.entrySet()) {
                newRoot = setAt(newRoot, change.getKey(), 0, toNode(change.getValue()));
            }
            root = newRoot;
            save();
            for (Registration registration : new ArrayList<>(registrations)) {
                registration.update();
            }
        }
    }

    private void save() {
        try {
            Object json = toJson(root);
            String text = json == null ? "null" : json.toString();
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException e) {
            Log.e("FirebaseDatabase", "could not save " + file, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object toJson(Object node) throws JSONException {
        if (!(node instanceof Map)) return node;
        JSONObject object = new JSONObject();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
            object.put(entry.getKey(), toJson(entry.getValue()));
        }
        return object;
    }

    private static Object load(File file) {
        if (!file.exists()) return null;
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
            if (text.isEmpty() || text.equals("null")) return null;
            if (!text.startsWith("{")) return toNode(new org.json.JSONTokener(text).nextValue());
            return toNode(fromJson(new JSONObject(text)));
        } catch (IOException | JSONException e) {
            Log.e("FirebaseDatabase", "could not read " + file, e);
            return null;
        }
    }

    private static Object fromJson(Object json) throws JSONException {
        if (!(json instanceof JSONObject)) return json;
        JSONObject object = (JSONObject) json;
        Map<String, Object> map = new LinkedHashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(object.get(key)));
        }
        return map;
    }

    // ---- queries and listeners ----

    synchronized Object read(Query query) {
        return query.view(getAt(root, query.path));
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    synchronized void addValueListener(Query query, ValueEventListener listener) {
        Registration registration = new Registration(query, listener, null);
        registrations.add(registration);
        registration.update();
    }

    synchronized void addChildListener(Query query, ChildEventListener listener) {
        Registration registration = new Registration(query, null, listener);
        registrations.add(registration);
        registration.update();
    }

    /**
     * Removes the registrations of this listener made on the same query; a plain reference also
     * removes those made on any query of its own path, as the SDK does.
     */
    synchronized void removeListener(Query query, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            Object registered = registration.valueListener != null ? registration.valueListener : registration.childListener;
            // A null listener equals no registration and is quietly ignored here. The SDK's
            // removeEventListener throws a NullPointerException for null.
            if (registered.equals(listener) && registration.query.path.equals(query.path)
                    && (query.isDefault() || registration.query.sameParams(query))) {
                registration.removed = true;
                it.remove();
            }
        }
    }

    /** One listener on one query: remembers the data it was last told about. */
    private class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        volatile boolean removed;
        boolean first = true;
        Object last;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        /** Called with the database lock held: posts the events for what changed. */
        void update() {
            final Object now = query.view(getAt(root, query.path));
            final Object before = last;
            boolean wasFirst = first;
            first = false;
            if (!wasFirst && (now == null ? before == null : now.equals(before))) return;
            last = now;
            if (valueListener != null) {
                final DataSnapshot snapshot = new DataSnapshot(query.getRef(), now);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!removed) valueListener.onDataChange(snapshot);
                    }
                });
            } else {
                postChildEvents(before, now);
            }
        }

        @SuppressWarnings("unchecked")
        private void postChildEvents(Object before, Object now) {
            Map<String, Object> oldChildren = before instanceof Map ? (Map<String, Object>) before : new TreeMap<String, Object>();
            Map<String, Object> newChildren = now instanceof Map ? (Map<String, Object>) now : new TreeMap<String, Object>();
            final DatabaseReference ref = query.getRef();
            final List<Runnable> events = new ArrayList<>();
            for (final Map.Entry<String, Object> entry : oldChildren.entrySet()) {
                if (!newChildren.containsKey(entry.getKey())) {
                    events.add(new Runnable() {
                        @Override
                        public void run() {
                            childListener.onChildRemoved(new DataSnapshot(ref.child(entry.getKey()), entry.getValue()));
                        }
                    });
                }
            }
            List<String> oldOrder = new ArrayList<>(oldChildren.keySet());
            oldOrder.retainAll(newChildren.keySet());
            List<String> newOrder = new ArrayList<>(newChildren.keySet());
            newOrder.retainAll(oldChildren.keySet());
            String previous = null;
            List<Runnable> moved = new ArrayList<>();
            List<Runnable> changed = new ArrayList<>();
            for (final Map.Entry<String, Object> entry : newChildren.entrySet()) {
                final String key = entry.getKey();
                final String previousKey = previous;
                final DataSnapshot snapshot = new DataSnapshot(ref.child(key), entry.getValue());
                if (!oldChildren.containsKey(key)) {
                    events.add(new Runnable() {
                        @Override
                        public void run() {
                            childListener.onChildAdded(snapshot, previousKey);
                        }
                    });
                } else if (!entry.getValue().equals(oldChildren.get(key))) {
                    int oldIndex = oldOrder.indexOf(key);
                    int newIndex = newOrder.indexOf(key);
                    String oldBefore = oldIndex > 0 ? oldOrder.get(oldIndex - 1) : null;
                    String newBefore = newIndex > 0 ? newOrder.get(newIndex - 1) : null;
                    if (oldBefore == null ? newBefore != null : !oldBefore.equals(newBefore)) {
                        moved.add(new Runnable() {
                            @Override
                            public void run() {
                                childListener.onChildMoved(snapshot, previousKey);
                            }
                        });
                    }
                    changed.add(new Runnable() {
                        @Override
                        public void run() {
                            childListener.onChildChanged(snapshot, previousKey);
                        }
                    });
                }
                previous = key;
            }
            events.addAll(moved);
            events.addAll(changed);
            for (final Runnable event : events) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!removed) event.run();
                    }
                });
            }
        }
    }
}
