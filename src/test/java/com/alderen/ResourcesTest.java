/*
 * Drives the student resources screens of MainActivity against a Firebase database seeded in
 * setUp, and checks what the birthday and private-lesson screens show and what reservation they
 * write. setUp overwrites the database root with birthday offers, starts MainActivity, saves
 * school-1 as the chosen school and taps view_handbook_btn, so each test begins at the resource
 * buttons. The intent a tap starts is read from the application shadow, passed through a parcel
 * and used to build the next activity. read fetches a database path by idling the main looper
 * until its single-value listener has fired.
 */
package com.alderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alderen.fragment.StudentResourcesFragment;
import com.alderen.helper.Commons;
import com.alderen.helper.PrefManager;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /**
     * The organization_id that offer writes into every offer.
     */
    private static final String ORG = "-L2w4g_pdRQMxO90ihTV";

    private MainActivity main;

    /**
     * Prices come as title/amount pairs keyed by the index of the title, so offer(s, f, "Basic",
     * "150", "Deluxe", "250") yields p0 {Basic, 150} and p2 {Deluxe, 250}. An odd count of prices
     * throws ArrayIndexOutOfBoundsException, and a non-numeric amount throws
     * NumberFormatException.
     */
    private static Map<String, Object> offer(String schools, String file, String... prices) {
        Map<String, Object> priceMap = new HashMap<>();
        for (int i = 0; i < prices.length; i += 2) {
            Map<String, Object> price = new HashMap<>();
            price.put("price_title", prices[i]);
            price.put("amount", Long.valueOf(prices[i + 1]));
            priceMap.put("p" + i, price);
        }
        Map<String, Object> o = new HashMap<>();
        o.put("organization_id", ORG);
        // school_id holds all the offer's schools in one comma-separated string, as in
        // "school-2,school-1".
        o.put("school_id", schools);
        o.put("description", "Offer for " + schools);
        o.put("file", file);
        o.put("price", priceMap);
        return o;
    }

    @Before
    public void setUp() {
        Commons.features.clear();
        Map<String, Object> birthdays = new HashMap<>();
        // an offer of no school is passed over
        Map<String, Object> noSchool = offer("", "", "Mini", "90");
        // Removing the key, rather than keeping the empty string, gives an offer with no school_id
        // field at all.
        noSchool.remove("school_id");
        birthdays.put("bd0", noSchool);
        // school-1 is listed second, so the saved school has to be found past the first entry of
        // the list.
        birthdays.put("bd1", offer("school-2,school-1", "http://files.example/party.pdf", "Basic", "150", "Deluxe", "250"));
        Map<String, Object> resources = new HashMap<>();
        resources.put("birthday-reservations", birthdays);
        Map<String, Object> db = new HashMap<>();
        db.put("resources", resources);
        // setValue on the root replaces the whole database with this map, and the idle lets the
        // write land before MainActivity reads it.
        AppController.getFBDatabaseReference().setValue(db);
        shadowOf(Looper.getMainLooper()).idle();

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The school is saved after MainActivity is set up but before any resource tap, and
        // schoolNotListedGetsMessage overrides it the same way, so the screens are expected to
        // read it at tap time.
        PrefManager.getInstance(main).save("com.alderen.ktma.SAVED_SCHOOL", "school-1");
        main.findViewById(R.id.view_handbook_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the next activity the application was asked to start, or null when the tap started
     * none; schoolNotListedGetsMessage relies on that null.
     */
    private Intent tapResource(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // The extras go through a parcel, as between the system and the app
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without this class loader the copy could not read back extras of the app's own classes.
        copy.setExtrasClassLoader(ResourcesTest.class.getClassLoader());
        return copy;
    }

    /**
     * RecyclerView creates no child rows until it is measured and laid out. The 1080 by 2000 size
     * fits every row here, so the child index equals the adapter position, and a position past the
     * last row gives null.
     */
    private static View row(View root, int position) {
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.rv_reservation_prices);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 2000);
        return rv.getChildAt(position);
    }

    private static void submit(View root, String name, String phone) {
        ((EditText) root.findViewById(R.id.et_reservation_name)).setText(name);
        ((EditText) root.findViewById(R.id.et_reservation_phone)).setText(phone);
        root.findViewById(R.id.btn_reservation_submit).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads tv_message from the latest dialog; if no dialog was shown this throws
     * NullPointerException.
     */
    private static String dialogMessage() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_message);
    }

    /**
     * The one-element array lets the anonymous listener hand back its value, and idling the main
     * looper delivers the callback. The result stays null when the path holds nothing or the read
     * is cancelled.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> read(String... path) {
        DatabaseReference ref = AppController.getFBDatabaseReference();
        for (String p : path) {
            ref = ref.child(p);
        }
        final Object[] value = new Object[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return (Map<String, Object>) value[0];
    }

    @Test
    public void birthdayReservationAsksForEveryFieldThenIsWritten() {
        Intent started = tapResource(R.id.view_birthday_btn);
        BirthdayPartyReservationActivity screen = Robolectric.buildActivity(
                BirthdayPartyReservationActivity.class, parcelled(started)).setup().get();
        View root = screen.getWindow().getDecorView();
        assertEquals("Offer for school-2,school-1", text(root, R.id.tv_reservation_description));
        // The second row is expected to show the 250 amount formatted as "$250.00".
        assertEquals("$250.00", text(row(root, 1), R.id.tvCostAmount));

        root.findViewById(R.id.tv_reservation_pdf).performClick();
        Intent pdf = shadowOf(screen).getNextStartedActivity();
        assertEquals(PDFActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("http://files.example/party.pdf", pdf.getStringExtra(PDFActivity.KEY_DOCUMENT_URL));

        // An empty phone must put an error on the phone field.
        submit(root, "Ann Lee", "");
        assertNotNull(((EditText) root.findViewById(R.id.et_reservation_phone)).getError());
        submit(root, "Ann Lee", "555-0142");
        // With both fields filled but no package picked, a dialog asks for one, and nothing may be
        // written under reservations.
        assertEquals("Please choose a package.", dialogMessage());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(read("reservations"));

        row(root, 1).findViewById(R.id.rbCostSelect).performClick();
        submit(root, "Ann Lee", "555-0142");
        // The request sits under the offer key and this device's instance token, so a device holds
        // one request per offer.
        Map<String, Object> request = read("reservations", "birthday-parties", "bd1",
                FirebaseInstanceId.getInstance().getToken());
        assertEquals("Deluxe", request.get("package"));
        assertEquals(250L, ((Number) request.get("amount")).longValue());
        assertEquals("Ann Lee", request.get("name"));
        assertEquals("555-0142", request.get("phone"));
        assertEquals("school-1", request.get("school"));
        // time must be a yyyy-MM-dd HH:mm:ss string; only its shape is checked because its value
        // depends on the clock.
        assertTrue(((String) request.get("time")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // Clearing IS_APP_OPEN first lets the last assertion prove that the back tap sets it.
        PrefManager.getInstance(main).save("IS_APP_OPEN", false);
        root.findViewById(R.id.tv_back).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(PrefManager.getInstance(main).getBoolean("IS_APP_OPEN"));
    }

    @Test
    public void schoolNotListedGetsMessage() {
        PrefManager.getInstance(main).save("com.alderen.ktma.SAVED_SCHOOL", "school-3");
        // school-3 is in no offer's school list, so no activity may start.
        assertNull(tapResource(R.id.view_birthday_btn));
        assertEquals("Your school has not activated this function.", dialogMessage());

        // After the reset, dialogMessage can only see a dialog shown by the next tap; if none is
        // shown it fails instead of passing on the first one.
        ShadowDialog.reset();
        // This test seeds no private-lesson offers, and the tap must still give the same message.
        assertNull(tapResource(R.id.view_private_lesson_btn));
        assertEquals("Your school has not activated this function.", dialogMessage());
    }

    @Test
    public void privateLessonRequestIsWrittenInAnyLocale() {
        Locale locale = Locale.getDefault();
        // German formatting uses a comma as the decimal separator, yet the written amount must
        // still be the plain number 70. The finally block restores the saved default so later
        // tests run under the original locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            Map<String, Object> noSchool = offer("", "", "15 min", "20");
            noSchool.remove("school_id");
            // These writes land when tapResource idles the main looper, before the screen reads
            // its offer.
            AppController.getFBDatabaseReference().child("resources").child("private-lessons").child("pl0")
                    .setValue(noSchool);
            AppController.getFBDatabaseReference().child("resources").child("private-lessons").child("pl1")
                    .setValue(offer("school-1", "", "30 min", "40", "60 min", "70"));
            Intent started = tapResource(R.id.view_private_lesson_btn);
            // as the system recreates it
            View root = Robolectric.buildActivity(PrivateLessonActivity.class, parcelled(started))
                    .setup().recreate().get().getWindow().getDecorView();
            // pl1 has an empty file, so the PDF link is hidden.
            assertEquals(View.GONE, root.findViewById(R.id.tv_reservation_pdf).getVisibility());

            // The activity lists the prices in reverse
            View first = row(root, 0);
            // "60 min" is the second pair given (p2), so it heads the reversed list.
            assertEquals("60 min", text(first, R.id.tvCostName));
            first.findViewById(R.id.rbCostSelect).performClick();
            submit(root, "Bo Park", "555-0177");
        } finally {
            Locale.setDefault(locale);
        }
        // The write made by submit is delivered when read idles the looper, after the locale has
        // been restored.
        Map<String, Object> request = read("reservations", "private-lessons", "pl1",
                FirebaseInstanceId.getInstance().getToken());
        assertEquals("60 min", request.get("package"));
        assertEquals(70L, ((Number) request.get("amount")).longValue());
    }

    @Test
    public void inviteSharesTheInvitationAndLeadsBack() {
        main.findViewById(R.id.view_invite_friend_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_invite_share).performClick();
        // Sharing goes through a chooser whose EXTRA_INTENT holds the ACTION_SEND intent that
        // carries the invitation text.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Passing the text as the assertion message shows the actual invitation when the check
        // fails.
        assertTrue(text, text.contains("World Class Martial Arts") && text.contains(BuildConfig.PHONE_NUMBER));

        main.findViewById(R.id.tv_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back from the invite screen returns to the fragment tagged
        // StudentResourcesFragment.FRAG_TAG.
        assertEquals(StudentResourcesFragment.FRAG_TAG, main._fragmentManager.getCurrentFragment());
    }
}
