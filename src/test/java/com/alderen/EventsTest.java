/*
 * Robolectric tests seed news and events through AppController's database reference, open the
 * events screen of MainActivity for saved school s1, and check the combined list, the extras
 * EventDetailsActivity receives, and sign-up through EventSignupActivity into
 * EventReceiptActivity. setUp writes the whole tree once and leaves the events screen open; tests
 * find rows by title after laying out the RecyclerView, take started Intents from the application,
 * and read stored values back with a one-shot listener. Idling the main looper after each step
 * lets database callbacks and posted clicks run before assertions.
 */
package com.alderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alderen.helper.Commons;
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
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    /**
     * Events carrying this organization id pass the filter, and sign-ups are written under it.
     */
    private static final String ORG = BuildConfig.ORGANIZATION_ID;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Field instance = PrefManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the static PrefManager singleton gives each test fresh preferences.
        instance.set(null, null);
        Commons.features.clear();

        Map<String, Object> news = new HashMap<>();
        news.put("n1", node("school_id", "s1", "title", "Belt test", "updated_at", "2026-03-05 09:30"));
        news.put("n2", node("school_id", "s2", "title", "Other news", "updated_at", "2026-03-06 09:30"));
        Map<String, Object> events = new HashMap<>();
        // In key order: a's cost and b's end must not pass on to the events after them.
        events.put("a_camp", node("school_id", "s2,s1", "organization_id", ORG, "title", "Summer camp",
                "description", "Bring water", "schedule", "2099-06-01 09:00", "end_date", "2099-06-05 17:00",
                "sign_up_cost", 25L, "rsvp", 1L));
        // b_gala has an empty school_id and an organization, so it is expected for every school;
        // having no cost or rsvp, its details must show cost 0 and no sign-up.
        events.put("b_gala", node("school_id", "", "organization_id", ORG, "title", "Gala",
                "schedule", "2098-05-01 18:00", "end_date", "2098-05-01 21:00"));
        // Left out of the expected list: c_open has a start but no end_date, d_past ended in 2001,
        // and e_other is of school s2.
        events.put("c_open", node("school_id", "s1", "title", "Open mat", "schedule", "2098-01-01 10:00"));
        events.put("d_past", node("school_id", "s1", "title", "Old cup", "end_date", "2001-01-02 10:00"));
        events.put("e_other", node("school_id", "s2", "title", "Elsewhere", "end_date", "2099-01-02 10:00"));
        // An all-schools event of no organization is left out.
        events.put("f_orphan", node("school_id", "", "title", "Orphan", "end_date", "2099-01-02 10:00"));
        // The tree is written before the activity starts, so its first load already has the data.
        AppController.getFBDatabaseReference().setValue(node("news", news, "events", events));
        idle();

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrefManager.getInstance(main).save("com.alderen.ktma.SAVED_SCHOOL", "s1");
        main.findViewById(R.id.view_events_btn).performClick();
        idle();
    }

    @Test
    public void listShowsTheSchoolsNewsAndRunningEventsEachWithItsOwnCostAndEnd() {
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.rv_news_events);
        assertEquals(Arrays.asList("NEWS", "Belt test", "EVENTS", "Summer camp", "Gala"), titles(rv));
        // News shows only the posting date: "2026-03-05 09:30" becomes "Posted: Mar 05, 2026".
        assertEquals("Posted: Mar 05, 2026", text(row(rv, "Belt test"), R.id.tv_event_date));
        View gala = row(rv, "Gala");
        // Events show start and end in 12-hour form; the big day and month cells come from the
        // start, 2098-05-01 18:00.
        assertEquals("May 01, 2098 06:00 PM - May 01, 2098 09:00 PM", text(gala, R.id.tv_event_date));
        assertEquals("01", text(gala, R.id.tv_date_big));
        assertEquals("May", text(gala, R.id.tv_month));

        Intent details = open(rv, "Gala");
        // The cost travels as a String and is "0" for an event without one, not the 25 of the
        // event read before it.
        assertEquals("0", details.getStringExtra("EVENT_SIGNUP_COST"));
        assertEquals("May 01, 2098 09:00 PM", details.getStringExtra("EVENT_DATE_END"));
        assertEquals("b_gala", details.getStringExtra("EVENT_ID"));
    }

    @Test
    public void aListLeftNoLongerFollowsTheDatabase() {
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.rv_news_events);
        RecyclerView.Adapter<?> shown = rv.getAdapter();
        main.findViewById(R.id.tv_back).performClick();
        idle();
        // A new s1 news item written after tv_back would add a row if the screen still listened;
        // the adapter must stay the same object.
        AppController.getFBDatabaseReference().child("news").child("n3")
                .setValue(node("school_id", "s1", "title", "New mats", "updated_at", "2026-03-07 09:30"));
        idle();
        assertSame(shown, rv.getAdapter());
    }

    @Test
    public void detailsShowTheSignUpOnlyForRsvpEventsAndBackSkipsThePassword() {
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.rv_news_events);
        EventDetailsActivity camp = Robolectric.buildActivity(EventDetailsActivity.class, open(rv, "Summer camp")).setup().get();
        assertEquals("Summer camp", text(camp, R.id.tv_event_detail_title));
        assertEquals("Jun 01, 2099 09:00 AM - Jun 05, 2099 05:00 PM", text(camp, R.id.tv_event_detail_date));
        assertEquals("Bring water", text(camp, R.id.tv_event_detail_description));
        // The sign-up block shows for the camp, whose rsvp is 1.
        assertEquals(View.VISIBLE, camp.findViewById(R.id.ll_event_signup).getVisibility());
        assertEquals("Sign-up cost: $25", text(camp, R.id.tv_event_signup_cost));
        camp.findViewById(R.id.btn_event_signup).performClick();
        Intent signup = shadowOf(camp).getNextStartedActivity();
        assertEquals(EventSignupActivity.class.getName(), signup.getComponent().getClassName());
        assertEquals("a_camp", signup.getStringExtra("EVENT_ID"));

        EventDetailsActivity gala = Robolectric.buildActivity(EventDetailsActivity.class, open(rv, "Gala")).setup().get();
        // Gala has no rsvp, so the block is hidden.
        assertEquals(View.GONE, gala.findViewById(R.id.ll_event_signup).getVisibility());
        // Details mark a sub-screen; tv_back is expected to finish the activity, clear that flag
        // and leave IS_APP_OPEN true.
        assertTrue(PrefManager.getInstance(main).getBoolean("IS_ON_APP_SUB_SCREEN"));
        gala.findViewById(R.id.tv_back).performClick();
        assertTrue(gala.isFinishing());
        assertEquals(false, PrefManager.getInstance(main).getBoolean("IS_ON_APP_SUB_SCREEN"));
        assertTrue(PrefManager.getInstance(main).getBoolean("IS_APP_OPEN"));
    }

    @Test
    public void signUpNeedsANameAndThenAppearsInTheReceipts() {
        EventReceiptActivity receipts = openReceipts();
        // Before any sign-up the receipts screen shows its empty view.
        assertEquals(View.VISIBLE, receipts.findViewById(R.id.ll_no_event_receipts).getVisibility());

        RecyclerView rv = (RecyclerView) main.findViewById(R.id.rv_news_events);
        Activity camp = Robolectric.buildActivity(EventDetailsActivity.class, open(rv, "Summer camp")).setup().get();
        camp.findViewById(R.id.btn_event_signup).performClick();
        // A screen the system recreates shows its restored form again
        Activity signup = Robolectric.buildActivity(EventSignupActivity.class,
                shadowOf(camp).getNextStartedActivity()).setup().recreate().get();
        idle();
        // Sign-ups are stored under the organization and this device's instance id token, one
        // child per event id.
        String node = "event-signups/" + ORG + "/" + FirebaseInstanceId.getInstance().getToken();

        EditText name = (EditText) signup.findViewById(R.id.et_student_name);
        // Submitting with no name must set the field error and write nothing, so the node reads
        // back as null.
        signup.findViewById(R.id.btn_submit_signup).performClick();
        assertEquals("Student name is required.", String.valueOf(name.getError()));
        assertNull(read(node));

        name.setText("Ana Ruiz");
        signup.findViewById(R.id.btn_submit_signup).performClick();
        // The stored record copies the event's cost as the Long 25.
        assertEquals(25L, ((Map<?, ?>) read(node + "/a_camp")).get("sign_up_cost"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(signup.isFinishing());

        receipts = openReceipts();
        // The receipt takes title and dates from the event and the name from the form; the cost
        // shows as "$25".
        View row = layOut((RecyclerView) receipts.findViewById(R.id.rv_event_receipts)).getChildAt(0);
        assertEquals("Summer camp", text(row, R.id.tv_receipt_event));
        assertEquals("Jun 01, 2099 09:00 AM - Jun 05, 2099 05:00 PM", text(row, R.id.tv_receipt_event_date));
        assertEquals("Ana Ruiz", text(row, R.id.tv_receipt_student));
        assertEquals("$25", text(row, R.id.tv_receipt_cost));
    }

    /**
     * Opens receipts from the Intent the main activity started and recreates the screen once, so
     * assertions see it as rebuilt after recreation.
     */
    private EventReceiptActivity openReceipts() {
        main.findViewById(R.id.tv_event_receipts).performClick();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        EventReceiptActivity receipts = Robolectric.buildActivity(EventReceiptActivity.class, i).setup().recreate().get();
        idle();
        return receipts;
    }

    /**
     * Taps the row with this title and returns the Intent it started, removing it from the
     * application's queue.
     */
    private Intent open(RecyclerView rv, String title) {
        row(rv, title).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Object read(String path) {
        // A one-element array holds the result because the anonymous listener can only capture
        // effectively final locals; the idle delivers the single event. The result stays null when
        // nothing is stored at the path or the read is cancelled, since onCancelled leaves the
        // slot unset.
        final Object[] value = {null};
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

    /**
     * An exact 1080x4000 measure and layout makes the short lists' rows exist as children.
     */
    private static RecyclerView layOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /**
     * Header rows are told apart by having tv_header_title; other rows give their tv_event_title,
     * so headers and items come out in screen order.
     */
    private static List<String> titles(RecyclerView rv) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < layOut(rv).getChildCount(); i++) {
            View child = rv.getChildAt(i);
            boolean header = child.findViewById(R.id.tv_header_title) != null;
            titles.add(text(child, header ? R.id.tv_header_title : R.id.tv_event_title));
        }
        return titles;
    }

    /**
     * Returns the first row whose tv_event_title matches; headers lack that view and are skipped,
     * and no match fails the test naming the title.
     */
    private static View row(RecyclerView rv, String title) {
        for (int i = 0; i < layOut(rv).getChildCount(); i++) {
            TextView tv = (TextView) rv.getChildAt(i).findViewById(R.id.tv_event_title);
            if (tv != null && title.equals(tv.getText().toString())) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Keys are cast to String, so a non-String key throws ClassCastException; values keep their
     * type, so 25L is stored and read back as a Long.
     */
    private static Map<String, Object> node(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
