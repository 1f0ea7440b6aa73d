/*
 * Detail screen for a single event, filled once in onCreate from the intent extras. The sign-up
 * section is made visible only for events that take sign-ups. Its button forwards every extra
 * unchanged to EventSignupActivity, so that screen sees the same EVENT_* keys. Both toolbar back
 * views run onBackPressed, which sets the shared app flags before the screen closes.
 */
package com.alderen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderen.helper.PrefManager;

/**
 * Shows one event from the EVENT_* extras. An event that takes sign-ups (EVENT_RSVP "1") also
 * shows its sign-up cost and opens the sign-up screen with the same extras.
 */
public class EventDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    TextView tvBack;
    ImageView ivBack;
    private TextView tvToolbarTitle, tvTitle, tvDate, tvDetails, tvSignupCost;
    private LinearLayout llSignup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);

        tvBack = findViewById(R.id.tv_back);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvBack.setOnClickListener(this);

        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.events));

        tvTitle = findViewById(R.id.tv_event_detail_title);
        tvDate = findViewById(R.id.tv_event_detail_date);
        tvDetails = findViewById(R.id.tv_event_detail_description);
        tvSignupCost = findViewById(R.id.tv_event_signup_cost);
        llSignup = findViewById(R.id.ll_event_signup);
        Button btnSignup = findViewById(R.id.btn_event_signup);
        btnSignup.setOnClickListener(this);

        Bundle b = getIntent().getExtras();

        if (b != null) {
            String dateEnd = b.getString("EVENT_DATE_END");
            tvTitle.setText(b.getString("EVENT_TITLE"));
            // With no end date, the line is just EVENT_DATE. Otherwise both dates are joined, so
            // start S and end E give "S - E".
            tvDate.setText(TextUtils.isEmpty(dateEnd) ? b.getString("EVENT_DATE") : b.getString("EVENT_DATE") + " - " + dateEnd);
            tvDetails.setText(b.getString("EVENT_DETAILS"));

            // Only the exact string "1" turns sign-up on. Calling equals on the literal also keeps
            // a missing value from throwing.
            if ("1".equals(b.getString("EVENT_RSVP"))) {
                // The cost is shown as given after a dollar sign, with no number formatting, so
                // "25" becomes "Sign-up cost: $25".
                tvSignupCost.setText("Sign-up cost: $" + b.getString("EVENT_SIGNUP_COST"));
                llSignup.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.btn_event_signup:
                Intent i = new Intent(this, EventSignupActivity.class);
                // Copies the whole extras bundle, so EventSignupActivity receives the title, the
                // dates, the cost and the RSVP flag as well.
                i.putExtras(getIntent().getExtras());
                startActivity(i);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // As in PDFActivity: coming back to MainActivity does not ask for the app password again.
        PrefManager.getInstance(MainActivity.getInstance()).save("IS_ON_APP_SUB_SCREEN", false);
        PrefManager.getInstance(MainActivity.getInstance()).save("IS_APP_OPEN", true);
        super.onBackPressed();
    }
}
