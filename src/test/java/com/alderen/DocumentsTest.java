/*
 * Robolectric tests drive MainActivity through the announcement, class schedule, handbook and
 * school materials screens against a tree written through AppController's database reference, then
 * follow a chosen document into PDFActivity. Each test replaces the whole tree with seed, taps a
 * button, lays out the RecyclerView so its rows exist, and reads row text or the Intent the tap
 * started. The checks cover which school's entries are kept, their order and the empty views. They
 * also check that a screen left behind stops reacting to later writes, and, against a
 * MockWebServer, how the download into the cache ends on success and on failure.
 */
package com.alderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alderen.helper.Commons;
import com.alderen.helper.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    private MainActivity main;
    private PrefManager prefs;

    @Before
    public void setUp() throws Exception {
        // Clearing the static singleton through reflection makes the next getInstance build a new
        // PrefManager, so values saved in one test, such as the saved school or counters, cannot
        // reach the next.
        Field instance = PrefManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The feature list is static, so it is emptied to drop entries an earlier test left.
        Commons.features.clear();
        // The tree is emptied before the activity starts, so its first listeners see no data.
        seed(new HashMap<String, Object>());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        prefs = PrefManager.getInstance(main);
        // The screens compare each entry's school_id with this saved school; every entry of s2
        // below is expected to be dropped.
        prefs.save("com.alderen.ktma.SAVED_SCHOOL", "s1");
    }

    /**
     * setValue replaces everything under the root with this map; idling the main looper then
     * delivers the listener callbacks, so screens have redrawn before the next assertion.
     */
    private static void seed(Map<String, Object> root) {
        AppController.getFBDatabaseReference().setValue(root);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the arguments as key, value pairs: node("a", "1", "b", "2") gives {a=1, b=2}. An odd
     * count throws ArrayIndexOutOfBoundsException, and a repeated key keeps its later value.
     */
    private static Map<String, Object> node(String... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put(keyValues[i], keyValues[i + 1]);
        return map;
    }

    /**
     * file_name comes from the title, so "Summer" gives "Summer.pdf", which the PDF Intent is
     * expected to carry; a null updated is stored as a null entry.
     */
    private static Map<String, Object> file(String school, String title, String updated, String url) {
        return node("school_id", school, "title", title, "updated_at", updated, "file_url", url,
                "file_name", title + ".pdf", "created_at", "2020-01-01 00:00:00");
    }

    /**
     * The idle runs work the click posted to the main looper, such as a screen change, before the
     * caller looks at views.
     */
    private void tap(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Without an explicit measure and layout the RecyclerView has no child views here; an exact
     * 4000-pixel height makes every row of these short lists a child, so getChildAt(n) is adapter
     * position n.
     */
    private RecyclerView list(int id) {
        RecyclerView rv = (RecyclerView) main.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity takes the Intent off the application's queue, so each call returns
     * what this click started, or null if nothing was.
     */
    private Intent openRow(int listId, int position) {
        list(listId).getChildAt(position).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void announcementsOfTheSavedSchoolOldestFirstThenTheEmptyView() {
        // a1 and a2 share a day, so 09:00 must come before 12:30 for Belt test to lead; a3 is of
        // school s2 and keeps the count at 2.
        Map<String, Object> announcements = new HashMap<>();
        announcements.put("a1", node("school_id", "s1", "title", "Noon class", "message", "Bring water",
                "updated_at", "2020-03-02 12:30:00"));
        announcements.put("a2", node("school_id", "s1", "title", "Belt test", "message", "Saturday",
                "updated_at", "2020-03-02 09:00:00"));
        announcements.put("a3", node("school_id", "s2", "title", "Elsewhere"));
        Map<String, Object> root = new HashMap<>();
        root.put("announcements", announcements);
        seed(root);
        // A non-zero counter is stored before opening, so the later check shows that opening the
        // list resets it to 0.
        prefs.save("com.alderen.ktma.KEY_ANNOUNCEMENT_COUNTER", 4);

        tap(R.id.view_announcement_btn);
        RecyclerView rv = list(R.id.rv_announcement_list);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Belt test", text(rv.getChildAt(0), R.id.tv_announcement_title));
        assertEquals("Saturday", text(rv.getChildAt(0), R.id.tv_announcement_details));
        // The date cell shows month and day only: "2020-03-02 09:00:00" becomes "Mar 02".
        assertEquals("Mar 02", text(rv.getChildAt(0), R.id.tv_announcement_date));
        assertEquals("Noon class", text(rv.getChildAt(1), R.id.tv_announcement_title));
        assertEquals(0, prefs.getInt("com.alderen.ktma.KEY_ANNOUNCEMENT_COUNTER"));

        // Emptying the tree while the list is open must swap the list for the empty view, which
        // shows the screen follows changes.
        seed(new HashMap<String, Object>());
        View empty = main.findViewById(R.id.ll_no_announcements);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, rv.getVisibility());

        // The screen left no longer follows the database.
        main.onBackPressed();
        // Writing both s1 entries back after leaving keeps the empty view visible, so the left
        // screen is no longer updated.
        seed(root);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void schedulesAndSchoolMaterialsListNewestFirstAndOpenTheDocument() {
        // Expected newest first by updated_at: Summer of June before Spring of January; c3 of
        // school s2 is left out.
        Map<String, Object> schedules = new HashMap<>();
        schedules.put("c1", file("s1", "Spring", "2021-01-05 10:00:00", "http://files.test/spring.pdf"));
        schedules.put("c2", file("s1", "Summer", "2021-06-01 08:00:00", "http://files.test/summer.pdf"));
        schedules.put("c3", file("s2", "Other", "2021-07-01 08:00:00", "http://files.test/other.pdf"));
        Map<String, Object> files = new HashMap<>();
        files.put("class_schedule", schedules);
        Map<String, Object> root = new HashMap<>();
        root.put("files", files);
        seed(root);

        tap(R.id.view_schedule_btn);
        RecyclerView rv = list(R.id.rv_schedules);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Summer", text(rv.getChildAt(0), R.id.tv_schedule_title));
        assertEquals("Spring", text(rv.getChildAt(1), R.id.tv_schedule_title));
        Intent pdf = openRow(R.id.rv_schedules, 0);
        assertEquals(PDFActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("http://files.test/summer.pdf", pdf.getStringExtra(PDFActivity.KEY_DOCUMENT_URL));
        assertEquals("Summer", pdf.getStringExtra(PDFActivity.KEY_DOCUMENT_TITLE));
        assertEquals("Summer.pdf", pdf.getStringExtra(PDFActivity.KEY_DOCUMENT_NAME));
        assertTrue(prefs.getBoolean("IS_ON_APP_SUB_SCREEN"));

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen left no longer follows the database.
        RecyclerView.Adapter<?> shown = rv.getAdapter();
        // If the left screen still listened, this removal would rebuild the list; assertSame
        // checks the RecyclerView kept the very adapter it had.
        schedules.remove("c1");
        seed(root);
        assertSame(shown, rv.getAdapter());
        // The handbook button comes first so the school materials button is on screen for the next
        // tap; with no handbook node the materials screen shows its empty view.
        tap(R.id.view_handbook_btn);
        tap(R.id.view_school_materials_btn);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_resources).getVisibility());

        Map<String, Object> handbooks = new HashMap<>();
        handbooks.put("h1", file("s1", "Dress code", "2021-02-01 10:00:00", "http://files.test/dress.pdf"));
        // one without an update date comes last
        handbooks.put("h2", file("s1", "Rules", null, "http://files.test/rules.pdf"));
        // files is the same map already inside root, so this seed adds the handbook while
        // class_schedule stays.
        files.put("handbook", handbooks);
        seed(root);
        // The empty view hides when the data arrives, without another tap, so the materials screen
        // listens for changes.
        assertEquals(View.GONE, main.findViewById(R.id.ll_no_resources).getVisibility());
        assertEquals("Dress code", text(list(R.id.rv_handbook).getChildAt(0), R.id.tv_handbook_title));
        assertEquals("Rules", text(list(R.id.rv_handbook).getChildAt(1), R.id.tv_handbook_title));
        pdf = openRow(R.id.rv_handbook, 0);
        assertEquals(PDFActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("http://files.test/dress.pdf", pdf.getStringExtra(PDFActivity.KEY_DOCUMENT_URL));
        assertEquals("Dress code", pdf.getStringExtra(PDFActivity.KEY_DOCUMENT_TITLE));
        assertEquals("Dress code.pdf", pdf.getStringExtra(PDFActivity.KEY_DOCUMENT_NAME));

        // The handbook list is fetched again so the adapter compared after leaving is the one
        // shown now.
        rv = list(R.id.rv_handbook);
        shown = rv.getAdapter();
        main.onBackPressed();
        handbooks.remove("h2");
        seed(root);
        assertSame(shown, rv.getAdapter());
    }

    @Test
    public void documentIsDownloadedIntoTheCacheAndShownAndBackKeepsTheAppOpen() throws Exception {
        MockWebServer server = new MockWebServer();
        // Responses are served in order: the first request gets this PDF body, the second the 404
        // used by the second opening below.
        server.enqueue(new MockResponse().setBody("%PDF-1.4 timetable"));
        server.enqueue(new MockResponse().setResponseCode(404).setBody("not found"));
        server.start();
        try {
            // The space in the path must reach the server percent-encoded as %20.
            String url = "http://127.0.0.1:" + server.getPort() + "/files/class times.pdf";
            Map<String, Object> schedules = new HashMap<>();
            schedules.put("c1", file("s1", "Timetable", "2021-01-05 10:00:00", url));
            Map<String, Object> files = new HashMap<>();
            files.put("class_schedule", schedules);
            Map<String, Object> root = new HashMap<>();
            root.put("files", files);
            seed(root);
            tap(R.id.view_schedule_btn);
            // Both downloads are expected in this one cache file whatever the document's name,
            // which is why the failure case must not show what the first left there.
            File cached = new File(main.getCacheDir(), "offline_files/career_resources.pdf");

            // load waits for the loading view to hide, so by then the file is written and the
            // request recorded.
            PDFActivity reader = load(openRow(R.id.rv_schedules, 0));
            assertEquals("/files/class%20times.pdf", server.takeRequest().getPath());
            assertEquals("%PDF-1.4 timetable", new String(Files.readAllBytes(cached.toPath()), "UTF-8"));
            assertEquals(View.VISIBLE, reader.findViewById(R.id.pdf_view).getVisibility());
            assertEquals("Timetable", text(reader.getWindow().getDecorView(), R.id.tv_toolbar_title));

            reader.onBackPressed();
            assertTrue(reader.isFinishing());
            assertTrue(prefs.getBoolean("IS_APP_OPEN"));
            assertFalse(prefs.getBoolean("IS_ON_APP_SUB_SCREEN"));

            // A failed download says so and leaves, not showing the cache file's earlier document.
            prefs.save("IS_APP_OPEN", false);
            reader = Robolectric.buildActivity(PDFActivity.class, openRow(R.id.rv_schedules, 0)).setup().get();
            // Polls up to 500 times 20 ms, about 10 seconds: the sleep lets the background
            // download end and the idle runs its posted result on the main thread.
            for (int i = 0; i < 500 && !reader.isFinishing(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Two requests in all: the first opening and this one, which got the 404.
            assertEquals(2, server.getRequestCount());
            assertTrue(reader.isFinishing());
            assertEquals(View.GONE, reader.findViewById(R.id.pdf_view).getVisibility());
            assertEquals("The document could not be downloaded.", ShadowToast.getTextOfLatestToast());
            assertTrue(prefs.getBoolean("IS_APP_OPEN"));
        } finally {
            server.shutdown();
        }
    }

    /**
     * Builds the reader from the row's Intent and waits up to 500 rounds of 20 ms for the loading
     * view to leave VISIBLE; the final assertion fails the test on timeout instead of returning a
     * reader still loading.
     */
    private PDFActivity load(Intent intent) throws InterruptedException {
        PDFActivity reader = Robolectric.buildActivity(PDFActivity.class, intent).setup().get();
        View loading = reader.findViewById(R.id.loading_view);
        for (int i = 0; i < 500 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, loading.getVisibility());
        return reader;
    }
}
