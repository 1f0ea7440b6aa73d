// Stand-in for FirebaseInstanceIdService of the support-library-era firebase-iid (not served
// here): a plain Service whose onTokenRefresh() the push service would call when the token is
// made; here a run calls it itself.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseInstanceIdService extends Service {

    public abstract void onTokenRefresh();

    /** Not bound: the push service only starts it. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
