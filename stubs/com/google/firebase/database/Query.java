// Stand-in for the Firebase Realtime Database client's Query (see FirebaseDatabase): a location
// with an optional orderByChild / orderByKey and equalTo filter, to which listeners are added.
package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    /** null: no order given; "" : by key; otherwise the child the children are filtered on. */
    private final String orderBy;
    private final String equalTo;

    Query(FirebaseDatabase database, List<String> path, String orderBy, String equalTo) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String child) {
        // A second order call replaces the first here; the Firebase client throws instead.
        return new Query(database, path, child, equalTo);
    }

    public Query orderByKey() {
        return new Query(database, path, "", equalTo);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderBy, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.add(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addSingle(this, listener);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.add(this, listener);
        return listener;
    }

    /** Removes the listener from this location, whichever query of it it was added to. */
    public void removeEventListener(ValueEventListener listener) {
        database.remove(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.remove(path, listener);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    /** The part of the node at this location that the query lets through. */
    Object select(Object node) {
        // Without equalTo, children come back unsorted here, unlike the client.
        if (equalTo == null || orderBy == null) {
            return node;
        }
        if (!(node instanceof Map)) {
            return null;
        }
        TreeMap<String, Object> result = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            Object value = orderBy.isEmpty() ? e.getKey()
                    : e.getValue() instanceof Map ? ((Map<?, ?>) e.getValue()).get(orderBy) : null;
            if (equalTo.equals(value)) {
                result.put((String) e.getKey(), e.getValue());
            }
        }
        return result.isEmpty() ? null : result;
    }
}
