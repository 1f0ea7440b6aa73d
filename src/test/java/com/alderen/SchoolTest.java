/*
 * Checks how a school is chosen and recorded in three places: SchoolActivity at first launch,
 * SchoolSettingsActivity from the settings, and FbInstanceIdService when the instance token
 * refreshes. setUp rebinds the PrefManager singleton to this test's application and replaces the
 * database with three schools, two under BuildConfig.ORGANIZATION_ID and one under another
 * organization. Each test acts through the UI or the service, then idles the main looper so
 * database writes and callbacks run. It then checks the saved preference and the device record at
 * devices/ORG/token.
 */
package com.alderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alderen.firebase.FbInstanceIdService;
import com.alderen.helper.PrefManager;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SchoolTest {

    private static final String ORG = BuildConfig.ORGANIZATION_ID;
    /**
     * Read once per test instance. tokenRefreshRegistersDeviceOnce swaps the instance's token and
     * restores this value in finally.
     */
    private final String token = FirebaseInstanceId.getInstance().getToken();
    private PrefManager prefs;

    @Before
    public void setUp() throws Exception {
        // PrefManager keeps the first context it was given; bind it to this test's application
        Field instance = PrefManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the receiver is null; clearing it makes the next getInstance
        // build a new manager.
        instance.set(null, null);
        prefs = PrefManager.getInstance(RuntimeEnvironment.getApplication());

        Map<String, Object> db = new HashMap<>();
        db.put("schools", schools());
        AppController.getFBDatabaseReference().setValue(db);
        idle();
    }

    @Test
    public void choosingSchoolSavesItRegistersDeviceAndOpensMain() {
        // Saving s2 before the activity starts checks that the list preselects the saved school.
        prefs.save("com.alderen.ktma.SAVED_SCHOOL", "s2");
        HashMap<String, String> extra = new HashMap<>();
        extra.put("s1", "North Dojo");
        extra.put("s2", "South Dojo");
        // SchoolActivity takes its school ids and names from the SCHOOLS extra, which maps id to
        // name, not from the database.
        SchoolActivity activity = Robolectric.buildActivity(SchoolActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SchoolActivity.class).putExtra("SCHOOLS", extra))
                .setup().get();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_school);

        assertFalse(isChecked(row(rv, "North Dojo")));
        assertTrue(isChecked(row(rv, "South Dojo")));

        // A tap on the row itself, not on its radio button, is expected to choose the school.
        row(rv, "North Dojo").performClick();
        idle();

        assertEquals("s1", prefs.getString("com.alderen.ktma.SAVED_SCHOOL"));
        // Choosing a school also ends the first-launch state.
        assertFalse(prefs.getIsFirstTimeLaunch());
        assertEquals("s1", read("devices/" + ORG + "/" + token + "/school_id"));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changingSchoolInSettingsSavesItAndReturnsWithoutPassword() {
        prefs.save("com.alderen.ktma.SAVED_SCHOOL", "s1");
        // as HandbookFragment leaves them when it opens the settings
        prefs.save("IS_ON_APP_SUB_SCREEN", true);
        // Clearing IS_APP_OPEN first lets the later assertion prove that the activity sets it, so
        // returning does not ask for the app password.
        prefs.save("IS_APP_OPEN", false);
        SchoolSettingsActivity activity = Robolectric.buildActivity(SchoolSettingsActivity.class).setup().get();
        // Idling lets the activity's database read of the schools finish before the list is
        // checked.
        idle();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_school);
        layout(rv);

        // only the organization's schools, the saved one checked
        assertEquals(2, rv.getAdapter().getItemCount());
        assertTrue(isChecked(row(rv, "North Dojo")));
        assertFalse(isChecked(row(rv, "South Dojo")));

        row(rv, "South Dojo").performClick();
        idle();

        assertEquals("s2", prefs.getString("com.alderen.ktma.SAVED_SCHOOL"));
        assertEquals("s2", read("devices/" + ORG + "/" + token + "/school_id"));
        assertTrue(prefs.getBoolean("IS_APP_OPEN"));
        // IS_ON_APP_SUB_SCREEN must be back to false once the settings screen closes.
        assertFalse(prefs.getBoolean("IS_ON_APP_SUB_SCREEN"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tokenRefreshRegistersDeviceOnce() throws Exception {
        // create attaches the service, and the test then calls onTokenRefresh directly.
        FbInstanceIdService service = Robolectric.buildService(FbInstanceIdService.class).create().get();
        service.onTokenRefresh();
        idle();

        // One counters map is shared by all six sections. Map equality compares by value, so the
        // sharing does not affect the check.
        Map<String, Object> counters = new HashMap<>();
        counters.put("bySchool", 0L);
        counters.put("byOrganization", 0L);
        Map<String, Object> badges = new HashMap<>();
        for (String section : new String[]{"announcement", "classSchedule", "contactUs", "events",
                "requirementVideos", "studentHandbook"}) {
            badges.put(section, counters);
        }
        Map<String, Object> device = new HashMap<>();
        device.put("badges", badges);
        device.put("platform", "android");
        // No school has been saved in the freshly bound preferences, so the record is expected to
        // carry "0".
        device.put("school_id", "0");
        // Comparing the whole map fails on any missing or extra key in the record.
        assertEquals(device, read("devices/" + ORG + "/" + token));

        // a later refresh must not overwrite the record (and the school chosen since)
        AppController.getFBDatabaseReference().child("devices").child(ORG).child(token)
                .child("school_id").setValue("s1");
        service.onTokenRefresh();
        idle();
        assertEquals("s1", read("devices/" + ORG + "/" + token + "/school_id"));

        // a new token is registered too, with the school chosen
        prefs.save("com.alderen.ktma.SAVED_SCHOOL", "s1");
        // Reflection sets the private token field so the service sees "new-token". finally
        // restores it even if the refresh throws, so later reads use the original token.
        Field tokenField = FirebaseInstanceId.class.getDeclaredField("token");
        tokenField.setAccessible(true);
        tokenField.set(FirebaseInstanceId.getInstance(), "new-token");
        try {
            service.onTokenRefresh();
            idle();
        } finally {
            tokenField.set(FirebaseInstanceId.getInstance(), token);
        }
        assertEquals("s1", read("devices/" + ORG + "/new-token/school_id"));
    }

    /**
     * s3 sits under another organization so that the settings list can be checked for filtering.
     */
    private static Map<String, Object> schools() {
        Map<String, Object> schools = new HashMap<>();
        schools.put("s1", school("North Dojo", ORG));
        schools.put("s2", school("South Dojo", ORG));
        schools.put("s3", school("Elsewhere Dojo", "-Other"));
        return schools;
    }

    private static Map<String, Object> school(String name, String org) {
        Map<String, Object> school = new HashMap<>();
        school.put("name", name);
        school.put("organization_id", org);
        return school;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A fixed 480 by 800 size makes RecyclerView create its rows, and all three fit.
     */
    private static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
    }

    /**
     * Lays the list out again on each call, since a click may rebind rows, and then matches on the
     * shown name. Only rows that are laid out are searched, and a missing row fails with its name
     * in the message.
     */
    private static View row(RecyclerView rv, String name) {
        layout(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_school_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static boolean isChecked(View row) {
        return ((RadioButton) row.findViewById(R.id.rb_school)).isChecked();
    }

    /**
     * The path may contain slashes, which child accepts as a relative path; the result is null
     * when nothing is stored there.
     */
    private static Object read(String path) {
        final Object[] value = new Object[1];
        AppController.getFBDatabaseReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }
}
