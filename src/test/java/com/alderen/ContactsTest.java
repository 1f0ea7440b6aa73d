/*
 * Robolectric tests of the contacts screen opened from MainActivity. setUp writes three contacts
 * and one social entry through the app's database reference, saves school-1 as the chosen school,
 * clicks the contacts button and keeps the fragment's view. The tests check several behaviours:
 * the list holds two rows, the school's contact then the organization's, and follows live edits;
 * calls wait for the phone permission; e-mail and directions open intents or show a message
 * dialog; leaving the screen stops updates; and social icons appear only for set links.
 */
package com.alderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alderen.fragment.ContactsFragment;
import com.alderen.helper.Commons;
import com.alderen.helper.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * The organization id written into each contact; rows carrying it are listed and the one
     * marked other-org is not, as row() checks.
     */
    private static final String ORG = "-L2w4g_pdRQMxO90ihTV";

    private Application app;
    private MainActivity activity;
    private View contactsView;

    /**
     * Every contact gets the same street address. Null email, latitude or longitude leave the key
     * out, so the headquarters row has no e-mail and no coordinates for the fallback tests.
     */
    private static Map<String, Object> contact(String location, String phone, String email, String lat, String lng) {
        Map<String, Object> c = new HashMap<>();
        c.put("location", location);
        c.put("address", "1 Main St");
        c.put("phone", phone);
        c.put("organization_id", ORG);
        if (email != null) c.put("email", email);
        if (lat != null) c.put("latitude", lat);
        if (lng != null) c.put("longitude", lng);
        return c;
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Commons keeps static state that outlives a single test in the same JVM, so it is reset
        // before each one.
        Commons.features.clear();
        Commons.socialUrl = null;

        // The school contact fills every field, including the second address line and the city,
        // state and zip that the first test checks.
        Map<String, Object> schoolContact = contact("Main Dojo", "555-0100", "dojo@example.com", "39.78", "-89.65");
        schoolContact.put("address_second", "Suite 2");
        schoolContact.put("city", "Springfield");
        schoolContact.put("state", "IL");
        schoolContact.put("zip", "62701");
        Map<String, Object> contacts = new HashMap<>();
        contacts.put("school-1", schoolContact);
        contacts.put("org-hq", contact("Headquarters", "555-0199", null, null, null));
        Map<String, Object> otherOrg = contact("Elsewhere", "555-0000", null, null, null);
        otherOrg.put("organization_id", "other-org");
        contacts.put("school-9", otherOrg);

        Map<String, Object> social = new HashMap<>();
        social.put("school_id", "school-1");
        social.put("facebook", "https://facebook.example/dojo");
        // Twitter is present but blank and there is no website key; the social test expects both
        // icons hidden.
        social.put("twitter", "");
        Map<String, Object> socials = new HashMap<>();
        socials.put("s1", social);

        Map<String, Object> db = new HashMap<>();
        db.put("contacts", contacts);
        db.put("socials", socials);
        AppController.getFBDatabaseReference().setValue(db);
        // Idling the main looper lets the database write and its listeners finish before the
        // activity is built.
        shadowOf(Looper.getMainLooper()).idle();

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The school is saved before the contacts button is clicked, so the fragment reads
        // school-1 when it opens.
        PrefManager.getInstance(activity).save("com.alderen.ktma.SAVED_SCHOOL", "school-1");
        activity.findViewById(R.id.view_contact_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment manager tags the fragment with its class name, which is how it is found
        // here.
        contactsView = activity.getSupportFragmentManager()
                .findFragmentByTag(ContactsFragment.class.getName()).getView();
    }

    /**
     * Robolectric lays out no RecyclerView children until the list is measured and laid out. A
     * 1080 by 4000 size fits both rows, and the item count is asserted on every call.
     */
    private View row(int position) {
        RecyclerView rv = (RecyclerView) contactsView.findViewById(R.id.rv_contact_list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        assertEquals(2, rv.getAdapter().getItemCount());
        return rv.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Idling first runs posted work. getNextStartedActivity removes one intent per call, so a
     * second call with nothing new returns null.
     */
    private Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void listsSchoolAndOrganizationContactsOnceEach() {
        View school = row(0);
        assertEquals("Main Dojo", text(school, R.id.tv_contact_location));
        assertEquals("1 Main St", text(school, R.id.tv_contact_address));
        assertEquals("Suite 2", text(school, R.id.tv_contact_address_second));
        // City, state and zip are joined as "Springfield, IL 62701".
        assertEquals("Springfield, IL 62701", text(school, R.id.tv_contact_city));
        assertEquals("555-0100", text(school, R.id.tv_contact_phone));
        assertEquals("dojo@example.com", text(school, R.id.tv_contact_email));
        assertEquals("Headquarters", text(row(1), R.id.tv_contact_location));

        // A change to the school's contact keeps the organization's row.
        AppController.getFBDatabaseReference().child("contacts").child("school-1").child("phone").setValue("555-0111");
        // Idling delivers the database change, after which the row shows the new phone number.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("555-0111", text(row(0), R.id.tv_contact_phone));
        assertEquals("Headquarters", text(row(1), R.id.tv_contact_location));
    }

    @Test
    public void callDialsAfterPhonePermission() {
        // Without the permission only the permission request starts, no call.
        row(0).findViewById(R.id.ll_contact_phone).performClick();
        // Robolectric records the permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        // Null proves no call intent was started alongside the permission request.
        assertNull(nextStarted());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The permission is granted first, then the result is fed back; the activity must answer
        // by starting ACTION_CALL with the tel: number.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-0100", call.getDataString());
    }

    @Test
    public void emailOpensWithSubjectOrSaysNotAvailable() {
        row(0).findViewById(R.id.ll_contact_email).performClick();
        Intent email = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:dojo@example.com", email.getDataString());
        assertEquals("Contact Us", email.getStringExtra(Intent.EXTRA_SUBJECT));

        // The headquarters contact has no e-mail, so no intent is started and a dialog shows the
        // message.
        row(1).findViewById(R.id.ll_contact_email).performClick();
        assertNull(nextStarted());
        assertEquals("Email not available",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void directionsFromCurrentLocationOrZeroOrNone() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        row(0).findViewById(R.id.ll_contact_address).performClick();
        // With location permission granted but no last known location, the start point falls back
        // to 0.0,0.0 and a toast reports it. The destination comes from the school's coordinates
        // 39.78,-89.65.
        assertEquals("http://maps.google.com/maps?saddr=0.0,0.0&daddr=39.78,-89.65", nextStarted().getDataString());
        assertEquals("Cannot Get Current Location", ShadowToast.getTextOfLatestToast());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(1.5);
        here.setLongitude(2.0);
        // Setting a GPS fix at 1.5, 2.0 makes the next click use saddr=1.5,2.0.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        row(0).findViewById(R.id.ll_contact_address).performClick();
        Intent directions = nextStarted();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("http://maps.google.com/maps?saddr=1.5,2.0&daddr=39.78,-89.65", directions.getDataString());

        // The headquarters contact has no coordinates, so no maps intent starts and a dialog
        // explains it.
        row(1).findViewById(R.id.ll_contact_address).performClick();
        assertNull(nextStarted());
        assertEquals("Unable to get map location.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void aScreenLeftNoLongerFollowsTheDatabase() {
        RecyclerView rv = (RecyclerView) contactsView.findViewById(R.id.rv_contact_list);
        RecyclerView.Adapter<?> shown = rv.getAdapter();
        activity.findViewById(R.id.tv_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The phone number changes after the back click; the list keeping its same adapter object
        // shows the left screen stopped following the database.
        AppController.getFBDatabaseReference().child("contacts").child("school-1").child("phone").setValue("555-0111");
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shown, rv.getAdapter());
    }

    @Test
    public void socialIconsShowOnlyWithLinkAndOpenIt() {
        // The blank twitter link and the missing website key both leave their icons GONE.
        assertEquals(View.GONE, contactsView.findViewById(R.id.iv_twitter).getVisibility());
        assertEquals(View.GONE, contactsView.findViewById(R.id.iv_website).getVisibility());
        View facebook = contactsView.findViewById(R.id.iv_facebook);
        assertEquals(View.VISIBLE, facebook.getVisibility());

        // The facebook link from the school's social entry is opened with ACTION_VIEW.
        facebook.performClick();
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://facebook.example/dojo", open.getDataString());
    }
}
