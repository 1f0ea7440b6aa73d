package com.alderen.firebase;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.alderen.AppController;
import com.alderen.BuildConfig;
import com.alderen.badges.Announcement;
import com.alderen.badges.Badges;
import com.alderen.badges.ClassSchedule;
import com.alderen.badges.ContactUs;
import com.alderen.badges.Device;
import com.alderen.badges.Events;
import com.alderen.badges.RequirementVideos;
import com.alderen.badges.StudentHandbook;
import com.alderen.helper.DojoConfig;
import com.alderen.helper.PrefManager;

/**
 * This is a one-time registration in the FireBase Database for each instance ID token.
 */
public class FbInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "FbInstanceIdService";
    private PrefManager prefManager;

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        sendRegistrationToServer(refreshedToken, "");
    }

    /**
     * Registers this device once per instance ID token, keyed by that token, with every badge
     * counter starting at zero.
     */
    private void sendRegistrationToServer(final String token, String oldToken) {
        prefManager = PrefManager.getInstance(this);
        boolean appInstalled = prefManager.getBoolean(PrefManager.KEY_APP_INSTALLED_TRACKER)
                && prefManager.getString(PrefManager.KEY_REGISTERED_TOKEN).equals(token);
        // The token is fetched again rather than taken from the parameter, so the value tested and
        // the key written can differ.
        final String deviceToken = FirebaseInstanceId.getInstance().getToken();
        // The write is skipped once this token is registered or the token is empty; a null token
        // here would throw before the check.
        if(!appInstalled && !deviceToken.isEmpty()) {
            final Device device = new Device();
            Badges badges = new Badges();
            Announcement announcement = new Announcement(0, 0);
            ClassSchedule classSchedule = new ClassSchedule(0, 0);
            ContactUs contactUs = new ContactUs(0, 0);
            Events events = new Events(0, 0);
            RequirementVideos requirementVideos = new RequirementVideos(0, 0);
            StudentHandbook studentHandbook = new StudentHandbook(0, 0);

            badges.setAnnouncement(announcement);
            badges.setClassSchedule(classSchedule);
            badges.setContactUs(contactUs);
            badges.setEvents(events);
            badges.setRequirementVideos(requirementVideos);
            badges.setStudentHandbook(studentHandbook);
            device.setBadges(badges);
            device.setPlatform(DojoConfig.PLATFORM);
            // School "0" marks a device with no school chosen yet; a new token keeps the chosen one.
            String school = prefManager.getString(PrefManager.KEY_SCHOOL);
            device.setSchool_id(school.isEmpty() ? "0" : school);

            // The write happens only after one read of this node succeeds; if the read is
            // cancelled, nothing is written and the flag stays false, so the next token refresh
            // tries again.
            AppController.getFBDatabaseReference().child("devices").child(BuildConfig.ORGANIZATION_ID)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            System.out.println("PUSH DEVICE TOKEN: " + token);
                            // Each device is stored under its own token, so re-registering the
                            // same token overwrites the earlier entry rather than adding one.
                            AppController.getFBDatabaseReference().child("devices").child(BuildConfig.ORGANIZATION_ID)
                                    .child(token).setValue(device);

                            // mark that the app is installed on a particular device. no need to push if already pushed.
                            prefManager.save(PrefManager.KEY_APP_INSTALLED_TRACKER, true);
                            prefManager.save(PrefManager.KEY_REGISTERED_TOKEN, token);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.w(TAG, "Device registration cancelled: " + databaseError.getMessage());
                        }
                    });
        }
    }
}
