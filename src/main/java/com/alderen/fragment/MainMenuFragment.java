package com.alderen.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.alderen.AppController;
import com.alderen.BuildConfig;
import com.alderen.MainActivity;
import com.alderen.R;
import com.alderen.helper.Commons;
import com.alderen.helper.PrefManager;

public class MainMenuFragment extends Fragment implements View.OnClickListener{
    private static final int ANNOUNCEMENTS = 0;
    private static final int NEWS = 1;
    private static final int CLASS = 2;
    private static final int REQUIREMENTS = 3;
    private static final int STUDENT = 4;
    private static final int CONTACT = 5;

    private static TextView tvAnnouncementCount, tvNewsEventCount, tvClassCount, tvVideosCount, tvStudentResourcesCount, tvContactCount;
    static int announcementCount, newsEventCount, classScheduleCount, requirementVideoCount, studentResourcesCount, contactUsCount;
    private String orgId = BuildConfig.ORGANIZATION_ID;
    private String deviceId = FirebaseInstanceId.getInstance().getToken();
    private TextView tvToolbarTitle;
    public static final String FRAG_TAG = "com.alderen.fragment.MainMenuFragment";
    Dialog passwordDialog;
    private PrefManager preferences = PrefManager.getInstance(MainActivity.getInstance());
    boolean hasAccess = false;
    private DatabaseReference deviceReference;
    private ValueEventListener deviceListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_menu, container, false);
        initView(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (deviceListener != null)
            deviceReference.removeEventListener(deviceListener);
    }

    private void initView(View v) {
        tvToolbarTitle = v.findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.world_class));

        LinearLayout eventsBtn = v.findViewById(R.id.view_events_btn);
        LinearLayout announcementBtn = v.findViewById(R.id.view_announcement_btn);
        LinearLayout contactBtn = v.findViewById(R.id.view_contact_btn);
        LinearLayout handbookBtn = v.findViewById(R.id.view_handbook_btn);
        LinearLayout scheduleBtn = v.findViewById(R.id.view_schedule_btn);
        LinearLayout videoBtn = v.findViewById(R.id.view_video_btn);

        tvAnnouncementCount = v.findViewById(R.id.tv_announcement_count);
        tvNewsEventCount = v.findViewById(R.id.tv_events_count);
        tvClassCount = v.findViewById(R.id.tv_class_count);
        tvVideosCount = v.findViewById(R.id.tv_videos_count);
        tvStudentResourcesCount = v.findViewById(R.id.tv_resources_count);
        tvContactCount = v.findViewById(R.id.tv_contact_count);

        eventsBtn.setOnClickListener(this);
        announcementBtn.setOnClickListener(this);
        contactBtn.setOnClickListener(this);
        handbookBtn.setOnClickListener(this);
        scheduleBtn.setOnClickListener(this);
        videoBtn.setOnClickListener(this);
        //badges
        initNotificationsBadges();
        badgeCounterForClassSchedule();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.view_announcement_btn:
                if (!PrefManager.getInstance(MainActivity.getInstance()).getBoolean(PrefManager.PWD_ANNOUNCEMENT)) {
                    if (!TextUtils.isEmpty(Commons.features.get("announcement"))) {
                        hasAccess = PrefManager.getInstance(MainActivity.getInstance()).getBoolean("ACCESS_ANNOUNCEMENT");
                        if (!hasAccess) {
                            showPasswordDialog(ANNOUNCEMENTS, AnnouncementFragment.class);
                        } else {
                            MainActivity.getInstance().get_fragmentManager().switchTo(AnnouncementFragment.class, null, 0, 0);
                        }
                    } else {
                        MainActivity.getInstance().get_fragmentManager().switchTo(AnnouncementFragment.class, null, 0, 0);
                    }
                } else {
                    MainActivity.getInstance().get_fragmentManager().switchTo(AnnouncementFragment.class, null, 0, 0);
                }
                break;
            case R.id.view_events_btn:
                if (!PrefManager.getInstance(MainActivity.getInstance()).getBoolean(PrefManager.PWD_NEWS_EVENTS)) {
                    if (!TextUtils.isEmpty(Commons.features.get("event"))) {
                        hasAccess = PrefManager.getInstance(MainActivity.getInstance()).getBoolean("ACCESS_EVENTS");
                        if (!hasAccess) {
                            showPasswordDialog(NEWS, EventNewsFragment.class);
                        } else {
                            MainActivity.getInstance().get_fragmentManager().switchTo(EventNewsFragment.class, null, 0, 0);
                        }
                    } else {
                        MainActivity.getInstance().get_fragmentManager().switchTo(EventNewsFragment.class, null, 0, 0);
                    }
                } else {
                    MainActivity.getInstance().get_fragmentManager().switchTo(EventNewsFragment.class, null, 0, 0);
                }
                break;
            case R.id.view_handbook_btn:
                if (!PrefManager.getInstance(MainActivity.getInstance()).getBoolean(PrefManager.PWD_STUDENT_RESOURCES)) {
                    if (!TextUtils.isEmpty(Commons.features.get("resource"))) {
                        hasAccess = PrefManager.getInstance(MainActivity.getInstance()).getBoolean("ACCESS_STUDENT");
                        if (!hasAccess) {
                            showPasswordDialog(STUDENT, StudentResourcesFragment.class);
                        } else {
                            MainActivity.getInstance().get_fragmentManager().switchTo(StudentResourcesFragment.class, null, 0, 0);
                        }
                    } else {
                        MainActivity.getInstance().get_fragmentManager().switchTo(StudentResourcesFragment.class, null, 0, 0);
                    }
                } else {
                    MainActivity.getInstance().get_fragmentManager().switchTo(StudentResourcesFragment.class, null, 0, 0);
                }
                break;
            case R.id.view_contact_btn:
                if (!PrefManager.getInstance(MainActivity.getInstance()).getBoolean(PrefManager.PWD_CONTACT)) {
                    if (!TextUtils.isEmpty(Commons.features.get("contact"))) {
                        hasAccess = PrefManager.getInstance(MainActivity.getInstance()).getBoolean("ACCESS_CONTACT");
                        if (!hasAccess) {
                            showPasswordDialog(CONTACT, ContactsFragment.class);
                        } else {
                            MainActivity.getInstance().get_fragmentManager().switchTo(ContactsFragment.class, null, 0, 0);
                        }
                    } else {
                        MainActivity.getInstance().get_fragmentManager().switchTo(ContactsFragment.class, null, 0, 0);
                    }
                } else {
                    MainActivity.getInstance().get_fragmentManager().switchTo(ContactsFragment.class, null, 0, 0);
                }
                break;
            case R.id.view_schedule_btn:
                boolean classScheduleLocked = PrefManager.getInstance(MainActivity.getInstance()).getBoolean(PrefManager.PWD_CLASS_SCHEDULE);
                // Before the push token exists the device has no record to reset.
                if (deviceId != null)
                    AppController.getFBDatabaseReference().child("devices")
                            .child(orgId).child(deviceId).child("badges")
                            .child("classSchedule").child("bySchool").setValue(0);

                if (!classScheduleLocked) {
                    if (!TextUtils.isEmpty(Commons.features.get("schedule"))) {
                        hasAccess = PrefManager.getInstance(MainActivity.getInstance()).getBoolean("ACCESS_SCHEDULE");
                        if (!hasAccess) {
                            showPasswordDialog(CLASS, ScheduleFragment.class);
                        } else {
                            MainActivity.getInstance().get_fragmentManager().switchTo(ScheduleFragment.class, null, 0, 0);
                        }
                    } else {
                        MainActivity.getInstance().get_fragmentManager().switchTo(ScheduleFragment.class, null, 0, 0);
                    }
                } else {
                    MainActivity.getInstance().get_fragmentManager().switchTo(ScheduleFragment.class, null, 0, 0);
                }
                break;
            case R.id.view_video_btn:
                //requirement video
                if (!PrefManager.getInstance(MainActivity.getInstance()).getBoolean(PrefManager.PWD_VIDEO)) {
                    if (!TextUtils.isEmpty(Commons.features.get("video"))) {
                        hasAccess = PrefManager.getInstance(MainActivity.getInstance()).getBoolean("ACCESS_VIDEO");
                        if (!hasAccess) {
                            showPasswordDialog(REQUIREMENTS, NewVideoFragment.class);
                        } else {
                            MainActivity.getInstance().get_fragmentManager().switchTo(NewVideoFragment.class, null, 0, 0);
                        }
                    } else {
                        MainActivity.getInstance().get_fragmentManager().switchTo(NewVideoFragment.class, null, 0, 0);
                    }
                } else {
                    MainActivity.getInstance().get_fragmentManager().switchTo(NewVideoFragment.class, null, 0, 0);
                }
                break;
            default:
                break;
        }
    }

    private void showPasswordDialog(final int whichDialog, final Class<? extends Fragment> whichFragment) {
        passwordDialog = Commons.getPasswordDialog(MainActivity.getInstance(), whichDialog, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isPasswordCorrect = false;
                EditText etPassword = passwordDialog.findViewById(R.id.et_protected_password);
                String userInput = etPassword.getText().toString();
                if (!TextUtils.isEmpty(userInput)){
                    switch (whichDialog) {
                        case ANNOUNCEMENTS:
                            if (Commons.features.get("announcement").equals(userInput)){
                                isPasswordCorrect = true;
                                PrefManager.getInstance(MainActivity.getInstance()).save("ACCESS_ANNOUNCEMENT", true);
                                PrefManager.getInstance(MainActivity.getInstance()).save(PrefManager.PWD_ANNOUNCEMENT, true);
                            }else {
                                isPasswordCorrect = false;
                            }
                            break;
                        case NEWS:
                            if (Commons.features.get("event").equals(userInput)){
                                isPasswordCorrect = true;
                                PrefManager.getInstance(MainActivity.getInstance()).save(PrefManager.PWD_NEWS_EVENTS, true);
                            }else {
                                isPasswordCorrect = false;
                            }
                            break;
                        case CLASS:
                            if (Commons.features.get("schedule").equals(userInput)){
                                isPasswordCorrect = true;
                                PrefManager.getInstance(MainActivity.getInstance()).save(PrefManager.PWD_CLASS_SCHEDULE, true);
                            }else {
                                isPasswordCorrect = false;
                            }
                            break;
                        case REQUIREMENTS:
                            if (Commons.features.get("video").equals(userInput)){
                                isPasswordCorrect = true;
                                PrefManager.getInstance(MainActivity.getInstance()).save(PrefManager.PWD_VIDEO, true);
                            }else {
                                isPasswordCorrect = false;
                            }
                            break;
                        case STUDENT:
                            if (Commons.features.get("resource").equals(userInput)){
                                isPasswordCorrect = true;
                                PrefManager.getInstance(MainActivity.getInstance()).save(PrefManager.PWD_STUDENT_RESOURCES, true);
                            }else {
                                isPasswordCorrect = false;
                            }
                            break;
                        case CONTACT:
                            if (Commons.features.get("contact").equals(userInput)){
                                isPasswordCorrect = true;
                                PrefManager.getInstance(MainActivity.getInstance()).save(PrefManager.PWD_CONTACT, true);
                            }else {
                                isPasswordCorrect = false;
                            }
                            break;
                    }
                    if (isPasswordCorrect){
                        passwordDialog.dismiss();
                        MainActivity.getInstance().get_fragmentManager().switchTo(whichFragment, null, 0, 0);
                    } else {
                        etPassword.setError("Password is incorrect.");
                    }
                } else {
                    etPassword.setError("Password required to access this section.");
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordDialog.dismiss();
            }
        });
        passwordDialog.show();
    }

    public static void initNotificationsBadges() {
        tvAnnouncementCount.setVisibility(View.GONE);
        tvNewsEventCount.setVisibility(View.GONE);
        tvClassCount.setVisibility(View.GONE);
        tvVideosCount.setVisibility(View.GONE);
        tvStudentResourcesCount.setVisibility(View.GONE);
        tvContactCount.setVisibility(View.GONE);

        //Announcement Badge Counter
        announcementCount = PrefManager.getInstance(MainActivity.getInstance()).getInt(PrefManager.KEY_ANNOUNCEMENT_COUNTER);
        if (announcementCount > 0){
            tvAnnouncementCount.setText(String.valueOf(announcementCount));
            tvAnnouncementCount.setVisibility(View.VISIBLE);
        }

        //News & Event Count
        newsEventCount = PrefManager.getInstance(MainActivity.getInstance()).getInt(PrefManager.KEY_EVENTS_COUNTER);
        if (newsEventCount > 0){
            tvNewsEventCount.setText(String.valueOf(newsEventCount));
            tvNewsEventCount.setVisibility(View.VISIBLE);
        }

        //ClassSchedule Count
        classScheduleCount = PrefManager.getInstance(MainActivity.getInstance()).getInt(PrefManager.KEY_CLASS_COUNTER);
        if (classScheduleCount > 0){
            tvClassCount.setText(String.valueOf(classScheduleCount));
            tvClassCount.setVisibility(View.VISIBLE);
        }

        //Video count
        requirementVideoCount = PrefManager.getInstance(MainActivity.getInstance()).getInt(PrefManager.KEY_VIDEO_COUNTER);
        if (requirementVideoCount > 0){
            tvVideosCount.setText(String.valueOf(requirementVideoCount));
            tvVideosCount.setVisibility(View.VISIBLE);
        }

        //Student Resource Count
        studentResourcesCount = PrefManager.getInstance(MainActivity.getInstance()).getInt(PrefManager.KEY_RESOURCES_COUNTER);
        if (studentResourcesCount > 0){
            tvStudentResourcesCount.setText(String.valueOf(studentResourcesCount));
            tvStudentResourcesCount.setVisibility(View.VISIBLE);
        }

        //Contact Count
        contactUsCount = PrefManager.getInstance(MainActivity.getInstance()).getInt(PrefManager.KEY_CONTACT_US_COUNTER);
        if (contactUsCount > 0){
            tvContactCount.setText(String.valueOf(contactUsCount));
            tvContactCount.setVisibility(View.VISIBLE);
        }
    }

    private void badgeCounterForClassSchedule() {
        if (deviceId == null)
            return;
        deviceReference = AppController.getFBDatabaseReference().child("devices").child(orgId).child(deviceId);
        deviceListener = deviceReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                long  classBadge = 0;
                if (dataSnapshot.hasChild("badges")){
                    Object bySchool = dataSnapshot.child("badges").child("classSchedule").child("bySchool").getValue();
                    if (bySchool != null) {
                        classBadge = (Long) bySchool;
                    }
                }
                if (classBadge > 0){
                    tvClassCount.setText(String.valueOf(classBadge));
                    tvClassCount.setVisibility(View.VISIBLE);
                }else {
                    tvClassCount.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
