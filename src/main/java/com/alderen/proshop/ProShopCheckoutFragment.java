/*
 * Runs the card payment for the cart. It makes sure a Stripe customer id exists, reading it from
 * preferences or creating one through a server call, then starts a Stripe CustomerSession and
 * after it a PaymentSession whose listener shows the chosen card. Submitting checks the email and
 * the card, then sends the customer id, card source, email and school to ProShopService. On
 * success it stores the invoice path, reads the invoice and its items from the Firebase database,
 * clears the local cart rows and opens the receipt screen. CUSTOMER_ID, stripeToken and
 * isCardDetected are written by the session callbacks and read on submit.
 */
package com.alderen.proshop;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.stripe.android.CustomerSession;
import com.stripe.android.PaymentSession;
import com.stripe.android.PaymentSessionConfig;
import com.stripe.android.PaymentSessionData;
import com.stripe.android.model.Customer;
import com.stripe.android.model.CustomerSource;
import com.alderen.AppController;
import com.alderen.BuildConfig;
import com.alderen.R;
import com.alderen.db.DBAccess;
import com.alderen.helper.Commons;
import com.alderen.helper.PrefManager;
import com.alderen.model.ProShopStudent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ProShopCheckoutFragment extends Fragment implements View.OnClickListener {

    private View v;
    private TextView tvPaymentCard, tvSubmit, tvBack;
    private ImageView ivBack;
    private LinearLayout llPaymentMethod;
    /**
     * CUSTOMER_ID is set from preferences, from the create-customer response or from the retrieved
     * Stripe customer, and it is the id sent with the order.
     */
    private String CUSTOMER_ID, EPHEMERAL_KEY, cId;
    private ProgressDialogFragment mProgressDialogFragment;
    private PaymentSession mPaymentSession;
    /**
     * Id of the customer's default source, filled when the customer is retrieved and sent as the
     * payment token.
     */
    private String stripeToken;
    private boolean paymentSessionInitialized;
    private String version;
    /**
     * Gate for submit: it is set true only after a default source was found on the retrieved
     * customer.
     */
    private boolean isCardDetected = false;
    private PrefManager preferences;
    private Bundle b, receiptBundle;
    private List<ProShopStudent> list = new ArrayList<>();
    /**
     * Filled asynchronously by the per-item Firebase lookups in getReceipts and bundled for the
     * receipt screen.
     */
    private List<ProShopItem> itemList = new ArrayList<>();
    private EditText etEmail;
    /**
     * Written by getCustomerId on the AsyncTask's background thread and read in onPostExecute to
     * decide whether to save the id and start the session.
     */
    boolean  success = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_proshop_checkout, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        b = getArguments();
        // The toolbar is hidden here and shown again only by the back actions in onClick.
        ProShopActivity.getInstance().hideToolbar();

        llPaymentMethod = v.findViewById(R.id.ll_credit_card);
        tvPaymentCard = v.findViewById(R.id.tv_payment_card);
        tvSubmit = v.findViewById(R.id.tv_proshop_submit);
        tvBack = v.findViewById(R.id.tv_proshop_back);
        ivBack = v.findViewById(R.id.iv_proshop_back);
        etEmail = v.findViewById(R.id.et_email);

        tvBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        llPaymentMethod.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);

        mProgressDialogFragment = ProgressDialogFragment.newInstance(R.string.process_payment);
        preferences = PrefManager.getInstance(ProShopActivity.getInstance());

        // Email saved after the last successful order, used to prefill the field.
        String email = preferences.getString(PrefManager.KEY_EMAIL_CHECKOUT);

        if(!TextUtils.isEmpty(email)) {
            etEmail.setText(String.valueOf(email));
        }

        // Runs last so the views that the session listener writes to are already bound.
        initSessions();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result of the payment-method screen opened by
        // presentPaymentMethodSelection, so the PaymentSession can update its data and call its
        // listener.
        mPaymentSession.handlePaymentData(requestCode, resultCode, data);
    }

    private void initSessions() {

        CUSTOMER_ID = PrefManager.getInstance(ProShopActivity.getInstance()).getString(PrefManager.KEY_CUSTOMER_ID);

        System.out.println("CUSTOMER ID: " + CUSTOMER_ID);

        // With no stored id a network round trip comes first, and the customer session is then
        // started from that task's callback rather than here.
        if (TextUtils.isEmpty(CUSTOMER_ID)) {
            requestCustomerId();
        } else {
            setupCustomerSession(CUSTOMER_ID);
        }
    }

    /**
     * Held in a field; the key provider built in setupCustomerSession receives it and reports its
     * responses to it.
     */
    ServiceEphemeralKeyProvider.ServiceProgressListener serviceProgressListener;

    private void setupCustomerSession(final String cId) {

        serviceProgressListener =
                new ServiceEphemeralKeyProvider.ServiceProgressListener() {
                    @Override
                    public void onStringResponse(String response) {
                        // A null response shows a generic failure, and text starting with "Error:
                        // " is shown as is; any other response shows nothing. A null response
                        // never reaches the second check, because TextUtils.isEmpty treats null as
                        // empty.
                        if (response == null) {
                            //run dialog
                            new AlertDialog.Builder(ProShopActivity.getInstance())
                                    .setMessage("Failed to verify payment info.")
                                    .show();
                        }
                        if (!TextUtils.isEmpty(response) && response.startsWith("Error: ")) {
                            new AlertDialog.Builder(ProShopActivity.getInstance())
                                    .setMessage(response)
                                    .show();
                        }
                    }
                };
        ServiceEphemeralKeyProvider mEphemeralKeyProvider = new ServiceEphemeralKeyProvider(ProShopActivity.getInstance(), cId, serviceProgressListener);
        // The customer session is initialized before setupPaymentSession runs, since the
        // PaymentSession built there works through it.
        CustomerSession.initCustomerSession(mEphemeralKeyProvider);

        setupPaymentSession();
    }


    /**
     * Plain titled alert with one OK button that only dismisses it.
     */
    private void displayError(String detail) {
        AlertDialog dialog = new AlertDialog.Builder(ProShopActivity.getInstance()).create();
        dialog.setTitle("Error");
        dialog.setMessage(detail);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        dialog.show();
    }

    private void setupPaymentSession() {
        mPaymentSession = new PaymentSession(ProShopActivity.getInstance());
        // This listener is the only place the screen learns the chosen card; PaymentSessionConfig
        // is left at its defaults.
        mPaymentSession.init(new PaymentSession.PaymentSessionListener() {
            @Override
            public void onCommunicatingStateChanged(boolean isCommunicating) {
                System.out.println("PAYMENT COMMUNICATION: " + isCommunicating);

                // Each start of communication opens a new spinner, and the end of communication
                // hides it one second later.
                if (isCommunicating) {
                    showProgressDialog();
                    // update ui to indicate that the SDK is attempting to retrieve payment
                // information from the Customer object on the server and the list of customer
                // sources that the customer can select from.
                } else {
                    // update the ui to indicate that communication has stopped.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onError(int errorCode, @Nullable String errorMessage) {
                System.out.println("PAYMENT SESSION ERROR: " + errorMessage);
                // Shows the SDK's message in the shared error alert.
                displayError(errorMessage);
            }

            @Override
            public void onPaymentSessionDataChanged(@NonNull PaymentSessionData data) {
                System.out.println("PAYMENT DATA CHANGE: " + data.getPaymentResult() +
                        "~" + data.getSelectedPaymentMethodId());

                // A selection triggers a fresh fetch of the customer. The card that is shown and
                // charged is the customer's default source, not the selected id itself.
                if(data.getSelectedPaymentMethodId() != null) {
                    CustomerSession.getInstance().retrieveCurrentCustomer(
                            new CustomerSession.CustomerRetrievalListener() {
                                @Override
                                public void onCustomerRetrieved(@NonNull Customer customer) {
                                    // Reset first, so a customer with no default source or a
                                    // failed fetch leaves submit blocked.
                                    isCardDetected = false;
                                    String selectedId = customer.getDefaultSource();
                                    if(selectedId == null) {
                                        displayError("No payment method selected");
                                        return;
                                    }

                                    // If the default source id is not found among the customer's
                                    // sources, the card fields stay unchanged.
                                    CustomerSource source = customer.getSourceById(selectedId);

                                    if (source != null) {
                                        stripeToken = source.getId();
                                        CUSTOMER_ID = customer.getId();
                                        try {
                                            // Set before the label is built, so if the JSON has no
                                            // card key the card still counts for submit and only
                                            // the label update is skipped.
                                            isCardDetected = true;
                                            tvPaymentCard.setText(source.toJson().getJSONObject("card").get("brand") + " " + source.toJson().getJSONObject("card").get("last4"));
                                        } catch (JSONException ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onError(int errorCode, @Nullable String errorMessage) {
                                    isCardDetected = false;
                                }
                            }
                    );
                }
                // Submit is enabled here once the SDK reports the payment ready to charge.
                if (data.isPaymentReadyToCharge()) {
                    tvSubmit.setEnabled(true);
                }

                if(mPaymentSession.getPaymentSessionData() != null) {
                    System.out.println("PAYMENT SESSION DATA: " +
                            mPaymentSession.getPaymentSessionData().getPaymentResult() +
                            "~~~IS PAYMENT READY: " + mPaymentSession.getPaymentSessionData().isPaymentReadyToCharge() +
                            "~~~" +
                            mPaymentSession.getPaymentSessionData().getSelectedPaymentMethodId() +
                            "~~~" +
                            mPaymentSession.getPaymentSessionData().getCartTotal() +
                            "~~~" +
                            mPaymentSession.getPaymentSessionData().getShippingInformation() +
                            "~~~" +
                            mPaymentSession.getPaymentSessionData().getShippingMethod() +
                            "~~~" +
                            mPaymentSession.getPaymentSessionData().getShippingTotal());
                }

            }
        }, new PaymentSessionConfig.Builder().build());

    }

    /**
     * Fetches a customer id off the main thread behind a non-cancelable spinner. On success the id
     * is saved to preferences and the customer session starts. Otherwise the id is cleared, a
     * message dialog is shown and no session starts, so mPaymentSession stays null and tapping the
     * card row does nothing.
     */
    private void requestCustomerId() {

        new AsyncTask<Void, Void, String>() {
            ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = new ProgressDialog(ProShopActivity.getInstance());
                pd.setCancelable(false);
                pd.setMessage("Checking Customer ID...");
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.show();
            }

            @Override
            protected String doInBackground(Void... voids) {
                return getCustomerId();
            }

            @Override
            protected void onPostExecute(String s) {
                pd.dismiss();
                if (success) {
                    PrefManager.getInstance(ProShopActivity.getInstance()).save(PrefManager.KEY_CUSTOMER_ID, CUSTOMER_ID);
                    setupCustomerSession(CUSTOMER_ID);
                }else{
                    CUSTOMER_ID = null;
                    genericDialog = Commons.getMessageDialog(ProShopActivity.getInstance(), "Something went wrong preparing your account.", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            genericDialog.dismiss();
                        }
                    });
                    genericDialog.show();
                }
            }
        }.execute();

    }

    /**
     * Blocking POST with an empty form body through the app's shared OkHttpClient, so it must run
     * off the main thread. The id is returned only when the response is HTTP-successful and its
     * JSON has success equal to the string "true". A JSON reply without that value sets success
     * false, while a network or parse error returns null and leaves success as it was.
     */
    private String getCustomerId() {
        String url = "";

        // This build's app type is not USWCMA_DEV, so the second URL is the one used.
        if(BuildConfig.app_type.equals("USWCMA_DEV")){
            url = "https://payments-a.example/api/create-stripe-customer";
        }else{
            url = "https://payments-b.example/api/create-stripe-customer";
        }
        String result = null;
        OkHttpClient client = AppController.getInstance().getMyHttpClient();
        FormBody formBody = new FormBody.Builder().build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        // try-with-resources closes the response on every path out of this block.
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                result = response.body().string();
                System.out.println("RESPONSE RESULT: " + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    // getString throws on a missing key, which lands in the JSONException catch
                    // below.
                    if (jsonObject.getString("success").equals("true")) {
                        success = true;
                        CUSTOMER_ID = jsonObject.getString("customerId");
                        return CUSTOMER_ID;
                    }
                    success = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * path is the order location from ProShopService and must have the form group/number; without
     * a slash, parts[1] throws.
     */
    private void getReceipts(String path) {
        receiptBundle = new Bundle();
        String[] parts = path.split("/");
        String invoiceGroup = parts[0];
        String invoiceNumber = parts[1];

        //end the Stripe customer and payment sessions
        CustomerSession.endCustomerSession();
        mPaymentSession.onDestroy();

        //get data from servers
        AppController.getFBDatabaseReference().child("shop").child("invoices").child(invoiceGroup).child(invoiceNumber)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // toString accepts the fee whether it is stored as a number or as a
                        // string; it is then parsed to a double for the receipt.
                        final String conFee = dataSnapshot.child("convenienceFee").getValue().toString();
                        DBAccess db = AppController.getInstance().getDbAccess();
                         // Reloads the same local rows the cart showed, so the rows just paid for
                         // can be deleted below.
                         list = db.getAllProShopItemWithStudents(FirebaseInstanceId.getInstance().getToken(), preferences.getString(PrefManager.KEY_SCHOOL));
                        final String date = (String) dataSnapshot.child("date").getValue();
                        final Double fee = Double.parseDouble(conFee);

                        Iterable<DataSnapshot> items = dataSnapshot.child("items").getChildren();

                        for (DataSnapshot ds : items) {

                            final String itemId = ds.getKey();
                            // The quantity is the number of children under this item's orders node
                            // in the invoice.
                            final long itemCount = dataSnapshot.child("items").child(itemId).child("orders").getChildrenCount();

                            // Item details come from the shop items node by id; each reply appends
                            // one entry to itemList whenever it arrives.
                            AppController.getFBDatabaseReference().child("shop").child("items").child(itemId)
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    ProShopItem item = new ProShopItem();

                                    String title = (String) dataSnapshot.child("title").getValue();
                                    String description = (String) dataSnapshot.child("description").getValue();
                                    String price = dataSnapshot.child("price").getValue().toString();

                                    item.setTitle(title);
                                    item.setDescription(description);
                                    item.setPrice(price);
                                    item.setItemCount(itemCount);

                                    itemList.add(item);
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });

                        }

                        // Navigation runs 3000 ms later on the main thread, and the bundle carries
                        // itemList as it stands then, holding the items whose lookups have
                        // completed by that time.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressDialog();

                                receiptBundle.putParcelableArrayList("item_list", (ArrayList) itemList);
                                receiptBundle.putString("date", date);
                                receiptBundle.putDouble("con_fee", fee);
                                receiptBundle.putString("inv_number", invoiceNumber);
                                // The receipt screen reads the items, date, fee and invoice number
                                // under these keys.
                                ProShopActivity.getInstance()._proShopManager.switchTo(ProShopReceiptDetailFragment.class, receiptBundle, 0, 0);
                            }
                        }, 3000);

                        //delete data from local database
                        for(ProShopStudent student : list) {
                            AppController.getInstance().getDbAccess().deleteAllProShopItemWithStudents(preferences.getString(PrefManager.KEY_SCHOOL), student.getProShopItemId());
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A read failure hides the spinner and shows the database message instead
                        // of navigating.
                        hideProgressDialog();
                        showDialog(databaseError.getMessage());
                    }
                });

    }

    /**
     * pd is shared by the payment listener and the submit flow. Each show replaces the reference,
     * so hide dismisses only the latest dialog.
     */
    ProgressDialog pd;
    Dialog genericDialog;

    private void showProgressDialog() {
        pd = new ProgressDialog(ProShopActivity.getInstance());
        pd.setCancelable(false);
        pd.setMessage("Please Wait...");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();
    }

    private void hideProgressDialog() {
        // The checks let hide run before any show or after an earlier dismiss.
        if (pd != null && pd.isShowing())
            pd.dismiss();
    }


    private void showDialog(String msg) {
        genericDialog = Commons.getMessageDialog(ProShopActivity.getInstance(), msg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                genericDialog.dismiss();
            }
        });
        genericDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_credit_card:

                // mPaymentSession is null until a customer id exists and the customer session has
                // started.
                if (mPaymentSession != null)
                    mPaymentSession.presentPaymentMethodSelection();

                break;
            case R.id.tv_proshop_submit:
                String email = etEmail.getText().toString();

                if (TextUtils.isEmpty(email)) {
                    etEmail.setError("Email is required.");
                    etEmail.requestFocus();
                    return;
                }

                // Uses Android's built-in email address pattern.
                if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    etEmail.setError("Invalid email.");
                    etEmail.requestFocus();
                    return;
                }

                // A card must have been found on the customer; otherwise only the select-payment
                // message is shown.
                if (isCardDetected) {
                    showProgressDialog();
                    // The shared fields are copied at tap time into the values sent with the
                    // request.
                    String cc = CUSTOMER_ID;
                    String token = stripeToken;
                    String email_ = email;
                    String schoolId = preferences.getString(PrefManager.KEY_SCHOOL);

                    ProShopService.OnProShopRequest request = new ProShopService.OnProShopRequest() {
                        @Override
                        public void onSuccess(String location) {
                            // location is the invoice path that getReceipts later splits; it is
                            // stored locally, and all stored invoice numbers are logged.
                            AppController.getInstance().getDbAccess().storeInvoiceNumber(location);

                            for (String value : AppController.getInstance().getDbAccess().getInvoiceNumber()) {
                                Log.d("string_sqlite", value);
                            }
                            // The email is saved only after a successful order, for the prefill in
                            // initViews.
                            preferences.save(PrefManager.KEY_EMAIL_CHECKOUT, etEmail.getText().toString());
                            getReceipts(location);

                        }

                        @Override
                        public void onFailed(final String errorMessage) {
                            // onFailed moves to the UI thread before touching the dialogs.
                            ProShopActivity.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgressDialog();
                                    showDialog(errorMessage);
                                }
                            });
                        }

                        @Override
                        public void onRequesting(boolean requesting) {
                        }
                    };
                    // Creating the service with this listener is the whole submit call; no
                    // reference to it is kept.
                    new ProShopService(cc, token, email_, schoolId, request);

                } else {
                    showDialog(getString(R.string.select_payment_method));
                }

                break;



            case R.id.iv_proshop_back:
            case R.id.tv_proshop_back:

                // Restores the toolbar hidden in initViews and returns to the cart with the same
                // arguments this fragment received.
                ProShopActivity.getInstance().showToolbar();
                ProShopActivity.getInstance()._proShopManager.switchTo(ProShopCartFragment.class, b, 0, 0);

                break;



        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("ProShopCheckoutFragment DESTROYED");
        // Ends the customer session; the payment session is cleaned up only if it was ever
        // created.
        CustomerSession.endCustomerSession();
        if (mPaymentSession != null)
            mPaymentSession.onDestroy();
    }
}
