/*
 * Screen for reserving a birthday party. It reads the offer from the intent and sets the toolbar.
 * It then hands the page's content view, the offer, its prices and the "birthday-parties" type to
 * ReservationForm, which runs the form. Every way out goes through leave: the toolbar back views,
 * the system back button and the form's callback.
 */
package com.alderen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alderen.helper.PrefManager;
import com.alderen.helper.ReservationForm;
import com.alderen.model.BirthdaySettings;

/**
 * Shows the school's birthday-party offer passed as "BIRTHDAY_SETTINGS" and sends the parent's
 * reservation request to reservations/birthday-parties/<settings id>/<device token>.
 */
public class BirthdayPartyReservationActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Starts as an empty BirthdaySettings so the form has an object to work with. It is replaced
     * only when the intent carries extras.
     */
    private BirthdaySettings birthdaySettings = new BirthdaySettings();

    private TextView tvToolbarTitle;
    TextView tvBack;
    ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birthday_party_reservation);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            birthdaySettings = extras.getParcelable("BIRTHDAY_SETTINGS");
        }

        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.resources_birthday_parties));

        tvBack = findViewById(R.id.tv_back);
        ivBack = findViewById(R.id.iv_back);
        tvBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        // The toolbar title doubles as the form's title, so it must be set before this line. The
        // Runnable lets the form close this screen through leave.
        new ReservationForm(this, findViewById(android.R.id.content), birthdaySettings,
                birthdaySettings.getBirthdayPrices(), tvToolbarTitle.getText().toString(), "birthday-parties",
                new Runnable() {
                    @Override
                    public void run() {
                        leave();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.tv_back:
                leave();
                break;
        }
    }

    /**
     * As in PDFActivity, marking IS_APP_OPEN true keeps MainActivity.onResume from asking for the
     * password again.
     */
    private void leave() {
        // Both flags go to the preferences reached through MainActivity's instance, so that
        // instance must exist when this screen closes.
        PrefManager.getInstance(MainActivity.getInstance()).save("IS_ON_APP_SUB_SCREEN", false);
        PrefManager.getInstance(MainActivity.getInstance()).save("IS_APP_OPEN", true);
        finish();
    }

    @Override
    public void onBackPressed() {
        leave();
    }
}
