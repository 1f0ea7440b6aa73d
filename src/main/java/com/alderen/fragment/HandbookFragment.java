/*
 * Lists the handbook files for the stored school, read live from files/handbook in the Firebase
 * Realtime Database with newest first, and opens a tapped file in PDFActivity. onCreateView resets
 * the resources counter and reads the school id, and initView then wires the toolbar, the list and
 * three shortcut rows before starting one value listener. Each data change rebuilds the list,
 * sorts it and installs a new wrapped adapter, or leaves the placeholder showing when nothing
 * matches. onDestroyView removes that listener from the same query.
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
import com.alderen.SchoolSettingsActivity;
import com.alderen.adapter.HandbookAdapter;
import com.alderen.helper.PrefManager;
import com.alderen.model.Handbook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

/**
 * Handbook Fragment
 */

public class HandbookFragment extends Fragment implements View.OnClickListener
{
    public static final String FRAG_TAG = HandbookFragment.class.getName();

    private ImageView ivHome;

    ImageView ivBack;
    TextView tvBack;
    private TextView tvToolbarTitle;
    LinearLayout llHandbook,llChangeSchool,llInviteFriend,llProshop;

    HandbookAdapter handbookAdapter;

    private RecyclerView rvHandbook;
    private String school_id;
    private Query handbookQuery;
    private ValueEventListener handbookListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hanbook, container, false);
        // Sets the stored resources counter back to 0 whenever this screen opens.
        PrefManager.getInstance(MainActivity.getInstance()).save(PrefManager.KEY_RESOURCES_COUNTER,0);
        // Read before initView, since getHandbook builds its query from school_id.
        school_id = PrefManager.getInstance(MainActivity.getInstance()).getString(PrefManager.KEY_SCHOOL);

        initView(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches from handbookQuery, the object the listener was added to in getHandbook.
        handbookQuery.removeEventListener(handbookListener);
    }

    private void initView(View v)
    {
        tvToolbarTitle = v.findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.school_handbook));

        tvBack = v.findViewById(R.id.tv_back);
        ivBack = v.findViewById(R.id.iv_back);

        tvBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        llHandbook = v.findViewById(R.id.ll_no_resources);

        rvHandbook = v.findViewById(R.id.rv_handbook);
        LinearLayoutManager llManager = new LinearLayoutManager(MainActivity.getInstance());
        llManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvHandbook.setLayoutManager(llManager);

        llChangeSchool = v.findViewById(R.id.ll_handbook_change_school);
        llInviteFriend = v.findViewById(R.id.ll_handbook_invite_friend);
        llProshop = v.findViewById(R.id.ll_handbook_proshop);

        llChangeSchool.setOnClickListener(this);
        llInviteFriend.setOnClickListener(this);
        llProshop.setOnClickListener(this);

        getHandbook();

    }

    private void getHandbook()
    {


        // Only handbook children whose school_id equals the stored id are returned.
        handbookQuery = AppController.getFBDatabaseReference().child("files").child("handbook").orderByChild("school_id").equalTo(school_id);
        handbookListener = handbookQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // A new list is built on every change, so removed files disappear rather than
                // piling up.
                List<Handbook> handbookList = new ArrayList<>();

                for(DataSnapshot ds : dataSnapshot.getChildren()){

                    String created_at = (String) ds.child("created_at").getValue();
                    String file_url = ds.child("file_url").getValue(String.class);
                    String file_name = ds.child("file_name").getValue(String.class);
                    String organization_id = ds.child("organization_id").getValue(String.class);
                    String title = ds.child("title").getValue(String.class);
                    String updated_at = ds.child("updated_at").getValue(String.class);

                    Handbook handbookObj = new Handbook(created_at,file_url,file_name,organization_id,title,updated_at);
                    handbookList.add(handbookObj);

                }

                if (handbookList == null)
                    handbookList = new ArrayList<>();

                // The placeholder is the default and is swapped for the list only when at least
                // one file matched.
                llHandbook.setVisibility(View.VISIBLE);
                rvHandbook.setVisibility(View.GONE);

                if (handbookList.size() > 0)
                {
                    llHandbook.setVisibility(View.GONE);
                    rvHandbook.setVisibility(View.VISIBLE);

                    // Newest first, by comparing the updatedAt strings as text. This matches time
                    // order only when every value uses the same fixed-width format. A null
                    // updatedAt sorts last.
                    Collections.sort(handbookList, new Comparator<Handbook>() {
                        @Override
                        public int compare(Handbook a1, Handbook a2) {
                            String updated1 = a1.getUpdatedAt() == null ? "" : a1.getUpdatedAt();
                            String updated2 = a2.getUpdatedAt() == null ? "" : a2.getUpdatedAt();
                            return updated2.compareTo(updated1);
                        }
                    });

                    // The adapter is built with the hosting activity as its context and gets the
                    // list after sorting.
                    handbookAdapter = new HandbookAdapter(HandbookFragment.this.getActivity(),handbookList);

                    handbookAdapter.SetOnItemClickListener(new HandbookAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position, Handbook item) {
                            // Records in preferences that a sub-screen is being opened, before the
                            // PDF viewer starts.
                            PrefManager.getInstance(MainActivity.getInstance()).save("IS_ON_APP_SUB_SCREEN",true);
                            Intent i = new Intent(MainActivity.getInstance(), PDFActivity.class);
                            // The viewer receives the file URL, title and file name of the tapped
                            // row.
                            i.putExtra(PDFActivity.KEY_DOCUMENT_URL, item.getFileUrl());
                            i.putExtra(PDFActivity.KEY_DOCUMENT_TITLE, item.getTitle());
                            i.putExtra(PDFActivity.KEY_DOCUMENT_NAME,item.getFileName());
                            MainActivity.getInstance().startActivity(i);
                        }
                    });

                    // The recycler holds scale wrapping alpha wrapping handbookAdapter, and this
                    // chain replaces any previous adapter on each change.
                    AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(handbookAdapter);
                    ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
                    rvHandbook.setAdapter(scaleAdapter);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read is only logged; the list and placeholder keep whatever state they
                // last had.
                System.out.println("Failed to read value."+ databaseError.toException());
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // The back controls, invite and pro shop rows swap fragments inside MainActivity; change
        // school opens an activity.
        switch (v.getId())
        {
            case R.id.iv_back:
                MainActivity.getInstance()._fragmentManager.switchTo(MainMenuFragment.class, null,0,0);
                break;
            case R.id.tv_back:
                MainActivity.getInstance()._fragmentManager.switchTo(MainMenuFragment.class, null,0,0);
                break;
            case R.id.ll_handbook_change_school:
                // Marks the sub-screen flag in preferences before opening school settings.
                PrefManager.getInstance(MainActivity.getInstance()).save("IS_ON_APP_SUB_SCREEN",true);
                Intent intent = new Intent(MainActivity.getInstance(), SchoolSettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_handbook_invite_friend:
                MainActivity.getInstance()._fragmentManager.switchTo(InviteFragment.class, null,0,0);
                break;
            case R.id.ll_handbook_proshop:
                MainActivity.getInstance()._fragmentManager.switchTo(ProShopFragment.class, null,0,0);
                break;
            default:
                break;
        }
    }
}
