// Stand-in for RemoteMessage of firebase-messaging (not served here): a push message carrying its
// data map. The public constructor lets a run play the push service.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
