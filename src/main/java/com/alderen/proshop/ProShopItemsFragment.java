/*
 * Lists the shop items of the school saved in preferences and keeps the list live while the view
 * exists. getProShopItems attaches a Firebase value listener to the items filtered by school id,
 * rebuilds proShopItemList from every answer, and hands it to a new adapter. onDestroyView
 * detaches that listener. Each item's quantity comes from the local database, and the activity's
 * quantity callbacks later overwrite it for the matching item id and refresh the adapter.
 */
package com.alderen.proshop;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.alderen.AppController;
import com.alderen.R;
import com.alderen.db.DBAccess;
import com.alderen.helper.PrefManager;

import java.util.ArrayList;
import java.util.List;

public class ProShopItemsFragment extends Fragment {

    private RecyclerView rvProshopItems;
    private ProShopItemAdapter adapter;
    private List<ProShopItem> proShopItemList;
    private Query itemQuery;
    /**
     * Kept so onDestroyView can detach this same listener from the same query.
     */
    private ValueEventListener itemListener;
    ProgressDialog pd;

    /**
     * Built when the fragment is constructed, so the activity instance must already exist then.
     */
    private PrefManager preferences = PrefManager.getInstance(ProShopActivity.getInstance());

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_proshop_items, container, false);


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Both callbacks copy the new quantity onto the item with the same id and redraw the list;
        // they rely on the adapter that a first data answer creates.
        ProShopActivity.getInstance().onSetAddQty(new ProShopActivity.OnUpdateQty() {
            @Override
            public void onAddQty(ProShopItem item) {
                for (int j =0; j< proShopItemList.size();j++){
                    if (proShopItemList.get(j).getItem_id().equals(item.getItem_id())){
                        proShopItemList.get(j).setQuantity(item.getQuantity());
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onDecrementQty(ProShopItem item) {
                for (int j =0; j< proShopItemList.size();j++){
                    if (proShopItemList.get(j).getItem_id().equals(item.getItem_id())){
                        proShopItemList.get(j).setQuantity(item.getQuantity());
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        getProShopItems();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // itemQuery and itemListener are set in onViewCreated through getProShopItems.
        itemQuery.removeEventListener(itemListener);
    }

    private void initView(View view){
        proShopItemList = new ArrayList<>();
        rvProshopItems = view.findViewById(R.id.rv_proshop_items);
    }

    /**
     * Called on each data answer with the same list object, so the adapter shares proShopItemList
     * and sees later clears.
     */
    private void setList(List<ProShopItem> proShopItems) {
        pd.dismiss();

        // A new adapter replaces the previous one on every answer.
        adapter = new ProShopItemAdapter(ProShopActivity.getInstance(), proShopItems);
        rvProshopItems.setLayoutManager(new LinearLayoutManager(ProShopActivity.getInstance()));
        rvProshopItems.setAdapter(adapter);
    }

    private void showProgressDialog() {
        pd = new ProgressDialog(getActivity());
        pd.setCancelable(false);
        pd.setMessage("Loading items...");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();
    }

    private void getProShopItems(){
        showProgressDialog();
        // The school id from preferences both filters the query and keys the local quantity
        // lookup.
        String schoolId =  PrefManager.getInstance(ProShopActivity.getInstance()).getString(PrefManager.KEY_SCHOOL);
        itemQuery = AppController.getFBDatabaseReference().child("shop").child("items").orderByChild("school_id").equalTo(schoolId);
        // This is a persistent listener while the view lives, so every remote change rebuilds the
        // whole list and creates a new adapter.
        itemListener = itemQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing first keeps each answer from appending to the rows of the previous one.
                if (proShopItemList!=null)
                    proShopItemList.clear();
                if (dataSnapshot.hasChildren()) {
                    for (DataSnapshot currentShopItem : dataSnapshot.getChildren()) {

                        final ProShopItem proShopItem = new ProShopItem();
                        proShopItem.setItem_id(currentShopItem.getKey());
                        DBAccess dbAccess = AppController.getInstance().getDbAccess();
                        // The quantity is the number of local records for this device's Firebase
                        // instance token, this item and this school, stored as text; no records
                        // give "0".
                        proShopItem.setQuantity(String.valueOf(dbAccess.getProShopItemWithStudents(FirebaseInstanceId.getInstance().getToken(),
                                currentShopItem.getKey(),preferences.getString(PrefManager.KEY_SCHOOL)).size()));

                        if (currentShopItem.hasChild("created_at"))
                            proShopItem.setCreatedAt(currentShopItem.child("created_at").getValue().toString());

                        if (currentShopItem.hasChild("deleted_at"))
                            proShopItem.setDeletedAt(currentShopItem.child("deleted_at").getValue().toString());

                        if (currentShopItem.hasChild("description"))
                            proShopItem.setDescription(currentShopItem.child("description").getValue().toString());

                        if (currentShopItem.hasChild("image_name"))
                            proShopItem.setImageName(currentShopItem.child("image_name").getValue().toString());

                        if (currentShopItem.hasChild("image_url")) {
                            String itemImage = currentShopItem.child("image_url").getValue().toString();
                             // Spaces are replaced with %20; other characters are left as they
                             // are.
                             itemImage = itemImage.replace(" ","%20");
                             System.out.println("ITEM IMAGE: "+itemImage);
                            proShopItem.setImageUrl(itemImage);
                        }

                        if (currentShopItem.hasChild("organization_id"))
                            proShopItem.setOrganizationId(currentShopItem.child("organization_id").getValue().toString());

                        if (currentShopItem.hasChild("price"))
                            proShopItem.setPrice(currentShopItem.child("price").getValue().toString());

                        if (currentShopItem.hasChild("school_id"))
                            proShopItem.setSchoolId(currentShopItem.child("school_id").getValue().toString());

                        if (currentShopItem.hasChild("title"))
                            proShopItem.setTitle(currentShopItem.child("title").getValue().toString());

                        if (currentShopItem.hasChild("updated_at"))
                            proShopItem.setUpdatedAt(currentShopItem.child("updated_at").getValue().toString());


                        // Items marked deleted are still parsed but left out of the list.
                        if (!currentShopItem.hasChild("deleted_at"))
                            proShopItemList.add(proShopItem);
                    }
                    System.out.println("PROSHOP ITEMS: " + proShopItemList.size());
                    setList(proShopItemList);
                }else {
                    // A school with no items only closes the dialog.
                    if (pd!=null && pd.isShowing())
                        pd.dismiss();
                    // The cleared list is shown empty, not with the rows of before.
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read closes the dialog and leaves the list as it was.
                if (pd!=null && pd.isShowing())
                    pd.dismiss();
            }
        });
    }
}
