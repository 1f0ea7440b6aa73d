// Stand-in for the Firebase Realtime Database client's DatabaseReference (see FirebaseDatabase):
// a path in the in-memory database that can be read, listened to and written.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null);
    }

    /** A child location; the path may hold several keys separated by '/'. */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        // Keys are not checked here. The real client throws on '.', '#', '$', '[' or ']'.
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /**
     * Replaces the value here: a String, number, Boolean, Map, List, a plain object (one child a
     * public getter) or null, which removes it.
     */
    public void setValue(Object value) {
        database.write(path, value);
    }

    /** The last key of the path, null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }
}
