/*
 * Lists the class schedule files of the school saved in preferences and opens a tapped one in
 * PDFActivity. getSchedules attaches a Firebase listener filtered server-side by school_id; every
 * snapshot builds a fresh Schedule list, sorts it by updated_at with the greatest string first,
 * and installs a new ScheduleAdapter wrapped in alpha and scale animation adapters. An empty
 * result shows the no-schedules view instead. The listener is removed in onDestroyView, and the
 * back views return to MainMenuFragment.
 */
package com.alderen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.alderen.AppController;
import com.alderen.MainActivity;
import com.alderen.PDFActivity;
import com.alderen.R;
import com.alderen.adapter.ScheduleAdapter;
import com.alderen.helper.PrefManager;
import com.alderen.model.Schedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

public class ScheduleFragment extends Fragment implements View.OnClickListener{

    public static final String FRAG_TAG = ScheduleFragment.class.getName();
    private TextView tvToolbarTitle;
    private ImageView ivHome;

    TextView tvBack;
    ImageView ivBack;
    LinearLayout llSchedule;
    /**
     * Saved school id read in onCreateView and used as the equalTo value of scheduleQuery.
     */
    private String school_id;

    private RecyclerView rvSchedules;
    ScheduleAdapter scheduleAdapter;
    /**
     * Kept so onDestroyView can detach scheduleListener from the query it was added to.
     */
    private Query scheduleQuery;
    private ValueEventListener scheduleListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sched, container, false);

        // Read before initView, which starts the query that filters on it.
        school_id = PrefManager.getInstance(MainActivity.getInstance()).getString(PrefManager.KEY_SCHOOL);
        // Resets the stored class counter to zero whenever this view is created.
        PrefManager.getInstance(MainActivity.getInstance()).save(PrefManager.KEY_CLASS_COUNTER, 0);

        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops snapshot callbacks from rebuilding the adapter or touching views once the view is
        // gone; scheduleQuery is always set here, since getSchedules runs from onCreateView.
        scheduleQuery.removeEventListener(scheduleListener);
    }

    private void initView(View view) {

        tvToolbarTitle = view.findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.class_sched));

        tvBack = view.findViewById(R.id.tv_back);
        ivBack = view.findViewById(R.id.iv_back);

        tvBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        llSchedule = view.findViewById(R.id.ll_no_schedules);

        rvSchedules = view.findViewById(R.id.rv_schedules);

        // Vertical list; an adapter is set only once a non-empty snapshot arrives.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MainActivity.getInstance());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvSchedules.setLayoutManager(linearLayoutManager);

        getSchedules();
    }

    /**
     * Returns only files/class_schedule nodes whose school_id equals the saved id. The listener
     * stays attached while the view lives, so the list is rebuilt on every change.
     */
    private void getSchedules() {

        // orderByChild plus equalTo returns only children whose school_id equals the saved id, so
        // no client-side school filter is needed.
        scheduleQuery = AppController.getFBDatabaseReference().child("files").
                child("class_schedule").
                orderByChild("school_id").
                equalTo(school_id);
        // A new dataset is built per snapshot, so added, removed or changed files show up on the
        // next callback.
        scheduleListener = scheduleQuery.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // create an array
                        List<Schedule> dataset = new ArrayList<>();

                        // in the scenario that there are files in the path 'files/..'
                        // fetch the descriptor data
                        for (DataSnapshot childDataSnapshot : dataSnapshot.getChildren()) {

                            // retrieve the fields that we want
                            String created_at = (String) childDataSnapshot.child("created_at").getValue();
                            String description = childDataSnapshot.child("description").getValue(String.class);
                            String file_url = childDataSnapshot.child("file_url").getValue(String.class);
                            String file_name = childDataSnapshot.child("file_name").getValue(String.class);
                            String organization_id = childDataSnapshot.child("organization_id").getValue(String.class);
                            String title = childDataSnapshot.child("title").getValue(String.class);
                            String updated_at = childDataSnapshot.child("updated_at").getValue(String.class);

                            // Every returned child becomes a Schedule whatever its fields hold;
                            // missing values reach the model as null.
                            Schedule schedule = new Schedule(
                                    created_at,
                                    description,
                                    file_url,
                                    file_name,
                                    organization_id,
                                    title,
                                    updated_at
                            );

                            dataset.add(schedule);
                        }

                        if(dataset == null){
                            dataset = new ArrayList<>();
                        }

                        // The empty view is the default and is swapped for the list only when at
                        // least one schedule came back.
                        llSchedule.setVisibility(View.VISIBLE);
                        rvSchedules.setVisibility(View.GONE);

                        if(dataset.size()>0){

                            llSchedule.setVisibility(View.GONE);
                            rvSchedules.setVisibility(View.VISIBLE);

                            // newest first
                            Collections.sort(dataset, new Comparator<Schedule>() {
                                @Override
                                public int compare(Schedule o1, Schedule o2) {
                                    // Reversed string comparison of updated_at, o2 against o1, so
                                    // e.g. values b and a come out as b, a. This orders by time
                                    // only if the stored strings sort that way, and every schedule
                                    // needs a non-null updated_at.
                                    return o2.getUpdatedAt().compareTo(o1.getUpdatedAt());
                                }
                            });

                            // A new adapter per snapshot replaces the old one; when a later
                            // snapshot is empty, the previous adapter stays attached but its list
                            // is hidden.
                            scheduleAdapter = new ScheduleAdapter(MainActivity.getInstance(),dataset);
                            scheduleAdapter.SetOnItemClickListener(new ScheduleAdapter.OnItemClickListener() {

                                @Override
                                public void onItemClick(View view, int position, Schedule schedule) {
                                    // Marks the app as on a sub-screen, then passes the URL, title
                                    // and file name of the tapped schedule to PDFActivity.
                                    PrefManager.getInstance(MainActivity.getInstance()).save("IS_ON_APP_SUB_SCREEN",true);
                                    Intent intent = new Intent(MainActivity.getInstance(),PDFActivity.class);
                                    intent.putExtra(PDFActivity.KEY_DOCUMENT_URL, schedule.getFileUrl());
                                    intent.putExtra(PDFActivity.KEY_DOCUMENT_TITLE, schedule.getTitle());
                                    intent.putExtra(PDFActivity.KEY_DOCUMENT_NAME, schedule.getFileName());
                                    MainActivity.getInstance().startActivity(intent);
                                }
                            });

                            // The adapter is wrapped twice, alpha inside scale, so rows fade and
                            // scale in; the outer wrapper is the one the RecyclerView receives.
                            AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(scheduleAdapter);
                            ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);

                            rvSchedules.setAdapter(scaleInAnimationAdapter);



                        }
                    }

                    // A failed read only logs the error; the views are left unchanged.
                    @Override
                    public void onCancelled(DatabaseError error) {
                        // Failed to read value
                        System.out.println("Failed to read value." + error.toException());
                    }
                });
    }



    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.iv_back:
            case R.id.tv_back:
                // Both back views return to MainMenuFragment through MainActivity's
                // _fragmentManager; other ids are ignored.
                MainActivity.getInstance()._fragmentManager.switchTo(MainMenuFragment.class, null, 0, 0);
                break;

            default:
                break;
        }

    }
}
