// Stand-in for Firebase Realtime Database's DatabaseReference, which no registry here serves: a
// path in the stand-in's in-memory tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String[] path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = DataSnapshot.split(path);
    }

    /** Writes value at this path, creating parents; null removes the node and any parent it empties. */
    public void setValue(Object value) {
        // The server keeps whole numbers as longs.
        database.root = put(database.root, 0, value instanceof Integer ? Long.valueOf((Integer) value) : value);
    }

    @SuppressWarnings("unchecked")
    private Object put(Object node, int depth, Object value) {
        if (depth == path.length)
            return value;
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>();
        Object child = put(map.get(path[depth]), depth + 1, value);
        if (child == null)
            map.remove(path[depth]);
        else
            map.put(path[depth], child);
        return map.isEmpty() ? null : map;
    }

    /** Reads the value once and hands it to the listener on the main thread, after this call returns. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(
                new DataSnapshot(path.length == 0 ? null : path[path.length - 1], DataSnapshot.at(database.root, path))));
    }
}
