/*
 * Screen that hosts the event sign-up flow. onCreate builds an EventFragmentManager over the
 * sign-up container and opens EventSignupFragment with the intent's extras as its arguments. The
 * static instance lets code with no reference to this activity reach it and its _fragmentManager.
 * Leaving runs onBackPressed, which sets MainActivity's preference flags before the screen closes.
 */
package com.alderen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alderen.fragment.EventSignupFragment;
import com.alderen.helper.EventFragmentManager;
import com.alderen.helper.PrefManager;

/**
 * Hosts the event sign-up screens in its own fragment manager and exposes itself through a static
 * instance. The EVENT_* extras of the event go to the first screen as its arguments.
 */
public class EventSignupActivity extends AppCompatActivity implements View.OnClickListener {
    public EventFragmentManager _fragmentManager;
    /**
     * Set in the constructor, not in onCreate, so it points at the newest instance created, even
     * before that instance's views exist.
     */
    private static EventSignupActivity _instance;

    TextView tvBack;
    ImageView ivBack;
    private TextView tvToolbarTitle;

    public EventSignupActivity() {
        _instance = this;
    }

    public static EventSignupActivity getInstance() {
        return _instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_signup);

        tvBack = findViewById(R.id.tv_back);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvBack.setOnClickListener(this);

        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.event_sign_up));

        _fragmentManager = new EventFragmentManager(this, R.id.event_signup_container);
        // The extras, which may be null when the intent had none, are passed on as they are and
        // become the first fragment's arguments.
        _fragmentManager.switchTo(EventSignupFragment.class, getIntent().getExtras(), 0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.tv_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // These flags keep MainActivity from asking for the app password when the user returns
        // there.
        PrefManager.getInstance(MainActivity.getInstance()).save("IS_ON_APP_SUB_SCREEN", false);
        PrefManager.getInstance(MainActivity.getInstance()).save("IS_APP_OPEN", true);
        super.onBackPressed();
    }
}
