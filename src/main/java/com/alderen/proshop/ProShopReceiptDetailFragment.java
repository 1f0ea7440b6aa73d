/*
 * Shows a receipt for one invoice from values passed as fragment arguments: the item list, invoice
 * number, preformatted date, convenience fee and whether it was opened from the history. initViews
 * reads these, totals the items plus the fee, fills the text views and list, and wires Done either
 * back to the history screen or to closing the activity.
 */
package com.alderen.proshop;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alderen.R;
import com.alderen.adapter.ProShopReceiptDetailAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProShopReceiptDetailFragment extends Fragment {
    private TextView tvReceiptOrg, tvInvoice, tvDone, tvDate, tvConFee, tvTotal;
    private RecyclerView recyclerView;
    private ProShopReceiptDetailAdapter adapter;
    private List<ProShopItem> itemList = new ArrayList<>();
    private String invoiceNumber, date;
    /**
     * totalPrice is summed in initViews starting from zero; conFee is the fee read from the
     * arguments.
     */
    private double totalPrice, conFee;
    private View v;
    private boolean fromHistory = false;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_pro_shop_receipt, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        // The arguments must be set; a missing Bundle fails on the first read.
        Bundle bundle = getArguments();
        itemList = bundle.getParcelableArrayList("item_list");
        invoiceNumber = bundle.getString("inv_number");
        date = bundle.getString("date");
        // A missing fee reads as 0.0 and adds nothing to the total.
        conFee = bundle.getDouble("con_fee");
        Log.d("abcdef", "CON FEE = "+String.valueOf(conFee));
        fromHistory = bundle.getBoolean("from_history",false);

        // The total is each price times its count, plus the fee once. Example: prices 2.50 and
        // 1.00 with counts 2 and 1 and a fee of 0.30 give 5.00 + 1.00 + 0.30 = 6.30, shown as
        // $6.30.
        for (ProShopItem proShopItem : itemList) {
            String price = proShopItem.getPrice();
            // Every price must be numeric text, or Double.valueOf throws.
            double p = Double.valueOf(price);
            long itemCount = proShopItem.getItemCount();
            totalPrice = totalPrice + (p * itemCount);
        }
        totalPrice = totalPrice + conFee;

        tvReceiptOrg = v.findViewById(R.id.tv_receipt_title);
        tvInvoice = v.findViewById(R.id.tv_invoice_no);
        recyclerView = v.findViewById(R.id.rv_receipt_details);
        tvDone = v.findViewById(R.id.tv_done);
        tvDate = v.findViewById(R.id.tv_date_time);
        tvInvoice = v.findViewById(R.id.tv_invoice_no);
        tvConFee = v.findViewById(R.id.tv_convenience_fee);
        tvTotal = v.findViewById(R.id.tv_total);

        tvDate.setText(date);
        // Two decimals in the default locale, after a literal dollar sign.
        tvConFee.setText("$" + String.format("%.2f", conFee));
        tvTotal.setText("$" + String.format("%.2f", totalPrice));
        tvInvoice.setText("INVOICE NO. " + invoiceNumber);
        adapter = new ProShopReceiptDetailAdapter(itemList);
        recyclerView.setLayoutManager(new LinearLayoutManager(ProShopActivity.getInstance()));
        recyclerView.setAdapter(adapter);

        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opened from the history (from_history true) it returns there; otherwise the
                // whole activity closes.
                if (fromHistory){
                    ProShopActivity.getInstance()._proShopManager.switchTo(ProShopHistoryFragment.class, null, 0, 0);
                }else {
                    ProShopActivity.getInstance().finish();
                }
            }
        });
    }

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
}
