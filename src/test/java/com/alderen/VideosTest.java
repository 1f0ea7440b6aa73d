/*
 * Checks the video list reached from the main menu. This organization's sections are shown in
 * ascending order, and each holds the saved school s1's videos in ascending order; sections
 * holding none are left out. setUp clears the PrefManager singleton and Commons.features, seeds
 * sections and files/video, starts MainActivity through a kept controller so a test can drive its
 * lifecycle, and saves s1. A section is expanded when a preference of its name is true. Tests set
 * those flags, open the screen, idle the looper past its delayed build and read the laid-out rows
 * as text.
 */
package com.alderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.alderen.helper.Commons;
import com.alderen.helper.PrefManager;
import com.google.firebase.database.DatabaseReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {
    /**
     * Sections and videos under this id are expected to show, and those under other-org are not.
     */
    private static final String ORG = "-L2w4g_pdRQMxO90ihTV";
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private PrefManager prefs;

    @Before
    public void setUp() throws Exception {
        Field instance = PrefManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Commons.features.clear();

        Map<String, Object> sections = new HashMap<>();
        // Orders 2, 1 and 0 make the display order Sparring, Forms, Basics.
        sections.put("secA", node("section", "Basics", "order", 2L, "organization_id", ORG));
        sections.put("secB", node("section", "Forms", "order", 1L, "organization_id", ORG));
        sections.put("secC", node("section", "Sparring", "order", 0L, "organization_id", ORG));
        sections.put("secX", node("section", "Elsewhere", "order", 0L, "organization_id", "other-org"));
        Map<String, Object> videos = new HashMap<>();
        // The space in this URL is expected to reach the player encoded as %20.
        videos.put("v1", video("secA", 2L, "Kick", "", ORG, "http://videos.test/v/front kick.mp4"));
        videos.put("v2", video("secA", 1L, "Punch", "s1", ORG, "http://videos.test/v/punch.mp4"));
        videos.put("v3", video("secB", 1L, "Kata", "", ORG, "http://videos.test/v/kata.mp4"));
        // For s1, v4 (school s2) and v5 (other-org) are left out of Basics. v6 is Sparring's only
        // video and is for s2, so Sparring is left out. v7 points at secX, a section of another
        // organization, so it never shows.
        videos.put("v4", video("secA", 0L, "Other school", "s2", ORG, "http://videos.test/v/o.mp4"));
        videos.put("v5", video("secA", 0L, "Other org", "", "other-org", "http://videos.test/v/x.mp4"));
        videos.put("v6", video("secC", 0L, "Only s2", "s2", ORG, "http://videos.test/v/y.mp4"));
        videos.put("v7", video("secX", 0L, "Foreign", "", ORG, "http://videos.test/v/z.mp4"));
        Map<String, Object> files = new HashMap<>();
        files.put("video", videos);
        Map<String, Object> root = new HashMap<>();
        root.put("sections", sections);
        root.put("files", files);
        AppController.getFBDatabaseReference().setValue(root);
        shadowOf(Looper.getMainLooper()).idle();

        // The controller is kept so that aRowPlaysItsVideoAndBackReturnsWithoutTheAppPassword can
        // pause, stop, restart and resume MainActivity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        prefs = PrefManager.getInstance(main);
        // Saved after setup; the video screen reads it when it is opened.
        prefs.save("com.alderen.ktma.SAVED_SCHOOL", "s1");
    }

    /**
     * Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException, and a
     * non-String key throws ClassCastException.
     */
    private static Map<String, Object> node(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    private static Map<String, Object> video(String section, long order, String title, String school,
                                             String org, String url) {
        // The description is the title plus " drill", which is what rows shows after the slash.
        return node("section", section, "order", order, "title", title, "description", title + " drill",
                "school_id", school, "organization_id", org, "file_url", url);
    }

    /** Opens the video screen from the main menu and waits for its delayed list build. */
    private RecyclerView openVideos() {
        main.findViewById(R.id.view_video_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return list();
    }

    private RecyclerView list() {
        // The extra second of idling lets a pending rebuild finish before measuring. A height of
        // 4000 fits every row, so the child index equals the adapter position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.rv_videos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /** The shown rows: a header's section name, or a video's title and description. */
    private static String rows(RecyclerView rv) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // A row counts as a header when it has tv_section_title; any other row is read as a
            // video.
            TextView header = (TextView) row.findViewById(R.id.tv_section_title);
            out.append(header != null ? "[" + header.getText() + "]"
                    : ((TextView) row.findViewById(R.id.tv_video_title)).getText() + "/"
                    + ((TextView) row.findViewById(R.id.tv_video_desc)).getText()).append(' ');
        }
        // trim drops the space appended after the last row.
        return out.toString().trim();
    }

    @Test
    public void sectionsInOrderHoldTheirVideosInOrderEmptyOnesLeftOutAndUpdatesDoNotRepeat() {
        // Both flags are true, so both shown sections are expanded.
        prefs.save("Basics", true);
        prefs.save("Forms", true);
        RecyclerView rv = openVideos();
        assertEquals(View.GONE, main.findViewById(R.id.ll_no_videos).getVisibility());
        // Sparring is missing because its only video is for s2. Within Basics, Punch (order 1)
        // comes before Kick (order 2), the only two Basics videos for s1.
        assertEquals("[Forms] Kata/Kata drill [Basics] Punch/Punch drill Kick/Kick drill", rows(rv));
        // Two headers and three videos give five items.
        assertEquals(5, rv.getAdapter().getItemCount());

        // A video added while the screen is open joins its section once, nothing repeats.
        AppController.getFBDatabaseReference().child("files").child("video").child("v8")
                .setValue(video("secB", 2L, "Stances", "", ORG, "http://videos.test/v/s.mp4"));
        // Idling lets the database listener deliver the new video and the list rebuild.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[Forms] Kata/Kata drill Stances/Stances drill [Basics] Punch/Punch drill Kick/Kick drill",
                rows(list()));

        // A section left out before comes with its first video, one emptied goes.
        DatabaseReference videos = AppController.getFBDatabaseReference().child("files").child("video");
        videos.child("v9").setValue(video("secC", 1L, "Spar", "s1", ORG, "http://videos.test/v/sp.mp4"));
        videos.child("v3").setValue(null);
        videos.child("v8").setValue(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Spar is for s1, so Sparring returns at the top with order 0, collapsed because no
        // Sparring flag is saved. Forms lost both its videos and is gone.
        assertEquals("[Sparring] [Basics] Punch/Punch drill Kick/Kick drill", rows(list()));

        // The screen left no longer follows the database.
        rv = list();
        // The count is taken before leaving, and the later write must not change it.
        int shown = rv.getAdapter().getItemCount();
        main.findViewById(R.id.tv_back).performClick();
        videos.child("v10").setValue(video("secA", 3L, "Block", "", ORG, "http://videos.test/v/b.mp4"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(shown, rv.getAdapter().getItemCount());
    }

    @Test
    public void tappingAHeaderTogglesItAndTheNextOpeningShowsItTheSameWay() {
        prefs.save("Basics", true);
        RecyclerView rv = openVideos();
        // Forms is collapsed because only Basics was flagged.
        assertEquals("[Forms] [Basics] Punch/Punch drill Kick/Kick drill", rows(rv));

        // Child 1 is the Basics header; tapping it collapses the section and saves false under its
        // name.
        rv.getChildAt(1).performClick();
        rv = list();
        assertEquals("[Forms] [Basics]", rows(rv));
        assertFalse(prefs.getBoolean("Basics"));

        // Child 0 is the Forms header; expanding it saves true.
        rv.getChildAt(0).performClick();
        assertTrue(prefs.getBoolean("Forms"));
        main.findViewById(R.id.tv_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rv = openVideos();
        // The reopened screen restores both sections' states from the saved flags.
        assertEquals("[Forms] Kata/Kata drill [Basics]", rows(rv));
    }

    @Test
    public void aRowPlaysItsVideoAndBackReturnsWithoutTheAppPassword() {
        prefs.save("Basics", true);
        RecyclerView rv = openVideos();
        // The rows are [Forms] collapsed, [Basics], Punch and Kick, so child 3 is Kick, whose URL
        // holds a space.
        rv.getChildAt(3).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ViewVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://videos.test/v/front%20kick.mp4", intent.getStringExtra("com.alderen.MEDIA_VIDEO"));
        // The flag is expected to be set while the player is in front.
        assertTrue(prefs.getBoolean("IS_ON_APP_SUB_SCREEN"));

        // An app_access value is set before MainActivity stops, so the resume below runs with it
        // present; no dialog may be showing afterwards.
        Commons.features.put("app_access", "secret");
        // Pausing and stopping MainActivity puts it in the background while the player runs.
        controller.pause().stop();
        ViewVideoActivity player = Robolectric.buildActivity(ViewVideoActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.vv_video));
        assertEquals("http://videos.test/v/front%20kick.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        player.findViewById(R.id.tv_back).performClick();
        assertTrue(player.isFinishing());
        // Back from the player clears the flag before MainActivity resumes.
        assertFalse(prefs.getBoolean("IS_ON_APP_SUB_SCREEN"));
        controller.restart().resume();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Either no dialog was ever created or the latest one is not showing.
        assertTrue(dialog == null || !dialog.isShowing());
    }

    @Test
    public void aSchoolWhoseSectionsHoldNoVideoForItGetsTheEmptyView() {
        // Replaces files/video with only v6, a video for s2, so s1 finds no video in any section.
        AppController.getFBDatabaseReference().child("files").child("video")
                .setValue(node("v6", video("secC", 0L, "Only s2", "s2", ORG, "http://videos.test/v/y.mp4")));
        openVideos();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_videos).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rv_videos).getVisibility());
    }
}
