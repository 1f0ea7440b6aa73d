package com.alderen.privatelesson;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.alderen.AppController;
import com.alderen.MainActivity;
import com.alderen.PDFActivity;
import com.alderen.R;
import com.alderen.adapter.CostAdapter;
import com.alderen.helper.Commons;
import com.alderen.helper.PrefManager;
import com.alderen.model.PrivateLessonSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * First step of the private lesson flow: shows the offer passed as "PRIVATE_LESSON_SETTINGS", lets
 * the parent choose a lesson package and sends the request to
 * reservations/private-lessons/<settings id>/<device token>.
 */
public class LessonChooseClubFragment extends Fragment implements View.OnClickListener {

    private PrivateLessonSettings privateLessonSettings = new PrivateLessonSettings();

    private TextView tvToolbarTitle;
    TextView tvBack;
    ImageView ivBack;

    private EditText etName, etPhone;
    private Dialog messageDialog;

    // The chosen package; the title stays null until one is chosen in the list
    private String selectedTitle;
    private double selectedAmount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lesson_choose_club, container, false);

        // The prices arrive already reversed by PrivateLessonActivity
        if (getArguments() != null) {
            privateLessonSettings = getArguments().getParcelable("PRIVATE_LESSON_SETTINGS");
        }

        initView(rootView);

        return rootView;
    }

    private void initView(View rootView) {

        tvToolbarTitle = (TextView) rootView.findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.resources_private_lessons));

        tvBack = (TextView) rootView.findViewById(R.id.tv_back);
        ivBack = (ImageView) rootView.findViewById(R.id.iv_back);
        tvBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        ((TextView) rootView.findViewById(R.id.tv_reservation_description)).setText(privateLessonSettings.getDescription());

        // The PDF control is shown only when the offer has a file
        TextView tvPdf = (TextView) rootView.findViewById(R.id.tv_reservation_pdf);
        tvPdf.setVisibility(TextUtils.isEmpty(privateLessonSettings.getPdf()) ? View.GONE : View.VISIBLE);
        tvPdf.setOnClickListener(this);

        RecyclerView rvPrices = (RecyclerView) rootView.findViewById(R.id.rv_reservation_prices);
        rvPrices.setLayoutManager(new LinearLayoutManager(getActivity()));
        CostAdapter costAdapter = new CostAdapter(getActivity(), privateLessonSettings.getLessonPrices(), "", R.layout.item_cost);
        costAdapter.SetOnItemClickListener(new CostAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, String priceTitle, double priceAmount) {
                selectedTitle = priceTitle;
                selectedAmount = priceAmount;
            }
        });
        rvPrices.setAdapter(costAdapter);

        etName = (EditText) rootView.findViewById(R.id.et_reservation_name);
        etPhone = (EditText) rootView.findViewById(R.id.et_reservation_phone);
        Button btnSubmit = (Button) rootView.findViewById(R.id.btn_reservation_submit);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_back:
                leave();
                break;
            case R.id.tv_reservation_pdf:
                PrefManager.getInstance(MainActivity.getInstance()).save("IS_ON_APP_SUB_SCREEN", true);

                Intent pdfIntent = new Intent(getActivity(), PDFActivity.class);
                pdfIntent.putExtra(PDFActivity.KEY_DOCUMENT_URL, privateLessonSettings.getPdf());
                pdfIntent.putExtra(PDFActivity.KEY_DOCUMENT_TITLE, getResources().getString(R.string.resources_private_lessons));
                pdfIntent.putExtra(PDFActivity.KEY_DOCUMENT_NAME, privateLessonSettings.getPdf());
                startActivity(pdfIntent);
                break;
            case R.id.btn_reservation_submit:
                sendRequest();
                break;
        }
    }

    /**
     * Checks the form; an empty field gets an error and no package a message, and nothing is
     * written then. A complete request replaces this device's earlier one for the same offer.
     */
    private void sendRequest() {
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

        Map<String, Object> request = new HashMap<>();
        request.put("package", selectedTitle);
        request.put("amount", selectedAmount);
        request.put("name", name);
        request.put("phone", phone);
        request.put("school", PrefManager.getInstance(MainActivity.getInstance()).getString("com.alderen.ktma.SAVED_SCHOOL"));
        request.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));

        AppController.getFBDatabaseReference().child("reservations").child("private-lessons")
                .child(privateLessonSettings.getId()).child(FirebaseInstanceId.getInstance().getToken())
                .setValue(request);

        showDialog(getResources().getString(R.string.resources_request_sent), true);
    }

    private void showDialog(String message, final boolean leaveOnOk) {
        messageDialog = Commons.getMessageDialog(getActivity(), message, new View.OnClickListener() {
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
     * Closes the private lesson screen; as in PDFActivity, marking IS_APP_OPEN true keeps
     * MainActivity.onResume from asking for the password again.
     */
    private void leave() {
        PrefManager.getInstance(MainActivity.getInstance()).save("IS_ON_APP_SUB_SCREEN", false);
        PrefManager.getInstance(MainActivity.getInstance()).save("IS_APP_OPEN", true);
        getActivity().finish();
    }
}
