// Stand-in for the Firebase Realtime Database client's DataSnapshot (see FirebaseDatabase): the
// data at a location at one moment, with values as the real client gives them (String, Long for
// whole numbers, Double, Boolean, a Map for an object, null when absent).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    /** A leaf or a TreeMap in key order; never changed once made. */
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public DataSnapshot child(String path) {
        DatabaseReference childRef = ref.child(path);
        return new DataSnapshot(childRef, FirebaseDatabase.nodeAt(node, childRef.path.subList(ref.path.size(), childRef.path.size())));
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return getChildrenCount() > 0;
    }

    public boolean exists() {
        return node != null;
    }

    public Object getValue() {
        return plain(node);
    }

    /** The value as the given type: String, Boolean, Long, or a Map for a node. */
    public <T> T getValue(Class<T> valueType) {
        Object value = getValue();
        if (value instanceof Number) {
            Number n = (Number) value;
            if (valueType == Long.class) {
                value = n.longValue();
            }
        }
        // Only Long is converted here. A Double asked of a whole number, or a plain class, throws
        // ClassCastException, where the real client converts both.
        return valueType.cast(value);
    }

    private static Object plain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            map.put((String) e.getKey(), plain(e.getValue()));
        }
        return map;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
