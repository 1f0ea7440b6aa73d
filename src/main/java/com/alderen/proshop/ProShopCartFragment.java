/*
 * Shows the shopping cart. It loads the saved cart rows for this device token and school from the
 * local database and sums their prices. It adds a convenience fee taken from the settings in the
 * fragment arguments, then grosses the total up for Stripe's fixed and percentage charges. The
 * rows go to a receipt adapter in a RecyclerView, or an empty-cart panel is shown instead. Tapping
 * proceed hands the same arguments on to the checkout screen.
 */
package com.alderen.proshop;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.alderen.AppController;
import com.alderen.R;
import com.alderen.adapter.ProShopCartReceiptAdapter;
import com.alderen.db.DBAccess;
import com.alderen.helper.PrefManager;
import com.alderen.model.ProShopSettings;
import com.alderen.model.ProShopStudent;

import java.util.ArrayList;
import java.util.List;

public class ProShopCartFragment extends Fragment implements View.OnClickListener {

    private View v;
    private RecyclerView recyclerView;
    private TextView tvTotal, tvConFee;
    private LinearLayout llNoCart, llConFee;
    private RelativeLayout rlProceeCheckout;
    private ProShopCartReceiptAdapter adapter;
    private Bundle b;
    private NestedScrollView nestedScrollItems;
    private List<ProShopStudent> list;
    /**
     * Resolved when the fragment object is constructed, so ProShopActivity.getInstance() must
     * already return the running activity at that point.
     */
    private PrefManager pref = PrefManager.getInstance(ProShopActivity.getInstance());

    /**
     * Sum of the cart row prices, added to in initViews; it starts at zero only when the fragment
     * is constructed.
     */
    private double totalStudentAmount = 0;
    /**
     * Holds the settings-based fee first, then is overwritten with the whole amount shown above
     * the subtotal.
     */
    private double conFee = 0;
    private ProShopSettings ps;
    private double settingDollarAmount;
    private double settingPercentage;
    /**
     * Fixed and percentage parts of the Stripe charge, used only to gross up the total.
     */
    private double stripeDollarAmount;
    private double stripePercentage;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_pro_shop_cart, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        // When the cart is non-empty the arguments must be present and carry the
        // "pro_shop_setting" parcelable, because ps is dereferenced below; the same Bundle is
        // later forwarded to checkout.
        b = getArguments();
        list = new ArrayList<>();
        ps = new ProShopSettings();

        llNoCart = v.findViewById(R.id.ll_no_cart);
        nestedScrollItems = v.findViewById(R.id.nested_scroll);
        tvTotal = v.findViewById(R.id.tv_total);
        recyclerView = v.findViewById(R.id.rv_item_list);
        tvConFee = v.findViewById(R.id.tv_con_fee);
        llConFee = v.findViewById(R.id.ll_con_fee);
        rlProceeCheckout = v.findViewById(R.id.rl_proceed_checkout);
        rlProceeCheckout.setOnClickListener(this);

        DBAccess db = AppController.getInstance().getDbAccess();
        // The checkout screen runs this same query after payment to find the rows it deletes,
        // keyed by the device token and the saved school.
        list = db.getAllProShopItemWithStudents(FirebaseInstanceId.getInstance().getToken(), pref.getString(PrefManager.KEY_SCHOOL));

        ps = b.getParcelable("pro_shop_setting");

        // A null or empty result takes the else branch and shows the empty-cart panel.
        if (list != null && list.size() > 0) {
            llNoCart.setVisibility(View.GONE);
            nestedScrollItems.setVisibility(View.VISIBLE);
            rlProceeCheckout.setVisibility(View.VISIBLE);

            for (ProShopStudent student : list) {
                totalStudentAmount = totalStudentAmount + student.getPrice();
            }

            settingDollarAmount = ps.getSettingDollarAmount();
            settingPercentage = ps.getSettingPercentage();
            stripeDollarAmount = ps.getStripeDollarAmount();
            stripePercentage = ps.getStripePercentage();

            // A fixed dollar fee wins over a percentage. For example, settingPercentage 5 on a
            // 50.00 subtotal gives 2.50, and with neither set the fee is zero.
            if(settingDollarAmount > 0) {
                conFee = settingDollarAmount;
            } else if(settingPercentage > 0) {
                conFee = totalStudentAmount * (settingPercentage / 100);
            } else {
                conFee = 0;
            }

            // Gross up the total so the Stripe fees are covered, then show everything above the subtotal as the fee
            double total = ((totalStudentAmount + stripeDollarAmount) / (1 - (stripePercentage / 100))) + conFee;
            // The fee shown is everything above the subtotal, which includes the Stripe part.
            conFee = total - totalStudentAmount;
            // Worked example: subtotal 50.00, Stripe 0.30 and 2.9 percent, and a fixed fee of 1.00
            // give total 50.30 / 0.971 + 1 = 52.80, so the fee shown is 2.80.
            tvConFee.setText("$" + String.format("%.2f", conFee));
            tvTotal.setText("$" + String.format("%.2f", total));
            recyclerView.setVisibility(View.VISIBLE);
            llConFee.setVisibility(View.VISIBLE);

            // The adapter gets the same list the total was summed from.
            adapter = new ProShopCartReceiptAdapter(list);
            recyclerView.setLayoutManager(new LinearLayoutManager(ProShopActivity.getInstance()));
            recyclerView.setAdapter(adapter);
        } else {
            llNoCart.setVisibility(View.VISIBLE);
            nestedScrollItems.setVisibility(View.GONE);
            tvTotal.setText(" ");
            recyclerView.setVisibility(View.GONE);
            llConFee.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_proceed_checkout:
                // Passes the cart's own arguments on, so checkout can hand them back when the user
                // returns.
                ProShopActivity.getInstance()._proShopManager.switchTo(ProShopCheckoutFragment.class, b, 0, 0);
                break;
        }
    }
}
