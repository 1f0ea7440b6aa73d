/*
 * Screen where the home school can be changed. onCreate wires a SchoolAdapter over a list, which
 * getSchools fills from a single read of the schools node. The read callback and the click handler
 * share that list and adapter. A tap saves the school key, moves the check mark to that row,
 * writes the key to this device's record when a messaging token exists, and then leaves.
 */
package com.alderen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.alderen.adapter.SchoolAdapter;
import com.alderen.helper.PrefManager;
import com.alderen.model.School;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user change the home school from inside the app. The organization's schools are read
 * from the database; the choice is stored locally and registered for this device, as in
 * SchoolActivity, and then the user is back in the app.
 */
public class SchoolSettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView rvSchool;
    private SchoolAdapter adapter;
    /**
     * The same list object is handed to the adapter. It is changed in place and the adapter
     * notified, never replaced.
     */
    private final List<School> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_settings);

        TextView tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(getString(R.string.school_settings_title));
        TextView tvBack = findViewById(R.id.tv_back);
        ImageView ivBack = findViewById(R.id.iv_back);
        tvBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        rvSchool = findViewById(R.id.rv_school);
        rvSchool.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SchoolAdapter(this, list);
        adapter.SetOnItemClickListener(new SchoolAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, School selectedSchool) {
                // The local choice is saved first, so it holds even when the database write below
                // is skipped.
                PrefManager.getInstance(SchoolSettingsActivity.this)
                        .save(PrefManager.KEY_SCHOOL, selectedSchool.getKey());
                // Clearing every row first leaves exactly one school checked.
                for (School school : list) {
                    school.setChecked(false);
                }
                selectedSchool.setChecked(true);
                adapter.notifyDataSetChanged();

                // The device record is keyed by the Firebase instance token. With no token yet,
                // the choice is stored only locally.
                String token = FirebaseInstanceId.getInstance().getToken();
                if (token != null)
                    AppController.getFBDatabaseReference().child("devices")
                            .child(BuildConfig.ORGANIZATION_ID).child(token).child("school_id")
                            .setValue(selectedSchool.getKey());

                // The screen closes right after the tap, without waiting for the database write to
                // finish.
                leave();
            }
        });
        rvSchool.setAdapter(adapter);

        getSchools();
    }

    /**
     * Lists the schools whose organization_id is this build's ORGANIZATION_ID, the saved one
     * checked.
     */
    private void getSchools() {
        // Filtered on the server: orderByChild with equalTo returns only the children whose
        // organization_id equals this build's id.
        AppController.getFBDatabaseReference().child("schools")
                .orderByChild("organization_id").equalTo(BuildConfig.ORGANIZATION_ID)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Read inside the callback, so the check mark follows the value saved at
                        // the moment the data arrives.
                        String savedSchool = PrefManager.getInstance(SchoolSettingsActivity.this)
                                .getString(PrefManager.KEY_SCHOOL);
                        // Cleared before refilling, so the list holds only the result of this
                        // read.
                        list.clear();
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            // A school with no name field gets a null name.
                            School school = new School((String) child.child("name").getValue());
                            school.setKey(child.getKey());
                            // Only the row whose key equals the saved key is checked; if no key
                            // matches, no row is.
                            school.setChecked(savedSchool.equals(child.getKey()));
                            list.add(school);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On failure the list stays as it was, and the message goes only to
                        // standard output.
                        System.out.println("Failed to read schools. " + databaseError.getMessage());
                    }
                });
    }

    /**
     * Marks the app as still open, as PDFActivity does, so MainActivity does not ask for the app
     * password again, and closes this screen.
     */
    private void leave() {
        // Uses this activity as the context, where the other sub screens go through MainActivity's
        // instance.
        PrefManager.getInstance(this).save("IS_ON_APP_SUB_SCREEN", false);
        PrefManager.getInstance(this).save("IS_APP_OPEN", true);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.tv_back:
                leave();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        leave();
    }
}
