/*
 * Shows the announcements for the school saved in preferences, read live from the database's
 * announcements node. Opening the view clears the launcher badge and the stored announcement
 * counter, then inflates the toolbar and list and attaches a value listener. Each data change
 * rebuilds the whole list, sorted by update time with the oldest first, or shows the empty-state
 * layout when nothing matches. The listener is detached in onDestroyView, and both back controls
 * return to the main menu.
 */
package com.alderen.fragment;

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
import com.alderen.R;
import com.alderen.adapter.AnnouncementAdapter;
import com.alderen.helper.PrefManager;
import com.alderen.model.Announcement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import me.leolin.shortcutbadger.ShortcutBadger;

public class AnnouncementFragment extends Fragment implements View.OnClickListener {
    public static final String FRAG_TAG = "com.alderen.fragment.AnnouncementFragment";

    TextView tvBack;
    ImageView ivBack;
    LinearLayout llAnnouncements;
    private TextView tvToolbarTitle;
    private ImageView ivHome;
    private RecyclerView rvAnnouncementList;
    AnnouncementAdapter announcementAdapter;
    /**
     * Kept as fields so onDestroyView can detach the same listener from the same query that
     * getAnnouncements attached it to.
     */
    private Query announcementQuery;
    private ValueEventListener announcementListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_announcement, container, false);

        // remove app icon badge count
        ShortcutBadger.removeCount(MainActivity.getInstance());

        // resets the announcement counter
        PrefManager prefManager = PrefManager.getInstance(MainActivity.getInstance());
        // Zeroing this counter means the badge later counts only announcements that arrive after
        // this screen was last opened.
        prefManager.save(PrefManager.KEY_ANNOUNCEMENT_COUNTER, 0);

        initView(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // announcementQuery is only assigned by getAnnouncements during onCreateView, so this
        // relies on that having run; detaching stops callbacks from touching views of a destroyed
        // layout.
        announcementQuery.removeEventListener(announcementListener);
    }

    private void initView(View v) {
        tvBack = v.findViewById(R.id.tv_back);
        ivBack = v.findViewById(R.id.iv_back);
        tvBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        tvToolbarTitle = v.findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.announcements));

        llAnnouncements = v.findViewById(R.id.ll_no_announcements);

        rvAnnouncementList = v.findViewById(R.id.rv_announcement_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(MainActivity.getInstance());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvAnnouncementList.setLayoutManager(layoutManager);


        getAnnouncements();
    }

    /**
     * The listener stays attached and runs again whenever matching announcements change, so the
     * list is rebuilt each time; it is removed when the fragment's view goes away.
     */
    private void getAnnouncements(){
        PrefManager prefManager = PrefManager.getInstance(MainActivity.getInstance());
        String schoolIdNo = prefManager.getString(PrefManager.KEY_SCHOOL);

        // The server filters children to those whose school_id equals the saved value. The
        // snapshot then comes back ordered by school_id, not by time, which is why the list is
        // sorted below.
        announcementQuery = AppController.getFBDatabaseReference()
                .child("announcements").orderByChild("school_id").equalTo(schoolIdNo);
        // addValueEventListener returns the listener it was given; that reference is what
        // removeEventListener needs later.
        announcementListener = announcementQuery.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        List<Announcement> items = new ArrayList<Announcement>();
                        for (DataSnapshot announcementData: dataSnapshot.getChildren()){
                            // Each field is cast to String, and a child that is absent yields
                            // null, which is passed on to the model as is.
                            String created_at = (String) announcementData.child("created_at").getValue();
                            String message = (String) announcementData.child("message").getValue();
                            String organization_id = (String) announcementData.child("organization_id").getValue();
                            String title = (String) announcementData.child("title").getValue();
                            String updated_at = (String) announcementData.child("updated_at").getValue();

                            Announcement announcement = new Announcement(created_at, message, organization_id, title, updated_at);
                            items.add(announcement);
                        }

                        items = items == null ? new ArrayList<Announcement>() : items;

                        // sort list by update date, oldest first
                        Collections.sort(items, new Comparator<Announcement>() {
                            @Override
                            public int compare(Announcement lhs, Announcement rhs) {
                                // When a value does not fit this pattern, parse throws and the
                                // dates fall back to the current time. If lhs fails, neither side
                                // is parsed and both are "now". If only rhs fails, rhs is "now"
                                // and sorts after lhs. A null updatedAt becomes the text "null",
                                // which also fails.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                Date leftDate = new Date();
                                Date rightDate = new Date();
                                try {
                                    leftDate = dateFormat.parse(String.valueOf(lhs.getUpdatedAt()));
                                    rightDate = dateFormat.parse(String.valueOf(rhs.getUpdatedAt()));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // Ascending compare: earlier update times come first, so the
                                // newest announcement ends up last.
                                return leftDate.compareTo(rightDate);
                            }
                        });

                        // The empty state is set first on every change, so an update that leaves
                        // zero matches hides a list that was shown before.
                        llAnnouncements.setVisibility(View.VISIBLE);
                        rvAnnouncementList.setVisibility(View.GONE);

                        if (items.size() > 0) {
                            llAnnouncements.setVisibility(View.GONE);
                            rvAnnouncementList.setVisibility(View.VISIBLE);

                            // A new adapter is built on every change, wrapped first for fade-in
                            // and then for scale-in animation, and replaces the previous one.
                            announcementAdapter = new AnnouncementAdapter(getActivity(), items);
                            AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(announcementAdapter);
                            ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
                            rvAnnouncementList.setAdapter(animationAdapter);
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A cancelled read is only printed, so the list keeps whatever it last
                        // showed.
                        System.out.println("Failed to read value."+ databaseError.toException());
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
            case R.id.tv_back:
                // The back arrow and the back text both fall through to the same switch back to
                // MainMenuFragment.
                MainActivity.getInstance()._fragmentManager.switchTo(MainMenuFragment.class, null, 0, 0);
                break;
        }
    }
}
