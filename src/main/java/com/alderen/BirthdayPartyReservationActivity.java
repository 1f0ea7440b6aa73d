package com.alderen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.alderen.adapter.CostAdapter;
import com.alderen.helper.Commons;
import com.alderen.helper.PrefManager;
import com.alderen.model.BirthdaySettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shows the school's birthday-party offer passed as "BIRTHDAY_SETTINGS" and sends the parent's
 * reservation request to reservations/birthday-parties/<settings id>/<device token>.
 */
public class BirthdayPartyReservationActivity extends AppCompatActivity implements View.OnClickListener {

    private BirthdaySettings birthdaySettings = new BirthdaySettings();

    private TextView tvToolbarTitle;
    TextView tvBack;
    ImageView ivBack;

    private EditText etName, etPhone;
    private Dialog messageDialog;

    // The chosen package; the title stays null until one is chosen in the list
    private String selectedTitle;
    private double selectedAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birthday_party_reservation);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            birthdaySettings = extras.getParcelable("BIRTHDAY_SETTINGS");
        }

        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.resources_birthday_parties));

        tvBack = (TextView) findViewById(R.id.tv_back);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_reservation_description)).setText(birthdaySettings.getDescription());

        // The PDF control is shown only when the offer has a file
        TextView tvPdf = (TextView) findViewById(R.id.tv_reservation_pdf);
        tvPdf.setVisibility(TextUtils.isEmpty(birthdaySettings.getPdf()) ? View.GONE : View.VISIBLE);
        tvPdf.setOnClickListener(this);

        RecyclerView rvPrices = (RecyclerView) findViewById(R.id.rv_reservation_prices);
        rvPrices.setLayoutManager(new LinearLayoutManager(this));
        CostAdapter costAdapter = new CostAdapter(this, birthdaySettings.getBirthdayPrices(), "", R.layout.item_cost);
        costAdapter.SetOnItemClickListener(new CostAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, String priceTitle, double priceAmount) {
                selectedTitle = priceTitle;
                selectedAmount = priceAmount;
            }
        });
        rvPrices.setAdapter(costAdapter);

        etName = (EditText) findViewById(R.id.et_reservation_name);
        etPhone = (EditText) findViewById(R.id.et_reservation_phone);
        Button btnSubmit = (Button) findViewById(R.id.btn_reservation_submit);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.tv_back:
                leave();
                break;
            case R.id.tv_reservation_pdf:
                PrefManager.getInstance(MainActivity.getInstance()).save("IS_ON_APP_SUB_SCREEN", true);

                Intent pdfIntent = new Intent(this, PDFActivity.class);
                pdfIntent.putExtra(PDFActivity.KEY_DOCUMENT_URL, birthdaySettings.getPdf());
                pdfIntent.putExtra(PDFActivity.KEY_DOCUMENT_TITLE, getResources().getString(R.string.resources_birthday_parties));
                pdfIntent.putExtra(PDFActivity.KEY_DOCUMENT_NAME, birthdaySettings.getPdf());
                startActivity(pdfIntent);
                break;
            case R.id.btn_reservation_submit:
                sendReservation();
                break;
        }
    }

    /**
     * Checks the form; an empty field gets an error and no package a message, and nothing is
     * written then. A complete request replaces this device's earlier one for the same offer.
     */
    private void sendReservation() {
        String name = etName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            etName.setError(getResources().getString(R.string.resources_field_required));
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            etPhone.setError(getResources().getString(R.string.resources_field_required));
            return;
        }
        if (selectedTitle == null) {
            showDialog(getResources().getString(R.string.resources_no_package), false);
            return;
        }

        Map<String, Object> reservation = new HashMap<>();
        reservation.put("package", selectedTitle);
        reservation.put("amount", selectedAmount);
        reservation.put("name", name);
        reservation.put("phone", phone);
        reservation.put("school", PrefManager.getInstance(MainActivity.getInstance()).getString("com.alderen.ktma.SAVED_SCHOOL"));
        reservation.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));

        AppController.getFBDatabaseReference().child("reservations").child("birthday-parties")
                .child(birthdaySettings.getId()).child(FirebaseInstanceId.getInstance().getToken())
                .setValue(reservation);

        showDialog(getResources().getString(R.string.resources_request_sent), true);
    }

    private void showDialog(String message, final boolean leaveOnOk) {
        messageDialog = Commons.getMessageDialog(this, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
                if (leaveOnOk) {
                    leave();
                }
            }
        });
        messageDialog.show();
    }

    /**
     * As in PDFActivity, marking IS_APP_OPEN true keeps MainActivity.onResume from asking for the
     * password again.
     */
    private void leave() {
        PrefManager.getInstance(MainActivity.getInstance()).save("IS_ON_APP_SUB_SCREEN", false);
        PrefManager.getInstance(MainActivity.getInstance()).save("IS_APP_OPEN", true);
        finish();
    }

    @Override
    public void onBackPressed() {
        PrefManager.getInstance(MainActivity.getInstance()).save("IS_ON_APP_SUB_SCREEN", false);
        PrefManager.getInstance(MainActivity.getInstance()).save("IS_APP_OPEN", true);
        super.onBackPressed();
    }
}
