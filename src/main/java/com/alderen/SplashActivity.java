/*
 * Entry screen of the app. If PrefManager says the app has been launched before, it goes straight
 * to MainActivity. Otherwise it shows a five-page onboarding pager and, at the same time, reads
 * the organization's schools into a map. The get-started button passes that map to SchoolActivity
 * and closes this screen.
 */
package com.alderen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.alderen.helper.PrefManager;
import com.alderen.wizard.WizardFragment;

import java.util.HashMap;

/**
 * The launcher. The first launch shows the onboarding pages and goes on to the choice of the home
 * school; later launches open the main menu.
 */
public class SplashActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Page count the pager reports, so WizardFragment.newInstance gets positions 0 through 4.
     */
    private static final int ONBOARDING_PAGES = 5;

    // school key to name, as SchoolActivity expects it under "SCHOOLS"
    private final HashMap<String, String> schools = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!PrefManager.getInstance(this).getIsFirstTimeLaunch()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            // Returning here keeps the rest of onCreate from inflating views for an activity that
            // is already finishing.
            return;
        }

        setContentView(R.layout.activity_splash);
        ViewPager vpOnboarding = findViewById(R.id.vp_onboarding);
        vpOnboarding.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return WizardFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return ONBOARDING_PAGES;
            }
        });
        findViewById(R.id.tv_get_started).setOnClickListener(this);

        // A single read, filtered on the server to this build's organization. It runs while the
        // user pages through onboarding.
        AppController.getFBDatabaseReference().child("schools")
                .orderByChild("organization_id").equalTo(BuildConfig.ORGANIZATION_ID)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Keys are school keys and values are the name field, null where a school
                        // has no name.
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            schools.put(child.getKey(), (String) child.child("name").getValue());
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this, SchoolActivity.class);
        // The map is sent as it stands at tap time, so a tap made before the read returns sends it
        // empty.
        intent.putExtra("SCHOOLS", schools);
        startActivity(intent);
        // finish keeps the splash screen out of the back stack, so back from SchoolActivity does
        // not return here.
        finish();
    }
}
