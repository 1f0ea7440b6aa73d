/*
 * Lets the user pick a home school from a list, save it and continue to MainActivity. onCreate
 * builds School items from the key-to-name HashMap passed as the SCHOOLS extra, checks the one
 * matching the saved KEY_SCHOOL and wires a SchoolAdapter click handler. That handler saves the
 * choice in PrefManager, records it under the device's Firebase token, clears the first-launch
 * flag and replaces this screen with MainActivity. getSchools builds the same list and handler
 * from a Firebase query instead of the extra.
 */
package com.alderen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.alderen.adapter.SchoolAdapter;
import com.alderen.helper.PrefManager;
import com.alderen.model.School;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView rvSchool;
    private SchoolAdapter adapter;
    private TextView tvToolbarTitle, tvSchoolWelcome;
    private LinearLayoutManager llm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school);

        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.world_class));

        rvSchool = findViewById(R.id.rv_school);
        tvSchoolWelcome = findViewById(R.id.tv_school_welcome);
        tvSchoolWelcome.setText("Welcome to " + getString(R.string.world_class) + ". " + "\nPlease select your home school below.");

        llm = new LinearLayoutManager(this);

        // The extra is read as a map from each school key to its display name; the unchecked casts
        // rely on that shape.
        final HashMap schoolList = (HashMap)getIntent().getSerializableExtra("SCHOOLS");
        Log.d("abcdefg",String.valueOf(schoolList));

        final List<School> list = new ArrayList<>();

        // HashMap iteration order is unspecified, so the list is not sorted by name or key.
        for (Map.Entry<String, String> entry : ((HashMap<String, String>)schoolList).entrySet()) {
            System.out.println("SCHOOL KEY: " + entry.getKey());
            System.out.println("SCHOOL NAME: " + entry.getValue());
            School school = new School();
            school.setKey(entry.getKey());
            school.setName(entry.getValue());
            list.add(school);
        }

        adapter = new SchoolAdapter(SchoolActivity.this, list);

        final PrefManager preferences = PrefManager.getInstance(this);

        // Check school checked if already chosen from settings
        for (int i=0; i < list.size(); i++) {
            // Checks the saved school so the list opens with it marked; HashMap keys are unique,
            // so at most one item matches.
            if (preferences.getString(PrefManager.KEY_SCHOOL).equals(list.get(i).getKey())) {
                list.get(i).setChecked(true);
            }
        }
        adapter.SetOnItemClickListener(new SchoolAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, final int position, School selectedSchool) {
                // Both values are saved before the UI changes, so the choice persists even though
                // this activity finishes right after.
                preferences.save(PrefManager.IS_FIRST_TIME_SCHOOL_SELECTION, true);
                preferences.save(PrefManager.KEY_SCHOOL,selectedSchool.getKey());
                // Only one item stays checked: all are cleared, then the clicked position is set,
                // e.g. moving from position 0 to 2 unchecks 0 and checks 2.
                for (int i=0; i < list.size(); i++) {
                    list.get(i).setChecked(false);
                }
                list.get(position).setChecked(true);

                final String schoolId = list.get(position).getKey();
                String token = FirebaseInstanceId.getInstance().getToken();

                System.out.println("SCHOOL ID: " + schoolId);
                System.out.println("TOKEN: " + token);

                // This writes devices/ORGANIZATION_ID/token/school_id. The token comes from
                // FirebaseInstanceId at click time; before there is one, the registration made on
                // its arrival carries the saved school.
                if (token != null)
                    AppController.getFBDatabaseReference().child("devices")
                            .child(BuildConfig.ORGANIZATION_ID).child(token).child("school_id")
                            .setValue(schoolId);

                // Redraws the rows with the new check state.
                adapter.notifyDataSetChanged();

                // Stores false for IS_FIRST_TIME_LAUNCH once a school is picked.
                PrefManager.getInstance(SchoolActivity.this)
                        .setIsFirstTimeLaunch(PrefManager.IS_FIRST_TIME_LAUNCH, false);
                // after school is chosen redirect to Main Activity
                Intent intent = new Intent(SchoolActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes this screen, so BACK in MainActivity does not return here.
                SchoolActivity.this.finish();
            }
        });
        rvSchool.setLayoutManager(llm);
        rvSchool.setAdapter(adapter);
    }

    /**
     * Builds the list from Firebase instead of the Intent: it queries schools whose
     * organization_id equals BuildConfig.ORGANIZATION_ID and, on each data change, appends every
     * child as a School keyed by the child key and named by its name field, then installs a fresh
     * adapter.
     */
    private void getSchools() {
        final List<School> list = new ArrayList<>();

        AppController.getFBDatabaseReference().child("schools")
                .orderByChild("organization_id").equalTo(BuildConfig.ORGANIZATION_ID)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            String key = child.getKey();
                            // A missing name child gives a null name for that School.
                            String name = (String)child.child("name").getValue();
                            School school = new School(name);
                            school.setKey(key);
                            list.add(school);
                        }
                        adapter = new SchoolAdapter(SchoolActivity.this, list);

                        final PrefManager preferences = PrefManager.getInstance(SchoolActivity.this);

                        // Check school checked if already chosen from settings
                        for (int i=0; i < list.size(); i++) {
                            if (preferences.getString(PrefManager.KEY_SCHOOL).equals(list.get(i).getKey())) {
                                list.get(i).setChecked(true);
                            }
                        }

                        // Same click handling as in onCreate: save the choice, move the single
                        // check, record the school for the device token when one exists, and open
                        // MainActivity.
                        adapter.SetOnItemClickListener(new SchoolAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View v, final int position, School selectedSchool) {
                                preferences.save(PrefManager.IS_FIRST_TIME_SCHOOL_SELECTION, true);
                                preferences.save(PrefManager.KEY_SCHOOL,selectedSchool.getKey());
                                for (int i=0; i < list.size(); i++) {
                                    list.get(i).setChecked(false);
                                }
                                list.get(position).setChecked(true);

                                final String schoolId = list.get(position).getKey();
                                String token = FirebaseInstanceId.getInstance().getToken();

                                System.out.println("SCHOOL ID: " + schoolId);
                                System.out.println("TOKEN: " + token);

                                if (token != null)
                                    AppController.getFBDatabaseReference().child("devices")
                                            .child(BuildConfig.ORGANIZATION_ID).child(token).child("school_id")
                                            .setValue(schoolId);

                                adapter.notifyDataSetChanged();

                                PrefManager.getInstance(SchoolActivity.this)
                                        .setIsFirstTimeLaunch(PrefManager.IS_FIRST_TIME_LAUNCH, false);
                                // after school is chosen redirect to Main Activity
                                Intent intent = new Intent(SchoolActivity.this, MainActivity.class);
                                startActivity(intent);
                                SchoolActivity.this.finish();
                            }
                        });
                        rvSchool.setLayoutManager(llm);
                        rvSchool.setAdapter(adapter);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                })
        ;



    }

    @Override
    public void onClick(View v) {
    }
}
