/*
 * Shows the handbook files stored for the user's school as a list and opens a tapped one in
 * PDFActivity. onCreateView reads the school id from PrefManager and calls initView. initView sets
 * up the toolbar, the back controls and a vertical RecyclerView, then calls getHandbook.
 * getHandbook attaches a persistent listener to the files/handbook entries whose school_id equals
 * that id, and each delivery rebuilds, sorts and re-adapts the list. The query and the listener
 * are kept in fields so onDestroyView can detach them, which relies on onCreateView having run
 * first.
 */
package com.alderen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.alderen.BuildConfig;
import com.alderen.EventSignupActivity;
import com.alderen.MainActivity;
import com.alderen.PDFActivity;
import com.alderen.R;
import com.alderen.adapter.HandbookAdapter;
import com.alderen.helper.PrefManager;
import com.alderen.model.Handbook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

public class SchoolMaterialsFragment extends Fragment implements View.OnClickListener {

    public static final String FRAG_TAG = "com.alderen.fragment.SchoolMaterialsFragment";

    TextView tvBack;

    ImageView ivBack;

    private TextView tvToolbarTitle;

    private ImageView ivHome;

    /**
     * School id read from preferences in onCreateView and used as the equalTo value of the
     * handbook query, so it must be set before getHandbook runs.
     */
    private String SCHOOL_ID;


    LinearLayout llHandbook;

    private RecyclerView rvHandbook;

    HandbookAdapter handbookAdapter;

    /**
     * Assigned by getHandbook and read by onDestroyView, which removes the same listener instance
     * that addValueEventListener returned.
     */
    private Query handbookQuery;
    private ValueEventListener handbookListener;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_school_materials, container, false);

        // Stores 0 under KEY_RESOURCES_COUNTER every time this view is created.
        PrefManager.getInstance(MainActivity.getInstance()).save(PrefManager.KEY_RESOURCES_COUNTER, 0);
        SCHOOL_ID = PrefManager.getInstance(EventSignupActivity.getInstance()).getString(PrefManager.KEY_SCHOOL);

        initView(rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops further deliveries once the view is gone; otherwise the listener would keep
        // updating llHandbook and rvHandbook after the view was destroyed.
        handbookQuery.removeEventListener(handbookListener);
    }

    private void initView(View rootView) {

        tvToolbarTitle = rootView.findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.sr_school_materials));

        tvBack = rootView.findViewById(R.id.tv_back);
        ivBack = rootView.findViewById(R.id.iv_back);

        tvBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        // Empty-state container, shown instead of rvHandbook when the school has no handbooks.
        llHandbook = rootView.findViewById(R.id.ll_no_resources);

        rvHandbook = rootView.findViewById(R.id.rv_handbook);
        final LinearLayoutManager llm = new LinearLayoutManager(MainActivity.getInstance());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        rvHandbook.setLayoutManager(llm);

        // Runs last so that every view the listener updates is already bound.
        getHandbook();
    }

    private void getHandbook() {

        Log.d("org_id", BuildConfig.ORGANIZATION_ID);

        // Called with the current matches and again after each change under the query, so the list
        // and adapter are rebuilt from scratch every time.
        ValueEventListener valHandbooks = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                List<Handbook> handbooks = new ArrayList<>();

                for (DataSnapshot handbook : dataSnapshot.getChildren()) {

                    String handbook_createdAt = (String) handbook.child("created_at").getValue();
                    String handbook_fileUrl = handbook.child("file_url").getValue(String.class);
                    String handbook_fileName = handbook.child("file_name").getValue(String.class);
                    String handbook_orgId = handbook.child("organization_id").getValue(String.class);
                    String handbook_title = handbook.child("title").getValue(String.class);
                    String handbook_updatedAt = handbook.child("updated_at").getValue(String.class);

                    handbooks.add(new Handbook(
                            handbook_createdAt,
                            handbook_fileUrl,
                            handbook_fileName,
                            handbook_orgId,
                            handbook_title,
                            handbook_updatedAt));
                }

                if (handbooks == null) {
                    handbooks = new ArrayList<>();
                }

                // The empty state is the default and is swapped for the list only when at least
                // one handbook came back; zero children leaves the empty container showing.
                llHandbook.setVisibility(LinearLayout.VISIBLE);
                rvHandbook.setVisibility(View.GONE);

                if (handbooks.size() > 0) {

                    llHandbook.setVisibility(LinearLayout.GONE);
                    rvHandbook.setVisibility(View.VISIBLE);

                    // Newest updates first
                    Collections.sort(handbooks, new Comparator<Handbook>() {
                        @Override
                        public int compare(Handbook text1, Handbook text2) {
                            // Descending string comparison of updated_at; it orders by time only
                            // if the values sort lexically, and a handbook with no updated_at
                            // sorts last.
                            String updated1 = text1.getUpdatedAt() == null ? "" : text1.getUpdatedAt();
                            String updated2 = text2.getUpdatedAt() == null ? "" : text2.getUpdatedAt();
                            return updated2.compareTo(updated1);
                        }
                    });

                    // A new adapter is built on every delivery over the sorted list, so the
                    // positions in click callbacks follow the sorted order.
                    handbookAdapter = new HandbookAdapter(getActivity(), handbooks);

                    handbookAdapter.SetOnItemClickListener(new HandbookAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position, Handbook data) {

                            // Stores IS_ON_APP_SUB_SCREEN as true before PDFActivity starts.
                            PrefManager.getInstance(MainActivity.getInstance()).save("IS_ON_APP_SUB_SCREEN", true);

                            Intent pdfIntent = new Intent(MainActivity.getInstance(), PDFActivity.class);

                            // The file URL, title and file name of the tapped handbook are passed
                            // as extras to PDFActivity.
                            pdfIntent.putExtra(PDFActivity.KEY_DOCUMENT_URL, data.getFileUrl());
                            pdfIntent.putExtra(PDFActivity.KEY_DOCUMENT_TITLE, data.getTitle());
                            pdfIntent.putExtra(PDFActivity.KEY_DOCUMENT_NAME, data.getFileName());

                            MainActivity.getInstance().startActivity(pdfIntent);
                        }
                    });

                    // The adapter is wrapped twice, first in the alpha wrapper and then in the
                    // scale wrapper, so rows fade and scale in together; rvHandbook holds only the
                    // outer wrapper.
                    AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(handbookAdapter);
                    ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(animationAdapter);
                    rvHandbook.setAdapter(scaleAdapter);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read only prints the error, and the views keep whatever state they last
                // had.
                System.out.println("Failed to read value." + databaseError.toException());
            }
        };

        // Filters the children of files/handbook to those whose school_id equals SCHOOL_ID; the
        // returned listener is kept so it can be removed later.
        handbookQuery = AppController.getFBDatabaseReference().child("files").child("handbook")
                .orderByChild("school_id").equalTo(SCHOOL_ID);
        handbookListener = handbookQuery.addValueEventListener(valHandbooks);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.iv_back:
            case R.id.tv_back:
                // Both back controls return to StudentResourcesFragment.
                MainActivity.getInstance()._fragmentManager.switchTo(StudentResourcesFragment.class, null, 0, 0);
                break;

        }
    }
}
