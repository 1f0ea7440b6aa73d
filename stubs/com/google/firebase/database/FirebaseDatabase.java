// Stand-in for the Firebase Realtime Database client's FirebaseDatabase (com.google.firebase:
// firebase-database), which is not served here and whose server can't be reached. It holds the
// whole database itself, as an in-memory JSON tree loaded at first use from the JSON file named by
// the system property "firebase.database" (none set: an empty database). Writes replace the nodes
// along their path (a node once made is never changed), listeners are told of changes through the
// main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** Firebase's key order: keys that are 32-bit integers first, by value, then the others as text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a);
            Integer ib = asInt(b);
            if (ia != null && ib != null) {
                return ia.compareTo(ib);
            }
            if (ia != null) {
                return -1;
            }
            if (ib != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    /** The root node: a TreeMap in key order, or null for an empty database. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase(Object root) {
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase(load(System.getProperty("firebase.database")));
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    private static Object load(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return null;
        }
        try {
            String text = new String(Files.readAllBytes(new File(fileName).toPath()), StandardCharsets.UTF_8);
            return fromJson(new JSONTokener(text).nextValue());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read database file " + fileName, e);
        }
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object child = fromJson(object.get(key));
                if (child != null) {
                    node.put(key, child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
            for (int i = 0; i < array.length(); i++) {
                Object child = fromJson(array.get(i));
                if (child != null) {
                    node.put(String.valueOf(i), child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        if (json == JSONObject.NULL) {
            return null;
        }
        return leaf(json);
    }

    /** A value as the database stores it: whole numbers as Long, other numbers as Double. */
    private static Object leaf(Object value) {
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.0e18) {
                return (long) d;
            }
            return d;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value;
    }

    /** Turns a value handed to setValue into a node: a leaf, a TreeMap, or null for nothing. */
    @SuppressWarnings("unchecked")
    static Object toNode(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean || value instanceof Number) {
            return leaf(value);
        }
        TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<Object, Object> e : ((Map<Object, Object>) value).entrySet()) {
                // Map keys are stored exactly as given in this stub. The real client rejects keys
                // containing '.', '#', '$', '[', ']' or '/' by throwing a DatabaseException.
                putChild(node, String.valueOf(e.getKey()), toNode(e.getValue()));
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<Object>) value) {
                putChild(node, String.valueOf(i++), toNode(item));
            }
        } else {
            // A plain object: one property a public getter, getSchool_id() giving "school_id".
            for (Method m : value.getClass().getMethods()) {
                // Only public getters and boolean is-methods become children here. The real
                // client's class mapper also writes public fields and honours its annotations,
                // such as @Exclude, which this stub ignores.
                String name = m.getName();
                if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                        || m.getDeclaringClass() == Object.class) {
                    continue;
                }
                String property;
                if (name.startsWith("get") && name.length() > 3) {
                    property = name.substring(3);
                } else if (name.startsWith("is") && name.length() > 2
                        && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
                    property = name.substring(2);
                } else {
                    continue;
                }
                property = Character.toLowerCase(property.charAt(0)) + property.substring(1);
                try {
                    m.setAccessible(true);
                    putChild(node, property, toNode(m.invoke(value)));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("Cannot read " + name + " of " + value.getClass(), e);
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(TreeMap<String, Object> node, String key, Object child) {
        if (child != null) {
            node.put(key, child);
        }
    }

    /** The node at a path, or null. */
    static Object nodeAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** A copy of node with the value at path replaced; empty parents disappear as in the real database. */
    private static Object replace(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                copy.put((String) e.getKey(), e.getValue());
            }
        }
        String key = path.get(depth);
        putChild(copy, key, replace(copy.remove(key), path, depth + 1, value));
        return copy.isEmpty() ? null : copy;
    }

    synchronized Object read(List<String> path) {
        return nodeAt(root, path);
    }

    synchronized void write(List<String> path, Object value) {
        root = replace(root, path, 0, toNode(value));
        for (Registration r : registrations) {
            if (isPrefix(r.query.path, path) || isPrefix(path, r.query.path)) {
                r.update(r.query.select(nodeAt(root, r.query.path)));
            }
        }
    }

    synchronized void add(Query query, Object listener) {
        Registration r = new Registration(query, listener);
        registrations.add(r);
        r.start(query.select(nodeAt(root, query.path)));
    }

    synchronized void addSingle(final Query query, final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(query.getRef(), query.select(nodeAt(root, query.path)));
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    synchronized void remove(List<String> path, Object listener) {
        Iterator<Registration> it = registrations.iterator();
        while (it.hasNext()) {
            Registration r = it.next();
            if (r.listener == listener && r.query.path.equals(path)) {
                r.active = false;
                it.remove();
            }
        }
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A listener added to a query; it remembers what it was last told so only changes reach it. */
    private static class Registration {
        final Query query;
        final Object listener;
        volatile boolean active = true;
        Object last;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        void start(Object node) {
            last = node;
            if (listener instanceof ValueEventListener) {
                fireValue(node);
            } else {
                for (Map.Entry<String, Object> e : children(node).entrySet()) {
                    fireChild(0, e.getKey(), e.getValue(), node);
                }
            }
        }

        void update(Object node) {
            Object old = last;
            if (Objects.equals(old, node)) {
                return;
            }
            last = node;
            if (listener instanceof ValueEventListener) {
                fireValue(node);
                return;
            }
            // Added, changed and removed children are reported, but this stub never calls
            // onChildMoved. The real client calls onChildMoved when a child's position in the
            // query's order changes.
            Map<String, Object> before = children(old);
            Map<String, Object> after = children(node);
            for (Map.Entry<String, Object> e : before.entrySet()) {
                if (!after.containsKey(e.getKey())) {
                    fireChild(2, e.getKey(), e.getValue(), old);
                }
            }
            for (Map.Entry<String, Object> e : after.entrySet()) {
                if (!before.containsKey(e.getKey())) {
                    fireChild(0, e.getKey(), e.getValue(), node);
                } else if (!Objects.equals(before.get(e.getKey()), e.getValue())) {
                    fireChild(1, e.getKey(), e.getValue(), node);
                }
            }
        }

        private void fireValue(Object node) {
            final DataSnapshot snapshot = new DataSnapshot(query.getRef(), node);
            post(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        ((ValueEventListener) listener).onDataChange(snapshot);
                    }
                }
            });
        }

        /** kind 0: added, 1: changed, 2: removed. */
        private void fireChild(final int kind, String key, Object child, Object parent) {
            final DataSnapshot snapshot = new DataSnapshot(query.getRef().child(key), child);
            final String previous = children(parent).lowerKey(key);
            post(new Runnable() {
                @Override
                public void run() {
                    if (!active) {
                        return;
                    }
                    ChildEventListener l = (ChildEventListener) listener;
                    if (kind == 0) {
                        l.onChildAdded(snapshot, previous);
                    } else if (kind == 1) {
                        l.onChildChanged(snapshot, previous);
                    } else {
                        l.onChildRemoved(snapshot);
                    }
                }
            });
        }

        @SuppressWarnings("unchecked")
        private static TreeMap<String, Object> children(Object node) {
            return node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<String, Object>(KEY_ORDER);
        }
    }
}
