/*
 * Sets up the state the whole process shares when the app starts. It keeps itself in a static
 * instance, creates the local database access and one OkHttpClient, and creates the notification
 * channel on Android 8.0 and later. It then starts a live listener that keeps Commons.features in
 * step with the organization's node under features. Other code reaches all of this through
 * getInstance and the getters, so these hold values only after onCreate has run.
 */
package com.alderen;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.alderen.db.DBAccess;
import com.alderen.helper.Commons;

import okhttp3.OkHttpClient;

/**
 * The application: holds the database root, the local SQLite access and one HTTP client for the
 * whole process, and loads the section passwords.
 */
public class AppController extends Application {
    private static AppController _instance;
    private DBAccess dbAccess;
    private OkHttpClient myHttpClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance returns this object to any code run later in the process.
        // It is null until onCreate runs.
        _instance = this;
        dbAccess = new DBAccess(this);
        myHttpClient = new OkHttpClient();

        // Notification channels exist only from API 26 (O), so older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Notifications posted with the id "uscma_channel" show under the app's name at
            // default importance.
            notificationManager.createNotificationChannel(new NotificationChannel("uscma_channel",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // features/<organization> holds one password a section; an empty or missing one leaves it open
        getFBDatabaseReference().child("features").child(BuildConfig.ORGANIZATION_ID)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The listener gets the whole node on every change, so the map is cleared
                        // and rebuilt. Keys removed on the server drop out instead of lingering.
                        Commons.features.clear();
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            // Null values are skipped. Any other value is stored in its string
                            // form, so the number 1234 becomes "1234".
                            if (child.getValue() != null) {
                                Commons.features.put(child.getKey(), String.valueOf(child.getValue()));
                            }
                        }
                    }

                    // With no body here, a cancelled read leaves Commons.features as it was last
                    // filled.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    public static AppController getInstance() {
        return _instance;
    }

    /**
     * Each call asks FirebaseDatabase for the root reference of the default database, and callers
     * chain child() from it.
     */
    public static DatabaseReference getFBDatabaseReference() {
        return FirebaseDatabase.getInstance().getReference();
    }

    public DBAccess getDbAccess() {
        return dbAccess;
    }

    public OkHttpClient getMyHttpClient() {
        return myHttpClient;
    }
}
