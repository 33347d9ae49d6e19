// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database): a
// location in the in-process tree of FirebaseDatabase. Writes go to the tree at once, are saved
// to disk and raise the listeners' events; the returned Task is already complete.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.core.utilities.encoding.CustomClassMapper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DatabaseReference extends Query {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandChars = new int[12];

    DatabaseReference(FirebaseDatabase repo, List<String> path) {
        super(repo, path);
    }

    @NonNull
    public DatabaseReference child(@NonNull String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.parsePath(pathString));
        return new DatabaseReference(repo, childPath);
    }

    /** A child with a new key made of the time and random characters, so keys sort by time. */
    @NonNull
    public DatabaseReference push() {
        return child(nextPushId(System.currentTimeMillis()));
    }

    @Nullable
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    @NonNull
    public Task<Void> setValue(@Nullable Object value) {
        // Keys are not checked here. The SDK throws DatabaseException for a key holding '.', '#',
        // '$', '[' or ']'.
        Object plain = CustomClassMapper.convertToPlainJavaTypes(value);
        repo.write(Collections.singletonMap(path, plain));
        return Tasks.forResult(null);
    }

    /** Every entry (a path relative to this reference) is written in one step; null removes. */
    @NonNull
    public Task<Void> updateChildren(@NonNull Map<String, Object> update) {
        // The SDK rejects an update whose paths overlap. Here a later entry simply overwrites an
        // earlier one.
        Map<List<String>, Object> changes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            List<String> childPath = new ArrayList<>(path);
            childPath.addAll(FirebaseDatabase.parsePath(entry.getKey()));
            changes.put(childPath, CustomClassMapper.convertToPlainJavaTypes(entry.getValue()));
        }
        repo.write(changes);
        return Tasks.forResult(null);
    }

    private static synchronized String nextPushId(long now) {
        boolean duplicateTime = now == lastPushTime;
        lastPushTime = now;
        char[] timeStampChars = new char[8];
        for (int i = 7; i >= 0; i--) {
            timeStampChars[i] = PUSH_CHARS.charAt((int) (now % 64));
            now = now / 64;
        }
        StringBuilder id = new StringBuilder(20).append(timeStampChars);
        if (!duplicateTime) {
            for (int i = 0; i < 12; i++) lastRandChars[i] = random.nextInt(64);
        } else {
            // same millisecond: increment the random part so the new key sorts after the last one
            int i = 11;
            for (; i >= 0 && lastRandChars[i] == 63; i--) lastRandChars[i] = 0;
            if (i >= 0) lastRandChars[i]++;
        }
        for (int i = 0; i < 12; i++) id.append(PUSH_CHARS.charAt(lastRandChars[i]));
        return id.toString();
    }

    @Override
    public String toString() {
        return FirebaseDatabase.pathString(path);
    }
}
