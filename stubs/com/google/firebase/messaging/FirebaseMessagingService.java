// Stand-in for FirebaseMessagingService of the support-library-era firebase-messaging (not served
// here): a plain Service whose onMessageReceived(RemoteMessage) the push service would call for
// each message; here a run calls it itself with a RemoteMessage it builds.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public abstract void onMessageReceived(RemoteMessage remoteMessage);

    /** Not bound: the push service only starts it. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
