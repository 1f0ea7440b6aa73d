/*
 * Screen listing this device's event receipts. onCreate sets the toolbar and creates an
 * EventReceiptFragmentManager bound to the receipt container, then shows EventReceiptsFragment as
 * the first screen. Back from the toolbar or the system goes through onBackPressed, which first
 * sets the app flags in MainActivity's preferences.
 */
package com.alderen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alderen.fragment.EventReceiptsFragment;
import com.alderen.helper.EventReceiptFragmentManager;
import com.alderen.helper.PrefManager;

/**
 * Hosts the screens of this device's event sign-up receipts in its own fragment manager.
 */
public class EventReceiptActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Public and created in onCreate, so it is null before then.
     */
    public EventReceiptFragmentManager _fragmentManager;

    TextView tvBack;
    ImageView ivBack;
    private TextView tvToolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_receipt);

        tvBack = findViewById(R.id.tv_back);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvBack.setOnClickListener(this);

        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.event_receipts_title));

        _fragmentManager = new EventReceiptFragmentManager(this, R.id.event_receipt_container);
        // The receipt list needs no arguments, so null is passed.
        _fragmentManager.switchTo(EventReceiptsFragment.class, null, 0, 0);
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
        // As in the other sub screens, these flags keep MainActivity from asking for the app
        // password on return.
        PrefManager.getInstance(MainActivity.getInstance()).save("IS_ON_APP_SUB_SCREEN", false);
        PrefManager.getInstance(MainActivity.getInstance()).save("IS_APP_OPEN", true);
        super.onBackPressed();
    }
}
