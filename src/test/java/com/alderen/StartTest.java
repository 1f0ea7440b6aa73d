/*
 * Checks where the launcher leads. On first launch, the onboarding's get-started button opens
 * SchoolActivity with only this organization's schools; once the first launch is over,
 * SplashActivity opens MainActivity with the main menu. setUp clears the PrefManager singleton so
 * no earlier test's preferences carry over. It also replaces the database with three schools, one
 * of them under another organization.
 */
package com.alderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.alderen.fragment.MainMenuFragment;
import com.alderen.helper.PrefManager;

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
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Field instance = PrefManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the receiver is null; the next getInstance builds a fresh
        // manager.
        instance.set(null, null);

        Map<String, Object> schools = new HashMap<>();
        schools.put("s1", school("North Dojo", BuildConfig.ORGANIZATION_ID));
        schools.put("s2", school("South Dojo", BuildConfig.ORGANIZATION_ID));
        schools.put("s3", school("Elsewhere", "other-org"));
        Map<String, Object> root = new HashMap<>();
        root.put("schools", schools);
        AppController.getFBDatabaseReference().setValue(root);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstLaunchGoesFromTheOnboardingToTheSchoolsOfThisOrganization() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling lets the school list load before get-started is tapped.
        shadowOf(Looper.getMainLooper()).idle();

        splash.findViewById(R.id.tv_get_started).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SchoolActivity.class.getName(), next.getComponent().getClassName());
        HashMap<String, String> expected = new HashMap<>();
        expected.put("s1", "North Dojo");
        expected.put("s2", "South Dojo");
        // The extra is a serializable HashMap from school id to name, and s3 of other-org must be
        // left out.
        assertEquals(expected, next.getSerializableExtra("SCHOOLS"));

        SchoolActivity school = Robolectric.buildActivity(SchoolActivity.class, next).setup().get();
        RecyclerView rvSchool = (RecyclerView) school.findViewById(R.id.rv_school);
        assertEquals(2, rvSchool.getAdapter().getItemCount());
    }

    @Test
    public void laterLaunchOpensTheMainMenu() {
        // Marked before SplashActivity is built, so the splash skips the onboarding.
        PrefManager.getInstance(RuntimeEnvironment.getApplication())
                .setIsFirstTimeLaunch(PrefManager.IS_FIRST_TIME_LAUNCH, false);

        Robolectric.buildActivity(SplashActivity.class).setup();
        // No idle comes first, so MainActivity is expected to be started during setup itself.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The main menu fragment is expected under its class name as tag.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(MainMenuFragment.class.getName()));
    }

    private static Map<String, Object> school(String name, String organizationId) {
        Map<String, Object> school = new HashMap<>();
        school.put("name", name);
        school.put("organization_id", organizationId);
        return school;
    }
}
