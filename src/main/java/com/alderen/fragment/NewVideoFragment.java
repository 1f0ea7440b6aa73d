/*
 * Shows the organization's videos grouped under collapsible sticky section headers, loaded from
 * the Firebase Realtime Database. getVideos listens on sections filtered by the build's
 * organization id, and every sections snapshot reattaches a listener on files/video through
 * getVideosBySections. Each video snapshot is filtered to organization-wide videos and those of
 * the saved school, sorted by order, then after a one-second delay attached to its section and
 * turned into header and sub-item rows for StickyVideoAdapter. The shared videoFlexibleItem list
 * backs the adapter, and both listeners are detached in onDestroyView. Header clicks write
 * expansion state to PrefManager; video clicks open ViewVideoActivity.
 */
package com.alderen.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.alderen.AppController;
import com.alderen.BuildConfig;
import com.alderen.Item.ExpandableVideoHeaderItem;
import com.alderen.Item.SubItem;
import com.alderen.MainActivity;
import com.alderen.R;
import com.alderen.ViewVideoActivity;
import com.alderen.adapter.StickyVideoAdapter;
import com.alderen.helper.PrefManager;
import com.alderen.model.Video;
import com.alderen.model.VideoSection;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the click listener for the two back views and, passed as this, for the header and
 * sub-item clicks raised by the adapter's items.
 */
public class NewVideoFragment extends Fragment implements View.OnClickListener,
        ExpandableVideoHeaderItem.OnStickyHeaderClickListener,
        SubItem.OnStickyItemClickListener{

    public static final String FRAG_TAG = NewVideoFragment.class.getName();

    /**
     * Sections from the latest sections snapshot, replaced as a whole on each onDataChange and
     * handed to getVideosBySections.
     */
    private List <VideoSection> sectionList;
    private List videoSection;
    StickyVideoAdapter stickyVideoAdapter;
    /**
     * Rows shown by the adapter: one ExpandableVideoHeaderItem per section that has videos, with
     * its SubItems attached. The adapter is built over this same list object, so it is cleared and
     * refilled in place rather than reassigned.
     */
    private List<AbstractFlexibleItem> videoFlexibleItem = new ArrayList<>();
    private TextView tvToolbarTitle;
    private RecyclerView rvVideos;
    TextView tvBack;
    ImageView ivBack;
    LinearLayout llVideos;
    /**
     * Saved school id read in onCreateView; a video that carries a school_id is shown only when it
     * equals this value.
     */
    private String school_id;
    private ProgressDialog pd;
    /**
     * Kept so onDestroyView can detach sectionsListener from the same query it was added to.
     */
    private Query sectionsQuery;
    /**
     * Set only once the first sections snapshot arrives, which is why onDestroyView and
     * getVideosBySections check videosListener before detaching.
     */
    private DatabaseReference videosReference;
    private ValueEventListener sectionsListener, videosListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_new_video, container, false);

        tvToolbarTitle = view.findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.requirement_video));

        // Resets the stored video counter to zero each time this screen's view is created.
        PrefManager.getInstance(MainActivity.getInstance()).save(PrefManager.KEY_VIDEO_COUNTER,0);
        // Read before initView, because initView starts the Firebase reads whose video filter
        // compares against school_id.
        school_id = PrefManager.getInstance(MainActivity.getInstance()).getString(PrefManager.KEY_SCHOOL);
        System.out.println(("VIDEO SCHOOL ID: " + school_id));

        initView(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the live listeners so later database changes no longer rebuild rows or touch
        // views of a destroyed view. sectionsQuery is always set by this point, since getVideos
        // runs from onCreateView.
        sectionsQuery.removeEventListener(sectionsListener);
        if (videosListener != null)
            videosReference.removeEventListener(videosListener);
    }

    private void initView(View view) {

        tvBack = view.findViewById(R.id.tv_back);
        ivBack = view.findViewById(R.id.iv_back);

        tvBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        llVideos = view.findViewById(R.id.ll_no_videos);

        initStickyList(view);
        getVideos();
    }

    private void initStickyList(View rootView) {

        //Using FlexibleAdapter
        FlexibleAdapter.useTag("ExpandableSectionAdapter");
        // The adapter starts over the still-empty videoFlexibleItem list; rows appear later
        // through updateStickyList.
        stickyVideoAdapter = new StickyVideoAdapter(videoFlexibleItem,this);
        // Headers start expanded and expanding one does not collapse another; an animate limit of
        // Integer.MAX_VALUE means no update counts as too large to animate.
        stickyVideoAdapter.expandItemsAtStartUp()
                .setAutoCollapseOnExpand(false)
                .setAutoScrollOnExpand(true)
                .setAnimateToLimit(Integer.MAX_VALUE)
                .setNotifyMoveOfFilteredItems(false)
                .setAnimationOnForwardScrolling(true)
                .setAnimationOnReverseScrolling(true);
        rvVideos = rootView.findViewById(R.id.rv_videos);
        rvVideos.setLayoutManager(new SmoothScrollLinearLayoutManager(MainActivity.getInstance()));

        rvVideos.setAdapter(stickyVideoAdapter);

        rvVideos.setHasFixedSize(true);
        rvVideos.setItemAnimator(new DefaultItemAnimator());

        // Drag reordering is off, and section headers stick to the top while their items scroll
        // beneath them.
        stickyVideoAdapter.setLongPressDragEnabled(false)
                .setHandleDragEnabled(false)
                .setStickyHeaders(true);

        stickyVideoAdapter.notifyDataSetChanged();

    }

    /**
     * Non-cancelable dialog covering both reads. It is dismissed inside the delayed runnable after
     * video data has arrived, or when a read fails.
     */
    private void showProgressDialog() {

        // create a progress dialog
        pd = new ProgressDialog(getActivity());
        pd.setCancelable(false);
        pd.setMessage("Please Wait...");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();
    }

    private void hideProgressDialog() {

        pd.dismiss();
    }

    private void updateStickyList() {

        // Hands the refilled videoFlexibleItem list to the adapter, with the true flag requesting
        // animated changes.
        stickyVideoAdapter.updateDataSet(videoFlexibleItem,true);

    }

    /**
     * Reads the sections of one fixed organization id. addValueEventListener stays attached, so
     * onDataChange runs again on every change under sections. Each run replaces the files/video
     * listener.
     */
    private void getVideos() {

        // Shown once per view; it stays up until a delayed build finishes or a read is cancelled.
        showProgressDialog();

        // Server-side filter: only sections whose organization_id equals the build's
        // ORGANIZATION_ID are returned.
        sectionsQuery = AppController.getFBDatabaseReference().child("sections").
                orderByChild("organization_id").
                equalTo(BuildConfig.ORGANIZATION_ID);
        sectionsListener = sectionsQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // A new list per snapshot, so sections removed from the database disappear on the
                // next run.
                sectionList = new ArrayList<>();

                String child_key = null;
                long order = 0;
                String organization_id = null;
                String section = null;
                String created_at = null;
                String updated_at = null;

                for (DataSnapshot childDataSnapshot : dataSnapshot.getChildren()) {
                    child_key = childDataSnapshot.getKey();
                    created_at = (String) childDataSnapshot.child("created_at").getValue();
                    // Each section node needs a whole-number order; the cast and unboxing throw if
                    // it is missing or of another type.
                    order = (Long) childDataSnapshot.child("order").getValue();
                    organization_id = childDataSnapshot.child("organization_id").getValue(String.class);
                    section = childDataSnapshot.child("section").getValue(String.class);
                    updated_at = childDataSnapshot.child("updated_at").getValue(String.class);

                    System.out.println("SECTION KEY: " + child_key);
                    System.out.println("SECTION ORDER: " + order);
                    System.out.println("SECTION ORGANIZATION ID: " + organization_id);
                    System.out.println("SECTION SECTION: " + section);

                    // Sections start with no child list (last argument null); videos are attached
                    // later in the delayed runnable.
                    VideoSection videoSection = new VideoSection(child_key,created_at,order,organization_id,section,updated_at,null);
                    sectionList.add(videoSection);

                }

                // Runs on every sections change and replaces the video listener, so each video
                // pass works against the newest sections list.
                getVideosBySections(sectionList);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed or denied sections read only removes the progress dialog; the list
                // keeps whatever it showed before.
                hideProgressDialog();
            }
        });
    }

    private void getVideosBySections(List<VideoSection> sectionList) {

        // Detaching first keeps a single files/video listener alive; otherwise each sections
        // change would add another listener and trigger one more rebuild per stale listener.
        if (videosListener != null)
            videosReference.removeEventListener(videosListener);
        videosReference = AppController.getFBDatabaseReference().child("files").
                child("video");
        // The listener stays attached, so any change under files/video also reruns the filter,
        // sort and rebuild below.
        videosListener = videosReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // create an array
                final List<Video> videoList = new ArrayList<>();

                // in the scenario that there are files in the path 'files/..'
                // fetch the descriptor data
                for (DataSnapshot childDataSnapshot : dataSnapshot.getChildren()) {

                    // retrieve the fields that we want
                    String created_at = (String) childDataSnapshot.child("created_at").getValue();
                    String description = (String) childDataSnapshot.child("description").getValue();
                    String file_url = (String) childDataSnapshot.child("file_url").getValue();
                    String file_name = (String) childDataSnapshot.child("file_name").getValue();
                    String image = (String) childDataSnapshot.child("image").getValue();
                    String image_url = (String) childDataSnapshot.child("image_url").getValue();
                    System.out.println("FILENAME: " + file_name);
                    // Only the last path segment is percent-encoded, leaving the slashes before it
                    // intact. Example: .../clips/my clip.mp4 splits at the last slash and the name
                    // becomes my%20clip.mp4. With no slash, lastIndex is -1, the prefix is empty
                    // and the whole string is encoded.
                    if (!TextUtils.isEmpty(file_url)) {
                        int lastIndex = file_url.lastIndexOf("/");
                        String fileName = file_url.substring(lastIndex + 1);
                        file_url = file_url.substring(0, lastIndex + 1) + Uri.encode(fileName);
                    }
                    // In the image URL only spaces are replaced with %20; every other character is
                    // left as stored.
                    if(!TextUtils.isEmpty(image_url)){
                        image_url = image_url.replaceAll(" ","%20");
                    }
                    // As with sections, every video node needs a whole-number order, or this cast
                    // and unboxing throw.
                    long order = (Long) childDataSnapshot.child("order").getValue();
                    String organization_id = childDataSnapshot.child("organization_id").getValue(String.class);
                    String section = childDataSnapshot.child("section").getValue(String.class);
                    String title = childDataSnapshot.child("title").getValue(String.class);
                    String updated_at = childDataSnapshot.child("updated_at").getValue(String.class);
                    // This local school_id shadows the field; the field is reached below as
                    // NewVideoFragment.this.school_id.
                    String school_id = childDataSnapshot.child("school_id").getValue(String.class);

                    // A video without a school_id is kept only when its organization_id equals the
                    // build's ORGANIZATION_ID; the final constructor argument is true in this
                    // branch and false for school videos.
                    if(TextUtils.isEmpty(school_id)){
                        Video video = new Video(
                                created_at,
                                description,
                                file_url,
                                file_name,
                                image,
                                image_url,
                                order,
                                organization_id,
                                section,
                                title,
                                updated_at,
                                school_id,true);

                        if(!TextUtils.isEmpty(video.getorganization_id())){

                            if(video.getorganization_id().equals(BuildConfig.ORGANIZATION_ID)){
                                System.out.println("VIDEO ADDED EMPTY SCHOOL: " + title);
                                videoList.add(video);
                            }
                        }

                    } else {

                        // A video tied to a school is kept only for the school saved in
                        // preferences; videos of other schools are skipped.
                        if(school_id.equals(NewVideoFragment.this.school_id)){
                            Video video = new Video(
                                    created_at,
                                    description,
                                    file_url,
                                    file_name,
                                    image,
                                    image_url,
                                    order,
                                    organization_id,
                                    section,
                                    title,
                                    updated_at,
                                    school_id,false);
                            System.out.println("VIDEO ADDED: " + title);
                            videoList.add(video);
                        }

                    }

                }

                //For Ordering List
                Collections.sort(videoList, new Comparator<Video>() {
                    @Override
                    public int compare(final Video object1, final Video object2) {
                        // Ascending by order; Collections.sort is stable, so videos with equal
                        // order keep their snapshot order. Example: orders 3, 1, 2 come out as 1,
                        // 2, 3.
                        return Long.valueOf(object1.getOrder()).compareTo(object2.getOrder());

                    }
                });

                // Captures the sections list this listener was created with; the runnable reads it
                // one second later.
                final List fetchedSections = sectionList;

                // build the list after a one second delay
                new Handler().postDelayed(new Runnable() {
                    // The Handler is created on the thread that delivers Firebase callbacks, the
                    // main thread, so this runnable may update views; it runs 1 * 1000 ms after
                    // the snapshot.
                    @Override
                    public void run() {
                        // The screen may have been left during the delay.
                        if (!isAdded())
                            return;

                        // Sections left without videos are dropped below; with none left the
                        // empty view comes back.
                        if(fetchedSections.size()>0){

                            llVideos.setVisibility(View.GONE);
                            rvVideos.setVisibility(View.VISIBLE);

                            // A copy, so sections dropped now come back with a later snapshot.
                            List<VideoSection> sectionList = new ArrayList<>(fetchedSections);
                            //Set videoList to sectionList
                            for ( int i = 0; i < sectionList.size(); i++){
                                // Collects, in sorted video order, the videos whose section equals
                                // this section's key.
                                List childObjectList = new ArrayList();
                                VideoSection videoSection = sectionList.get(i);
                                for(int j = 0; j < videoList.size(); j++){
                                    Video video = videoList.get(j);
                                    // The match is on the section node's key, not its title. Each
                                    // video needs a non-null section field for this call; a video
                                    // whose section matches no key appears under no header.
                                    if(video.getSection().equals(videoSection.getChildKey())){
                                        childObjectList.add(video);
                                    }
                                }
                                if(childObjectList.size()>0){
                                    System.out.println("VIDEO LIST SET");
                                    System.out.println("VIDEO SECTION SET: " + videoSection.getSection());
                                    System.out.println("VIDEO SECTION KEY: " + videoSection.getChildKey());
                                    videoSection.setChildObjectList(childObjectList);
                                    System.out.println("IS CHILDOBJECT EMPTY: " + videoSection.getChildObjectList().isEmpty());
                                } else {
                                    // null marks the section for removal in the pass below, and
                                    // also clears videos that an earlier run left on this shared
                                    // VideoSection object.
                                    videoSection.setChildObjectList(null);
                                }
                            }

                            // drop sections without videos
                            for (Iterator<VideoSection> iter = sectionList.listIterator(); iter.hasNext(); ) {
                                // Removing through the iterator avoids the
                                // ConcurrentModificationException that a removal inside a for-each
                                // loop would raise.
                                VideoSection section = iter.next();
                                if (section.getChildObjectList() == null) {
                                    iter.remove();
                                }
                            }
                            if (sectionList.isEmpty()) {
                                llVideos.setVisibility(View.VISIBLE);
                                rvVideos.setVisibility(View.GONE);
                            }

                            //For Ordering List
                            Collections.sort(sectionList, new Comparator<VideoSection>() {
                                @Override
                                public int compare(final VideoSection object1, final VideoSection object2) {
                                    // Sections are shown by ascending order value, e.g. orders 20,
                                    // 5, 10 give 5, 10, 20.
                                    return Long.valueOf(object1.getOrder()).compareTo(object2.getOrder());

                                }
                            });

                            // Cleared in place because the adapter holds this same list object.
                            videoFlexibleItem.clear();
                            for (int i = 0; i < sectionList.size(); i++){

                                // The section's child key is passed as the header id, and its
                                // starting expanded flag is read from the boolean preference whose
                                // key is the section title.
                                ExpandableVideoHeaderItem header = new ExpandableVideoHeaderItem(sectionList.get(i).getChildKey(),NewVideoFragment.this, PrefManager.getInstance(MainActivity.getInstance()).getBoolean(sectionList.get(i).getSection()));
                                header.setTitle(sectionList.get(i).getSection());
                                header.setChildKey(sectionList.get(i).getChildKey());
                                header.setCreated_at(sectionList.get(i).getCreated_at());
                                header.setSection(sectionList.get(i).getSection());
                                header.setOrder(sectionList.get(i).getOrder());
                                header.setOrganization_id(sectionList.get(i).getOrganization_id());
                                header.setUpdated_at(sectionList.get(i).getUpdated_at());

                                // Never null here, since sections with a null child list were
                                // removed above.
                                List childObjectList = sectionList.get(i).getChildObjectList();

                                for(int j = 0; j < childObjectList.size(); j++){
                                    // Sub-item ids are the header id plus -SB and the index within
                                    // the section, e.g. -SB0, -SB1, so they differ from one
                                    // another under a header.
                                    SubItem subItem = new SubItem(header.getId() + "-SB" + j, NewVideoFragment.this);
                                    subItem.setVideo((Video) childObjectList.get(j));
                                    subItem.setHeader(header);
                                    header.addSubItem(subItem);
                                }
                                videoFlexibleItem.add(header);
                            }

                            // Pushes the rebuilt rows to the adapter; when every section was
                            // dropped this sets an empty list behind the visible empty view.
                            updateStickyList();

                        } else {

                            // No sections came back for the organization, so only the empty view
                            // is shown and the existing rows are left untouched.
                            llVideos.setVisibility(View.VISIBLE);
                            rvVideos.setVisibility(View.GONE);
                        }

                        // Runs after either branch, so the spinner goes away once the first build
                        // completes.
                        hideProgressDialog();


                    }
                }, 1 * 1000);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed video read removes the spinner; rows and visibility stay as the last
                // build left them.
                hideProgressDialog();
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

    @Override
    public void onStickyItemClick(int position, Video video, String section) {

        // Flags that the app is on a sub-screen before ViewVideoActivity opens.
        PrefManager.getInstance(MainActivity.getInstance()).save("IS_ON_APP_SUB_SCREEN",true);

        Intent intent = new Intent(MainActivity.getInstance(),ViewVideoActivity.class);
        // Passes the file URL whose last segment was percent-encoded when the snapshot was read.
        intent.putExtra("com.alderen.MEDIA_VIDEO",video.getFileUrl());
        MainActivity.getInstance().startActivity(intent);
    }

    @Override
    public void onStickyHeaderClick(String section, boolean isExpanded) {
        // Stores !isExpanded under the given section string; rebuilt headers take their starting
        // state from a preference keyed by the section title.
        PrefManager.getInstance(MainActivity.getInstance()).save(section,!isExpanded);
    }
}
