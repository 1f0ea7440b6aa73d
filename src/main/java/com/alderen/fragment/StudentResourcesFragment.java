/*
 * Presents the student resources menu and routes each tap to a screen: the main menu, school
 * materials or invite fragments, the pro shop or school settings activities, or a birthday-party
 * or private-lesson flow. Each of the two flows runs a one-shot read of the organization's records
 * under resources and picks the first record whose comma-separated school_id lists the stored
 * school id. It fills the shared settings object with that record's description, file and prices,
 * then passes the object as a Parcelable to the matching booking activity. When the snapshot is
 * empty, or the last record checked lists other schools, showDialog displays a message instead.
 */
package com.alderen.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.alderen.AppController;
import com.alderen.BirthdayPartyReservationActivity;
import com.alderen.BuildConfig;
import com.alderen.MainActivity;
import com.alderen.PrivateLessonActivity;
import com.alderen.R;
import com.alderen.SchoolSettingsActivity;
import com.alderen.helper.Commons;
import com.alderen.helper.PrefManager;
import com.alderen.model.BirthdaySettings;
import com.alderen.model.Cost;
import com.alderen.model.PrivateLessonSettings;
import com.alderen.proshop.ProShopActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StudentResourcesFragment extends Fragment implements View.OnClickListener {

    public static final String FRAG_TAG = "com.alderen.fragment.StudentResourcesFragment";

    TextView tvBack;

    ImageView ivBack;

    private TextView tvToolbarTitle;

    private ImageView ivHome;

    private Dialog genericDialog;

    /**
     * Both settings objects are reused across taps; each matching read overwrites the id, prices,
     * description and pdf through the setters before the object is sent.
     */
    private BirthdaySettings birthdaySettings = new BirthdaySettings();
    private PrivateLessonSettings privateLessonSettings = new PrivateLessonSettings();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_student_resources, container, false);

        // Each of the six menu rows is dispatched by its view id in onClick.
        LinearLayout llViewBirthdayBtn = rootView.findViewById(R.id.view_birthday_btn);
        LinearLayout llViewPrivateLessonBtn = rootView.findViewById(R.id.view_private_lesson_btn);
        LinearLayout llViewSchoolMaterialsBtn = rootView.findViewById(R.id.view_school_materials_btn);
        LinearLayout llViewChangeSchoolBtn = rootView.findViewById(R.id.view_change_school_btn);
        LinearLayout llViewInviteFriendBtn = rootView.findViewById(R.id.view_invite_friend_btn);
        LinearLayout llViewProShopBtn = rootView.findViewById(R.id.view_proshop_btn);

        llViewBirthdayBtn.setOnClickListener(this);
        llViewPrivateLessonBtn.setOnClickListener(this);
        llViewSchoolMaterialsBtn.setOnClickListener(this);
        llViewChangeSchoolBtn.setOnClickListener(this);
        llViewInviteFriendBtn.setOnClickListener(this);
        llViewProShopBtn.setOnClickListener(this);

        initView(rootView);

        return rootView;
    }

    private void initView(View rootView) {

        tvBack = rootView.findViewById(R.id.tv_back);
        ivBack = rootView.findViewById(R.id.iv_back);

        tvBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        tvToolbarTitle = rootView.findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.school_handbook));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_back:
                MainActivity.getInstance()._fragmentManager.switchTo(MainMenuFragment.class, null, 0, 0);
                break;
            // Birthday and private-lesson taps start an asynchronous read, so the activity or the
            // dialog appears only once data arrives.
            case R.id.view_birthday_btn:


                getBirthdaySettings();

                break;
            case R.id.view_change_school_btn:

                // Stores IS_APP_OPEN as true before SchoolSettingsActivity starts.
                PrefManager.getInstance(MainActivity.getInstance()).save("IS_APP_OPEN", true);
                startActivity(new Intent(MainActivity.getInstance(), SchoolSettingsActivity.class));

                break;
            case R.id.view_invite_friend_btn:
                MainActivity.getInstance()._fragmentManager.switchTo(InviteFragment.class, null, 0, 0);
               break;
            case R.id.view_private_lesson_btn:

                getPrivateLessonSettings();

                break;
            case R.id.view_proshop_btn:

                Intent proshopIntent = new Intent(MainActivity.getInstance(), ProShopActivity.class);
                MainActivity.getInstance().startActivity(proshopIntent);

                break;
            case R.id.view_school_materials_btn:
                MainActivity.getInstance()._fragmentManager.switchTo(SchoolMaterialsFragment.class, null, 0, 0);
                break;

        }
    }

    /**
     * Reads the birthday-reservation records for BuildConfig.ORGANIZATION_ID once, then either
     * opens BirthdayPartyReservationActivity with the matching school's settings or shows a
     * message.
     */
    private void getBirthdaySettings(){

        // The school id is captured when the button is tapped, before the read completes.
        final String schoolID = PrefManager.getInstance(MainActivity.getInstance()).getString(PrefManager.KEY_SCHOOL);

        ValueEventListener valBirthdayReservations = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Only a single read is needed
                dataSnapshot.getRef().removeEventListener(this);

                // A snapshot that does not exist means the organization has no birthday records,
                // which leads straight to the dialog.
                if (dataSnapshot.exists()) {
                    List<Cost> birthdayPricesList = new ArrayList<>();
                    String pdfUrl, description, price_title, schoolIdsString = "";
                    String[] schoolIds;
                    Long amount;
                    // The labelled block lets the first matching record end the scan, so later
                    // records that also list the school are ignored.
                    mainLoop:
                    {
                        for (DataSnapshot birthdayReservation : dataSnapshot.getChildren()) {

                            description = birthdayReservation.child("description").getValue(String.class);
                            pdfUrl = birthdayReservation.child("file").getValue(String.class);
                            // school_id holds a comma-separated list of school ids; a record
                            // without one lists none
                            schoolIdsString = birthdayReservation.hasChild("school_id") ? birthdayReservation.child("school_id").getValue(String.class) : "";

                            // A match needs exact ids, so "a, b" does not match "b" because of the
                            // space.
                            schoolIds = schoolIdsString.split(",");
                            // Example: with schoolID "s2", a school_id of "s1,s2" splits into
                            // ["s1","s2"] and matches, while "s1,s3" is skipped with continue.
                            List<String> schoolIdsList = Arrays.asList(schoolIds);

                            if (!schoolIdsList.contains(schoolID)) {
                                continue;
                            }

                            // Prices are gathered only from the matched record, in the order the
                            // snapshot returns its price children, into a list created fresh for
                            // each read.
                            for (DataSnapshot schoolBirthdayPrice : birthdayReservation.child("price").getChildren()) {
                                price_title = schoolBirthdayPrice.child("price_title").getValue(String.class);
                                amount = schoolBirthdayPrice.child("amount").getValue(Long.class);
                                birthdayPricesList.add(new Cost(price_title, amount));
                            }

                            Log.d("1st data", birthdayReservation + "");

                            birthdaySettings.setId(birthdayReservation.getKey());
                            birthdaySettings.setBirthdayPrices(birthdayPricesList);
                            birthdaySettings.setDescription(description);
                            birthdaySettings.setPdf(pdfUrl);

                            break mainLoop;
                        }
                    }

                    // After the loop, schoolIdsString holds the value of the last record examined:
                    // the match if one was found, otherwise the final record's list. The contains
                    // check therefore repeats the match test. If that last record had no
                    // school_id, the string is empty and neither the activity nor a dialog
                    // appears.
                    if (!TextUtils.isEmpty(schoolIdsString)) {
                        if (Arrays.asList(schoolIdsString.split(",")).contains(schoolID)) {

                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // The filled settings are sent as a Parcelable extra under the key
                            // BIRTHDAY_SETTINGS.
                            bundle.putParcelable("BIRTHDAY_SETTINGS", birthdaySettings);
                            intent.putExtras(bundle);
                            intent.setClass(MainActivity.getInstance(), BirthdayPartyReservationActivity.class);
                            startActivity(intent);
                        }else {
                            showDialog("Your school has not activated this function.");
                        }
                    }

                }else {
                    showDialog("Your school has not activated this function.");
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read only prints the message, and no dialog or screen follows.
                System.out.println("Failed to get signup forms. " + databaseError.getMessage());
            }
        };

        // addValueEventListener is used, but the first onDataChange removes the listener, so each
        // tap reads the data once.
        AppController.getFBDatabaseReference()
                .child("resources").child("birthday-reservations").orderByChild("organization_id").equalTo(BuildConfig.ORGANIZATION_ID)
                .addValueEventListener(valBirthdayReservations);

    }

    /**
     * Follows the same flow as getBirthdaySettings over resources/private-lessons, filling
     * privateLessonSettings and opening PrivateLessonActivity.
     */
    private void getPrivateLessonSettings(){

        final String schoolID = PrefManager.getInstance(MainActivity.getInstance()).getString(PrefManager.KEY_SCHOOL);

        ValueEventListener valPrivateLessons = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Only a single read is needed
                dataSnapshot.getRef().removeEventListener(this);

                if (dataSnapshot.exists()) {
                    List<Cost> lessonPricesList = new ArrayList<>();
                    String pdfUrl, description, price_title, schoolIdsString = "";
                    String[] schoolIds;
                    Long amount;

                    // The first record whose list contains schoolID wins, and only its prices fill
                    // lessonPricesList.
                    mainLoop:
                    {
                        for (DataSnapshot privateLesson : dataSnapshot.getChildren()) {

                            description = privateLesson.child("description").getValue(String.class);
                            pdfUrl = privateLesson.child("file").getValue(String.class);
                            // school_id holds a comma-separated list of school ids; a record
                            // without one lists none
                            schoolIdsString = privateLesson.hasChild("school_id") ? privateLesson.child("school_id").getValue(String.class) : "";

                            // Ids are compared exactly, including any spaces.
                            schoolIds = schoolIdsString.split(",");
                            List<String> schoolIdsList = Arrays.asList(schoolIds);

                            if (!schoolIdsList.contains(schoolID)) {
                                continue;
                            }

                            for (DataSnapshot schoolLessonPrice : privateLesson.child("price").getChildren()) {
                                price_title = schoolLessonPrice.child("price_title").getValue(String.class);
                                amount = schoolLessonPrice.child("amount").getValue(Long.class);
                                lessonPricesList.add(new Cost(price_title, amount));
                            }

                            privateLessonSettings.setId(privateLesson.getKey());
                            privateLessonSettings.setLessonPrices(lessonPricesList);
                            privateLessonSettings.setDescription(description);
                            privateLessonSettings.setPdf(pdfUrl);

                            break mainLoop;
                        }
                    }

                    // Follows the same rule as the birthday flow: the check uses the last record
                    // examined, and an empty school_id there ends the method with no screen and no
                    // dialog.
                    if (!TextUtils.isEmpty(schoolIdsString)) {
                        if (Arrays.asList(schoolIdsString.split(",")).contains(schoolID)) {

                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // The filled settings are sent as a Parcelable extra under the key
                            // PRIVATE_LESSON_SETTINGS.
                            bundle.putParcelable("PRIVATE_LESSON_SETTINGS", privateLessonSettings);
                            intent.putExtras(bundle);
                            intent.setClass(MainActivity.getInstance(), PrivateLessonActivity.class);
                            startActivity(intent);
                        }else {
                            showDialog("Your school has not activated this function.");
                        }
                    }

                }else {
                    showDialog("Your school has not activated this function.");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("Failed to get signup forms. " + databaseError.getMessage());
            }
        };

        AppController.getFBDatabaseReference()
                .child("resources").child("private-lessons").orderByChild("organization_id").equalTo(BuildConfig.ORGANIZATION_ID)
                .addValueEventListener(valPrivateLessons);

    }


    /**
     * Each call replaces genericDialog with a new dialog; the dismiss handler reads the field, so
     * it closes whichever dialog was created last.
     */
    private void showDialog(String message) {
        genericDialog = Commons.getMessageDialog(MainActivity.getInstance(), message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genericDialog.dismiss();
            }
        });

        genericDialog.show();
    }
}
