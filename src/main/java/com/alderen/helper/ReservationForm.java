/*
 * Binds the reservation layout inside a caller's root view and turns a submit into one database
 * write. The constructor fills the view and hands both the PDF link and the submit button to this
 * object's onClick. The adapter callback keeps the last tapped package in two fields that send
 * later reads. onClick either opens PDFActivity or calls send. A successful send ends in a message
 * whose OK button runs onSent.
 */
package com.alderen.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.alderen.AppController;
import com.alderen.MainActivity;
import com.alderen.PDFActivity;
import com.alderen.R;
import com.alderen.adapter.CostAdapter;
import com.alderen.model.Cost;
import com.alderen.model.ReservationSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The reservation form shared by the birthday-party and private-lesson screens: the offer's
 * description, its PDF, the packages as a single choice, and the parent's name and phone. A
 * complete request is written to reservations/<kind>/<settings id>/<device token>.
 */
public class ReservationForm implements View.OnClickListener {

    private final Context context;
    private final ReservationSettings settings;
    private final String title;
    private final String kind;
    /**
     * Runs only after the "request sent" message is dismissed, never after a validation message.
     */
    private final Runnable onSent;

    private final EditText etName, etPhone;
    /**
     * Held in a field so the OK listener, which is built before the dialog exists, can dismiss it.
     */
    private Dialog messageDialog;

    // The chosen package; the title stays null until one is chosen in the list
    private String selectedTitle;
    /**
     * Set together with selectedTitle by the adapter callback, so a later tap replaces both
     * values.
     */
    private double selectedAmount;

    public ReservationForm(Context context, View rootView, ReservationSettings settings, List<Cost> prices, String title,
                           String kind, Runnable onSent) {
        this.context = context;
        this.settings = settings;
        this.title = title;
        this.kind = kind;
        this.onSent = onSent;

        ((TextView) rootView.findViewById(R.id.tv_reservation_description)).setText(settings.getDescription());

        // The PDF control is shown only when the offer has a file
        TextView tvPdf = rootView.findViewById(R.id.tv_reservation_pdf);
        // TextUtils.isEmpty treats null and "" alike, so either one hides the link.
        tvPdf.setVisibility(TextUtils.isEmpty(settings.getPdf()) ? View.GONE : View.VISIBLE);
        tvPdf.setOnClickListener(this);

        RecyclerView rvPrices = rootView.findViewById(R.id.rv_reservation_prices);
        rvPrices.setLayoutManager(new LinearLayoutManager(context));
        CostAdapter costAdapter = new CostAdapter(context, prices, "", R.layout.item_cost);
        costAdapter.SetOnItemClickListener(new CostAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, String priceTitle, double priceAmount) {
                selectedTitle = priceTitle;
                selectedAmount = priceAmount;
            }
        });
        rvPrices.setAdapter(costAdapter);

        etName = rootView.findViewById(R.id.et_reservation_name);
        etPhone = rootView.findViewById(R.id.et_reservation_phone);
        // The submit button and the PDF link share onClick, which tells them apart by view id.
        rootView.findViewById(R.id.btn_reservation_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_reservation_pdf:
                // The flag is set to true before PDFActivity opens, and the lesson screen sets it
                // back to false when it closes.
                PrefManager.getInstance(MainActivity.getInstance()).save("IS_ON_APP_SUB_SCREEN", true);

                Intent pdfIntent = new Intent(context, PDFActivity.class);
                pdfIntent.putExtra(PDFActivity.KEY_DOCUMENT_URL, settings.getPdf());
                pdfIntent.putExtra(PDFActivity.KEY_DOCUMENT_TITLE, title);
                // The PDF's URL is also passed as the document name.
                pdfIntent.putExtra(PDFActivity.KEY_DOCUMENT_NAME, settings.getPdf());
                context.startActivity(pdfIntent);
                break;
            case R.id.btn_reservation_submit:
                send();
                break;
        }
    }

    /**
     * Checks the form; an empty field gets an error and no package a message, and nothing is
     * written then. A complete request replaces this device's earlier one for the same offer.
     */
    private void send() {
        // Input is trimmed first, so a field holding only spaces counts as empty.
        String name = etName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();

        // The checks run in the order name, phone, package, and only the first failure is
        // reported. With both fields empty, only the name gets the error.
        if (TextUtils.isEmpty(name)) {
            etName.setError(context.getString(R.string.resources_field_required));
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            etPhone.setError(context.getString(R.string.resources_field_required));
            return;
        }
        if (selectedTitle == null) {
            showDialog(context.getString(R.string.resources_no_package), false);
            return;
        }

        Map<String, Object> request = new HashMap<>();
        request.put("package", selectedTitle);
        // Stored as a double, whatever the package amount was.
        request.put("amount", selectedAmount);
        request.put("name", name);
        request.put("phone", phone);
        request.put("school", PrefManager.getInstance(MainActivity.getInstance()).getString(PrefManager.KEY_SCHOOL));
        // The device's local time when sent, in the seconds pattern that BasicUtils tries first.
        request.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));

        // The last key is this device's instance token, so a second request from the same device
        // for the same offer replaces the first. setValue returns without waiting, and the message
        // below shows at once.
        AppController.getFBDatabaseReference().child("reservations").child(kind)
                .child(settings.getId()).child(FirebaseInstanceId.getInstance().getToken())
                .setValue(request);

        showDialog(context.getString(R.string.resources_request_sent), true);
    }

    private void showDialog(String message, final boolean sent) {
        // Commons makes this dialog not cancelable, so OK is the only way to close it and reach
        // onSent.
        messageDialog = Commons.getMessageDialog(context, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
                if (sent) {
                    onSent.run();
                }
            }
        });
        messageDialog.show();
    }
}
