/*
 * Shows past shop orders as a list of invoices rebuilt from the Firebase database. getList takes
 * the locally stored invoice keys, reads each invoice, and for every item in it reads that item's
 * record. pendingReads counts the answers still out, and readDone builds the list once the count
 * drops to zero. Invoice headers collect in tempList and item rows in itemList, which are joined
 * later by invoice number. Picking an invoice hands its items, date and fee to the receipt screen
 * through switchTo.
 */
package com.alderen.proshop;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.alderen.AppController;
import com.alderen.R;
import com.alderen.adapter.ProShopHistoryAdapter;
import com.alderen.model.ProShopItems;
import com.alderen.model.ProShopOrder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ProShopHistoryFragment extends Fragment implements View.OnClickListener, ProShopHistoryAdapter.OnSelectList {
    private TextView tvBack;
    private ImageView ivBack;
    private RecyclerView recyclerView;
    /**
     * One row per fetched invoice item, tagged with its invoice number; shared by all invoice
     * callbacks.
     */
    private List<ProShopItem> itemList;
    /**
     * One header per invoice that exists, in the order the invoice answers arrived.
     */
    private List<ProShopItem> tempList;
    private ProShopHistoryAdapter adapter;
    private List<String> invoiceKey;
    private ProgressDialog pd;
    private String invoiceTableKey, invoiceNumber;
    private Bundle receiptBundle;
    private boolean isDateNotExists = true;
    /**
     * Fee of the invoice parsed last; each invoice copies it into its own header straight away, so
     * the next invoice overwriting it does no harm.
     */
    private Double conFee;
    private View v;
    /** Invoice and item reads not answered yet; the list is built when the last one is back. */
    private int pendingReads;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_pro_shop_history, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        // The toolbar stays hidden while this screen is up; the back handler shows it again.
        ProShopActivity.getInstance().hideToolbar();
        tvBack = v.findViewById(R.id.tv_back);
        ivBack = v.findViewById(R.id.iv_back);

        tvBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        recyclerView = v.findViewById(R.id.rv_receipt_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(ProShopActivity.getInstance()));
        getList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.tv_back:
                // Back restores the toolbar and returns to the item list.
                ProShopActivity.getInstance().showToolbar();
                ProShopActivity.getInstance()._proShopManager.switchTo(ProShopItemsFragment.class, null, 0, 0);
                break;
        }
    }

    private void getList() {
        receiptBundle = new Bundle();
        itemList = new ArrayList<>();
        tempList = new ArrayList<>();
        invoiceKey = new ArrayList<>();

        // Keys come from the local database, one per invoice.
        invoiceKey = AppController.getInstance().getDbAccess().getInvoiceNumber();
        // With no keys no dialog is shown and setList never runs, so the list stays without an
        // adapter.
        if (invoiceKey.size() > 0){
            showProgressDialog();
            // Starts at one read per invoice; item reads are added as they are found.
            pendingReads = invoiceKey.size();
        for (String inv : invoiceKey) {
            isDateNotExists = true;
            // Each key must hold a '/': the part before it is the invoice table key and the part
            // after it the invoice number, and a key without one throws here.
            String[] separated = inv.split("/");
            invoiceTableKey = separated[0];
            invoiceNumber = separated[1];

            // A fresh header per invoice, captured by this invoice's callback.
            final ProShopItem tempItem = new ProShopItem();
            AppController.getFBDatabaseReference().child("shop").child("invoices").child(invoiceTableKey).child(invoiceNumber).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot dataSnapshot) {
                    // A missing invoice adds nothing but is still counted down below.
                    if (dataSnapshot.getValue() != null){
                    final String invoiceNumber = dataSnapshot.getKey();
                    // The fee must be present, since toString on a missing value fails.
                    final String convenienceFee = dataSnapshot.child("convenienceFee").getValue().toString();
                    // Each invoice's own date, read by its nested item callbacks.
                    final String date = (String) dataSnapshot.child("date").getValue();
                    conFee = Double.parseDouble(convenienceFee); // Convenience Fee
                    tempItem.setCreatedAt(dateParser(date));
                    tempItem.setInvoiceNumber(invoiceNumber);
                    tempItem.setConFee(conFee);
                    tempList.add(tempItem);

                    for (final DataSnapshot itemEntry : dataSnapshot.child("items").getChildren()) {
                        final String itemId = itemEntry.getKey();
                        // The item count is the number of entries under this item's orders in this
                        // invoice; three order entries give a count of 3.
                        final long itemCount = dataSnapshot.child("items").child(itemId).child("orders").getChildrenCount();
                        DatabaseReference itemRef = AppController.getFBDatabaseReference().child("shop").child("items").child(itemId);
                        // Raised before the listener is registered and before this invoice's own
                        // readDone, so the count cannot reach zero while item reads are still out.
                        // Example: two invoices start it at 2; if the first has three items it
                        // rises to 5, that invoice's readDone brings it to 4, and the four
                        // remaining answers bring it to 0.
                        pendingReads++;
                        itemRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot itemSnapshot) {
                                // The row repeats the invoice number and date so setList and
                                // onSelectList can match it to its invoice.
                                ProShopItem current = new ProShopItem();
                                current.setCreatedAt(dateParser(date));
                                current.setInvoiceNumber(invoiceNumber);
                                current.setTitle((String) itemSnapshot.child("title").getValue());
                                current.setDescription((String) itemSnapshot.child("description").getValue());
                                current.setPrice(itemSnapshot.child("price").getValue().toString());
                                current.setItemCount(itemCount);
                                itemList.add(current);
                                readDone();
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // A failed item read still counts down, leaving that item out of
                                // the list.
                                readDone();
                            }
                        });
                    }
                }
                // Counts down this invoice's own read after all of its item reads have been
                // registered.
                readDone();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    readDone();
                }
            });
        }
    }
    }

    /**
     * Called once per answered or failed read; only the call that brings the count to zero builds
     * the list.
     */
    private void readDone() {
        // The screen may have been left before the last answer came.
        if (--pendingReads == 0 && isAdded()) {
            hideProgressDialog();
            setList();
        }
    }

    private void setList() {
        // Reverses the arrival order of the invoice answers before the rows are built.
        Collections.reverse(tempList);
        List<ProShopItems> tempList2 = new ArrayList<>();

        // Each header ends up with the title of the last matching item in itemList.
        for (int i = 0; i < tempList.size(); i++) {
            for (int j = 0; j < itemList.size(); j++) {
                if (tempList.get(i).getInvoiceNumber().equals(itemList.get(j).getInvoiceNumber())) {
                    tempList.get(i).setTitle(itemList.get(j).getTitle());
                }
            }
        }

        // One list entry per invoice: its date, its invoice number stored as the item id, its fee
        // and the titles of its items.
        for (int i = 0; i < tempList.size(); i++) {
            List<ProShopOrder> nList = new ArrayList<>();
            ProShopItems proShopOrder = new ProShopItems();
            proShopOrder.setDate(tempList.get(i).getCreatedAt());
            proShopOrder.setItemId(tempList.get(i).getInvoiceNumber());
            proShopOrder.setConFee(tempList.get(i).getConFee());

            for (int j = 0; j < itemList.size(); j++) {
                ProShopOrder singleItem = new ProShopOrder();
                // An invoice with no fetched items never reaches setList on its entry, so that
                // entry gets no title list here.
                if (tempList.get(i).getInvoiceNumber().equals(itemList.get(j).getInvoiceNumber())) {
                    singleItem.setTitle(itemList.get(j).getTitle());
                    nList.add(singleItem);
                    proShopOrder.setList(nList);
                }
            }
            tempList2.add(proShopOrder);
        }

        // This fragment receives taps on an entry through onSelectList.
        adapter = new ProShopHistoryAdapter(tempList2, this);
        recyclerView.setAdapter(adapter);
    }

    private void showProgressDialog() {
        pd = new ProgressDialog(getActivity());
        pd.setCancelable(false);
        pd.setMessage("Please Wait...");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();
    }

    private void hideProgressDialog() {
        pd.dismiss();
    }

    /**
     * Turns the stored "yyyy-MM-dd HH:mm:ss" text into abbreviated month, day and year, then " AT
     * " and a 12-hour time with AM/PM; text that does not parse gives an empty string.
     */
    private String dateParser(String date) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy");
        SimpleDateFormat df1 = new SimpleDateFormat("hh:mm:ss a");

        String strDate;
        try {
            Date parsedDate = inputFormat.parse(date);
            strDate = df.format(parsedDate);
            strDate = strDate + " AT " + df1.format(parsedDate);

        } catch (ParseException e) {
            e.printStackTrace();
            strDate = "";
        }

        return strDate;
    }

    /**
     * Copies price, title, description and count of every item whose invoice number equals the
     * chosen entry's item id, which setList filled with the invoice number.
     */
    @Override
    public void onSelectList(ProShopItems invoice) {
        List<ProShopItem> pass = new ArrayList<>();
        Log.d("abcdef", invoice.getItemId());
        for (ProShopItem proShopItem : itemList) {
            if (invoice.getItemId().equals(proShopItem.getInvoiceNumber())) {
                ProShopItem receiptItem = new ProShopItem();
                receiptItem.setPrice(proShopItem.getPrice());
                receiptItem.setTitle(proShopItem.getTitle());
                receiptItem.setDescription(proShopItem.getDescription());
                receiptItem.setItemCount(proShopItem.getItemCount());
                pass.add(receiptItem);
            }
        }
        // These are the keys the receipt screen reads back in initViews; the same Bundle is
        // reused, so each selection overwrites the previous values.
        receiptBundle.putString("inv_number", invoice.getItemId());
        // pass is an ArrayList, so the cast holds; the Bundle stores its items as Parcelables.
        receiptBundle.putParcelableArrayList("item_list", (ArrayList<? extends Parcelable>) pass);
        receiptBundle.putString("date", invoice.getDate());
        receiptBundle.putDouble("con_fee", invoice.getConFee());
        // Makes the receipt's Done button come back here instead of closing the activity.
        receiptBundle.putBoolean("from_history", true);
        ProShopActivity.getInstance()._proShopManager.switchTo(ProShopReceiptDetailFragment.class, receiptBundle, 0, 0);
    }
}
