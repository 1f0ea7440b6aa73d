// Stand-in for the Firebase Realtime Database client's DatabaseError (see FirebaseDatabase). The
// in-memory database never cancels a listener, so nothing makes one; listeners still name it.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public RuntimeException toException() {
        // This stub gives a plain RuntimeException, where the real client gives a
        // DatabaseException.
        return new RuntimeException(message);
    }
}
