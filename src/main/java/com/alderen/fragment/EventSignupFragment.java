/*
 * Fills the form from the fragment arguments in onCreateView. On submit it checks the student name
 * and writes one map to Firebase under the device token and event id. The values read from the
 * arguments are kept in fields so the submit handler can copy them into the record, which has the
 * shape EventReceiptsFragment reads back. Once the write is issued, a message dialog confirms it
 * and closes the screen through EventSignupActivity.
 */
package com.alderen.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.alderen.AppController;
import com.alderen.BuildConfig;
import com.alderen.EventSignupActivity;
import com.alderen.R;
import com.alderen.helper.Commons;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Sign-up form for one event, whose EVENT_* extras arrive as the arguments. A sign-up is written
 * under event-signups/ORGANIZATION_ID/token/event key.
 */
public class EventSignupFragment extends Fragment implements View.OnClickListener {

    private TextView tvTitle, tvDate, tvCost;
    private EditText etStudentName;
    /**
     * Kept as a field so the dialog's own button handler can dismiss it.
     */
    private Dialog messageDialog;

    private String eventId, title, date, dateEnd;
    private long signUpCost;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_event_signup, container, false);

        tvTitle = v.findViewById(R.id.tv_signup_event_title);
        tvDate = v.findViewById(R.id.tv_signup_event_date);
        tvCost = v.findViewById(R.id.tv_signup_event_cost);
        etStudentName = v.findViewById(R.id.et_student_name);
        Button btnSubmit = v.findViewById(R.id.btn_submit_signup);
        btnSubmit.setOnClickListener(this);

        Bundle b = getArguments();
        eventId = b.getString("EVENT_ID");
        title = b.getString("EVENT_TITLE");
        date = b.getString("EVENT_DATE");
        dateEnd = b.getString("EVENT_DATE_END");
        // EVENT_SIGNUP_COST arrives as a string and must hold a whole number: "15" becomes 15.
        // parseLong throws on anything else, including decimals or an absent value.
        signUpCost = Long.parseLong(b.getString("EVENT_SIGNUP_COST"));

        tvTitle.setText(title);
        tvDate.setText(TextUtils.isEmpty(dateEnd) ? date : date + " - " + dateEnd);
        tvCost.setText("Sign-up cost: $" + signUpCost);
        return v;
    }

    @Override
    public void onClick(View v) {
        String studentName = etStudentName.getText().toString().trim();
        // The name is trimmed first, so a name of only spaces counts as empty and stops the submit
        // with an inline error.
        if (TextUtils.isEmpty(studentName)) {
            etStudentName.setError("Student name is required.");
            return;
        }

        Map<String, Object> signup = new HashMap<>();
        signup.put("title", title);
        signup.put("date", date);
        signup.put("end_date", dateEnd);
        // Stored as a number, not as text, so it reads back as a numeric value.
        signup.put("sign_up_cost", signUpCost);
        signup.put("student_name", studentName);
        // A timestamp in the device's default time zone, formatted as year-month-day
        // hour:minute:second.
        signup.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

        // One sign-up per event and device: signing up again for the same event replaces it.
        String token = FirebaseInstanceId.getInstance().getToken();
        AppController.getFBDatabaseReference().child("event-signups").child(BuildConfig.ORGANIZATION_ID)
                .child(token).child(eventId).setValue(signup);

        // setValue is not awaited, so the confirmation shows as soon as the write is queued,
        // whatever its outcome.
        messageDialog = Commons.getMessageDialog(EventSignupActivity.getInstance(), "You are signed up for " + title + ".", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageDialog.dismiss();
                EventSignupActivity.getInstance().onBackPressed();
            }
        });
        messageDialog.show();
    }
}
