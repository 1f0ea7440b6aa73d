// Stand-in for FirebaseInstanceId of the support-library-era firebase-iid (not served here): there
// is no push service, so the device's token is one random id made once per process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        // Never null, unlike firebase-iid's.
        return token;
    }
}
