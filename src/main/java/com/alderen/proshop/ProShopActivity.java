/*
 * Builds the shop screen around a ProShopFragManager that swaps fragments inside
 * proshop_container, opening on the items list and wiring the back, cart and history buttons to
 * fragment switches. While the activity lives, a database listener copies four fee numbers into
 * one ProShopSettings object, and the cart button sends that object to the cart fragment in a
 * Bundle. The item adapter reports quantity changes through updateQty, which passes them to the
 * single OnUpdateQty listener a fragment registered. Back navigation first returns to the items
 * list and leaves the shop only from there.
 */
package com.alderen.proshop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.alderen.AppController;
import com.alderen.BuildConfig;
import com.alderen.R;
import com.alderen.helper.PrefManager;
import com.alderen.model.ProShopSettings;

/**
 * Hosts the pro-shop screens, starting with the school's items, under a title bar with the cart
 * and order-history controls. Loads the shop's fee settings that the cart reads.
 */
public class ProShopActivity extends AppCompatActivity implements View.OnClickListener {
    public ProShopFragManager _proShopManager;
    /**
     * Holds the most recently constructed activity; each new instance replaces it, so getInstance
     * returns whichever one was built last.
     */
    private static ProShopActivity _instance;
    private LinearLayout llToolbar;
    /**
     * Only one listener is kept; onSetAddQty replaces the previous one, and while it is null
     * updateQty does nothing.
     */
    private OnUpdateQty onUpdateQty;
    /**
     * Created up front so the cart button always has an object to send, even before the first
     * database answer has filled it.
     */
    private ProShopSettings proShopSettings = new ProShopSettings();

    public interface OnUpdateQty {
        void onAddQty(ProShopItem item);

        void onDecrementQty(ProShopItem item);
    }

    /**
     * Set on construction, because the fragments read it in their field initializers.
     */
    public ProShopActivity() {
        _instance = this;
    }

    public static ProShopActivity getInstance() {
        return _instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_shop);

        llToolbar = findViewById(R.id.ll_proshop_toolbar);
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(R.string.pro_shop);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.iv_proshop_cart).setOnClickListener(this);
        findViewById(R.id.iv_proshop_history).setOnClickListener(this);

        _proShopManager = new ProShopFragManager(this, R.id.proshop_container);
        // The items screen is the root: onBackPressed compares the current fragment against this
        // class to decide between going back to it and closing the shop.
        _proShopManager.switchTo(ProShopItemsFragment.class, null, 0, 0);

        getProShopSettings();
    }

    private void getProShopSettings() {
        // The path is shop/settings/<organization id>. addValueEventListener fires once with the
        // current data and again on every later change, and each call rewrites the same settings
        // object.
        AppController.getFBDatabaseReference().child("shop").child("settings").child(BuildConfig.ORGANIZATION_ID)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        proShopSettings.setSettingDollarAmount(getAmount(dataSnapshot, "setting_dollar_amount"));
                        proShopSettings.setSettingPercentage(getAmount(dataSnapshot, "setting_percentage"));
                        proShopSettings.setStripeDollarAmount(getAmount(dataSnapshot, "stripe_dollar_amount"));
                        proShopSettings.setStripePercentage(getAmount(dataSnapshot, "stripe_percentage"));
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * A missing key or a null value gives 0. Otherwise the value's text is parsed, so a stored 5
     * or "2.9" both work (2.9). Text that is not a number throws NumberFormatException inside
     * onDataChange.
     */
    private double getAmount(DataSnapshot dataSnapshot, String key) {
        if (dataSnapshot.hasChild(key) && dataSnapshot.child(key).getValue() != null) {
            return Double.parseDouble(dataSnapshot.child(key).getValue().toString());
        }
        return 0;
    }

    public void onSetAddQty(OnUpdateQty onUpdateQty) {
        this.onUpdateQty = onUpdateQty;
    }

    /**
     * Maps the flag to the listener method: true calls onAddQty and false calls onDecrementQty.
     */
    public void updateQty(ProShopItem item, boolean added) {
        if (onUpdateQty != null) {
            if (added) {
                onUpdateQty.onAddQty(item);
            } else {
                onUpdateQty.onDecrementQty(item);
            }
        }
    }

    public void hideToolbar() {
        llToolbar.setVisibility(View.GONE);
    }

    public void showToolbar() {
        llToolbar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Stripe payment-method screen answers here; the checkout screen handles it.
        Fragment checkout = _proShopManager.getFragment(ProShopCheckoutFragment.class);
        // getFragment gives null when the manager holds no checkout fragment, and the result is
        // then dropped.
        if (checkout != null) {
            checkout.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks from views other than these four reach no case and do nothing.
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.iv_proshop_cart:
                Bundle b = new Bundle();
                // The cart fragment receives the settings under the key "pro_shop_setting".
                b.putParcelable("pro_shop_setting", proShopSettings);
                _proShopManager.switchTo(ProShopCartFragment.class, b, 0, 0);
                break;
            case R.id.iv_proshop_history:
                _proShopManager.switchTo(ProShopHistoryFragment.class, null, 0, 0);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Another screen goes back to the items; the items screen closes the shop.
        if (!ProShopItemsFragment.class.getName().equals(_proShopManager.getCurrentFragment())) {
            // A sub-screen may have called hideToolbar, so the bar is shown again before returning
            // to the items list.
            showToolbar();
            _proShopManager.switchTo(ProShopItemsFragment.class, null, 0, 0);
            return;
        }
        // As on the app's other sub-screens, returning to the main screen does not ask for the
        // app password again.
        PrefManager.getInstance(this).save("IS_ON_APP_SUB_SCREEN", false);
        PrefManager.getInstance(this).save("IS_APP_OPEN", true);
        super.onBackPressed();
    }
}
