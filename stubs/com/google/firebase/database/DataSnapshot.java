// Stand-in for Firebase Realtime Database's DataSnapshot, which no registry here serves: the value
// at one path of the stand-in's in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    static String[] split(String path) {
        return Arrays.stream(path.split("/")).filter(key -> !key.isEmpty()).toArray(String[]::new);
    }

    static Object at(Object node, String[] path) {
        for (String key : path)
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        String[] keys = split(path);
        return new DataSnapshot(keys[keys.length - 1], at(value, keys));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map)
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
        return children;
    }

    /** Null where nothing is stored; a number reads back as the type asked for. */
    public <T> T getValue(Class<T> type) {
        Object result = value;
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == Integer.class)
                result = number.intValue();
            else if (type == Long.class)
                result = number.longValue();
            else if (type == Double.class)
                result = number.doubleValue();
        }
        // A stored map asked for as an ordinary Java class throws ClassCastException in this stub,
        // unlike Firebase, which fills that class's fields and setters from the map's keys.
        return type.cast(result);
    }
}
