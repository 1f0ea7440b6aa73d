/*
 * Handles each incoming data message by its notification_type field. Only announcements post a
 * visible notification and set the launcher badge; the other known types just increment their own
 * stored counter, and unknown or missing types change nothing. Afterwards, if the main screen
 * exists, its badge display is refreshed from those counters.
 */
package com.alderen.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alderen.MainActivity;
import com.alderen.helper.PrefManager;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Handles when a new notification is sent to be handled in the device.
 */
public class FbMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FbMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData() != null) {
            System.out.println("TITLE: " + remoteMessage.getData().get("title"));
            System.out.println("MESSAGE: " + remoteMessage.getData().get("body"));
            System.out.println("NOTIFICATION_TYPE: " + remoteMessage.getData().get("notification_type"));
        }

        String notificationType = remoteMessage.getData().get("notification_type");
        // Switching on a null String throws, so a missing type becomes the empty string, which
        // matches no case.
        notificationType = notificationType == null ? "" : notificationType;

        PrefManager prefManager = new PrefManager(this);
        switch (notificationType) {
            case "announcements":
                // applyCount sets the launcher badge to exactly 1 rather than adding to it, so
                // several announcements still show 1.
                ShortcutBadger.applyCount(this, 1);
                NotifManager.sendNotification(this, remoteMessage.getData().get("title"),
                        remoteMessage.getData().get("body"));

                // Read-then-write increment: a stored count of 2 becomes 3; AnnouncementFragment
                // resets it to 0 when opened.
                prefManager
                        .save(PrefManager.KEY_ANNOUNCEMENT_COUNTER, prefManager.getInt(PrefManager.KEY_ANNOUNCEMENT_COUNTER) + 1);
                break;
            case "events":
                prefManager.save(PrefManager.KEY_EVENTS_COUNTER, prefManager.getInt(PrefManager.KEY_EVENTS_COUNTER) + 1);
                break;
            case "requirementVideos":
                prefManager.save(PrefManager.KEY_VIDEO_COUNTER, prefManager.getInt(PrefManager.KEY_VIDEO_COUNTER) + 1);
                break;
            case "contactUs":
                prefManager.save(PrefManager.KEY_CONTACT_US_COUNTER, prefManager.getInt(PrefManager.KEY_CONTACT_US_COUNTER) + 1);
                break;
            case "studentHandbook":
                prefManager.save(PrefManager.KEY_RESOURCES_COUNTER, prefManager.getInt(PrefManager.KEY_RESOURCES_COUNTER) + 1);
                break;
            case "classSchedule":
                prefManager.save(PrefManager.KEY_CLASS_COUNTER, prefManager.getInt(PrefManager.KEY_CLASS_COUNTER) + 1);
                break;
        }

        // Badge views may only be touched on the UI thread, so the refresh is posted there; with
        // no live activity it is skipped.
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.updateBadges();
                }
            });
        }
    }
}
