/*
 * Posts a system notification that opens MainActivity when tapped. Each call also bumps a saved
 * message counter and takes a fresh notification ID, so new notifications appear alongside earlier
 * ones instead of replacing them.
 */
package com.alderen.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.alderen.MainActivity;
import com.alderen.R;
import com.alderen.helper.PrefManager;

import java.util.concurrent.atomic.AtomicInteger;

public class NotifManager {

    public static void sendNotification(Context context, String title, String body) {
        PrefManager prefManager = PrefManager.getInstance(context);
        // Counter starts from whatever getInt returns for the key and grows by one per
        // notification shown.
        prefManager.save(PrefManager.KEY_SAVED_MSG_CNTR, prefManager.getInt(PrefManager.KEY_SAVED_MSG_CNTR) + 1);

        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The millisecond clock cast to int gives a request code that differs between calls, so
        // each notification gets its own one-shot PendingIntent rather than matching an earlier
        // one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_ONE_SHOT);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, "uscma_channel");
        notificationBuilder
                        .setSmallIcon(R.drawable.ic_notif_logo)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setLargeIcon(icon)
                        .setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                        .setContentIntent(pendingIntent)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000}) // alternating 1000ms pauses and vibrations
                        .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(NotificationID.getID(), notificationBuilder.build());
    }

    /**
     * IDs come from an in-memory counter starting at 0, so the first is 1; the sequence restarts
     * when the process restarts and can then reuse IDs still on screen.
     */
    static class NotificationID {
        private final static AtomicInteger c = new AtomicInteger(0);
        public static int getID() {
            return c.incrementAndGet();
        }
    }
}
