// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database): an
// unchanging copy of the data at a location (or of what a query sees there), children in the
// query's order.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.core.utilities.encoding.CustomClassMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    /** null, a leaf value, or a Map of children in order. */
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    @NonNull
    public DataSnapshot child(@NonNull String path) {
        return new DataSnapshot(ref.child(path), FirebaseDatabase.getAt(node, FirebaseDatabase.parsePath(path)));
    }

    public boolean hasChild(@NonNull String path) {
        return FirebaseDatabase.getAt(node, FirebaseDatabase.parsePath(path)) != null;
    }

    public boolean hasChildren() {
        return node instanceof Map && !((Map<?, ?>) node).isEmpty();
    }

    public boolean exists() {
        return node != null;
    }

    /** String, Boolean, Long, Double, Map<String, Object> or List<Object>; null if nothing is here. */
    @Nullable
    public Object getValue() {
        return FirebaseDatabase.toPlain(node);
    }

    @Nullable
    public <T> T getValue(@NonNull Class<T> valueType) {
        return CustomClassMapper.convertToCustomClass(FirebaseDatabase.toPlain(node), valueType);
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    @NonNull
    public DatabaseReference getRef() {
        return ref;
    }

    @Nullable
    public String getKey() {
        return ref.getKey();
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
                children.add(new DataSnapshot(ref.child(entry.getKey()), entry.getValue()));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
