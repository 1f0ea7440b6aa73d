package com.alderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alderen.firebase.FbMessagingService;
import com.alderen.fragment.MainMenuFragment;
import com.alderen.helper.PrefManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private Map<String, Object> features;
    private Map<String, Object> root;

    @Before
    public void setUp() throws Exception {
        Field instance = PrefManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        features = new HashMap<>();
        Map<String, Object> byOrganization = new HashMap<>();
        byOrganization.put(BuildConfig.ORGANIZATION_ID, features);
        root = new HashMap<>();
        root.put("features", byOrganization);
    }

    private MainActivity start() {
        AppController.getFBDatabaseReference().setValue(root);
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void theButtonsOpenTheSectionsAndBackReturnsToTheMenu() {
        MainActivity main = start();
        assertEquals(main.getString(R.string.world_class), text(main, R.id.tv_toolbar_title));

        int[] buttons = {R.id.view_announcement_btn, R.id.view_events_btn, R.id.view_handbook_btn,
                R.id.view_contact_btn, R.id.view_schedule_btn, R.id.view_video_btn};
        String[] sections = {"AnnouncementFragment", "EventNewsFragment", "StudentResourcesFragment",
                "ContactsFragment", "ScheduleFragment", "NewVideoFragment"};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("com.alderen.fragment." + sections[i], main._fragmentManager.getCurrentFragment());
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("com.alderen.fragment.MainMenuFragment", main._fragmentManager.getCurrentFragment());
        }

        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aRecreatedMenuShowsItsRestoredFragment() {
        AppController.getFBDatabaseReference().setValue(root);
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.alderen.fragment.MainMenuFragment", main._fragmentManager.getCurrentFragment());
        assertTrue(main._fragmentManager.getFragment(MainMenuFragment.class).isVisible());
    }

    @Test
    public void aProtectedSectionOpensOnlyWithItsPassword() {
        features.put("announcement", "kata");
        MainActivity main = start();

        main.findViewById(R.id.view_announcement_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = (EditText) dialog.findViewById(R.id.et_protected_password);
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals("Password required to access this section.", password.getError().toString());

        password.setText("kumite");
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals("Password is incorrect.", password.getError().toString());
        assertEquals("com.alderen.fragment.MainMenuFragment", main._fragmentManager.getCurrentFragment());

        password.setText("kata");
        dialog.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("com.alderen.fragment.AnnouncementFragment", main._fragmentManager.getCurrentFragment());
        assertTrue(PrefManager.getInstance(main).getBoolean(PrefManager.PWD_ANNOUNCEMENT));
    }

    @Test
    public void theAppPasswordIsAskedOnResumeAndCancelClosesTheApp() {
        features.put("app_access", "dojo");
        MainActivity main = start();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void badgesShowTheSavedCountersAndTheSchoolScheduleCounter() {
        String token = FirebaseInstanceId.getInstance().getToken();
        Map<String, Object> classSchedule = new HashMap<>();
        classSchedule.put("bySchool", 2L);
        Map<String, Object> badges = new HashMap<>();
        badges.put("classSchedule", classSchedule);
        Map<String, Object> device = new HashMap<>();
        device.put("badges", badges);
        Map<String, Object> devices = new HashMap<>();
        devices.put(token, device);
        Map<String, Object> byOrganization = new HashMap<>();
        byOrganization.put(BuildConfig.ORGANIZATION_ID, devices);
        root.put("devices", byOrganization);
        PrefManager.getInstance(RuntimeEnvironment.getApplication()).save(PrefManager.KEY_EVENTS_COUNTER, 3);
        PrefManager.getInstance(RuntimeEnvironment.getApplication()).save(PrefManager.KEY_CLASS_COUNTER, 1);

        MainActivity main = start();
        assertEquals("3", text(main, R.id.tv_events_count));
        assertEquals(View.GONE, main.findViewById(R.id.tv_announcement_count).getVisibility());
        assertEquals("2", text(main, R.id.tv_class_count));

        main.findViewById(R.id.view_schedule_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.tv_class_count).getVisibility());
        assertEquals(0, PrefManager.getInstance(main).getInt(PrefManager.KEY_CLASS_COUNTER));
    }

    @Test
    public void anAnnouncementMessagePostsANotificationAndRaisesItsBadge() {
        MainActivity main = start();
        Map<String, String> data = new HashMap<>();
        data.put("notification_type", "announcements");
        data.put("title", "Belt test");
        data.put("body", "Saturday at ten");

        FbMessagingService service = Robolectric.buildService(FbMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("uscma_channel", notification.getChannelId());
        assertEquals("Belt test", shadowOf(notification).getContentTitle().toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("1", text(main, R.id.tv_announcement_count));
    }

    private static String text(MainActivity main, int id) {
        TextView view = (TextView) main.findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        return view.getText().toString();
    }
}
