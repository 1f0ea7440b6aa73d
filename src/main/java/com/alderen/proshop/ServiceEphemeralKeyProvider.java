/*
 * Stripe's SDK calls createEphemeralKey with its API version. The method posts that version and
 * the customer id as a form to the backend on the shared OkHttp client. Each outcome is moved onto
 * the UI thread through the activity, then handed first to Stripe's listener and then to the
 * screen's listener. A refusal passes the HTTP status and raw body, and a network failure passes
 * status 0.
 */
package com.alderen.proshop;

import com.stripe.android.EphemeralKeyProvider;
import com.stripe.android.EphemeralKeyUpdateListener;
import com.alderen.AppController;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the payment backend for a Stripe ephemeral key of the customer. The key goes to Stripe's
 * listener; the listener of the screen gets the key, "Error: ..." when the backend refuses, or
 * null when the backend cannot be reached.
 */
public class ServiceEphemeralKeyProvider implements EphemeralKeyProvider {

    private static final String URL = "https://payments-b.example/api/create-ephemeral-key";

    private ProShopActivity activity;
    private String customerId;
    private ServiceProgressListener progressListener;

    public interface ServiceProgressListener {
        void onStringResponse(String response);
    }

    public ServiceEphemeralKeyProvider(ProShopActivity activity, String customerId, ServiceProgressListener progressListener) {
        this.activity = activity;
        this.customerId = customerId;
        this.progressListener = progressListener;
    }

    @Override
    public void createEphemeralKey(String apiVersion, final EphemeralKeyUpdateListener keyUpdateListener) {
        // The version comes from Stripe, so the backend receives the same API version the SDK
        // expects.
        FormBody formBody = new FormBody.Builder()
                .add("api_version", apiVersion)
                .add("customer_id", customerId)
                .build();
        Request request = new Request.Builder()
                .url(URL)
                .post(formBody)
                .build();
        AppController.getInstance().getMyHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // There is no HTTP status when the request fails, so 0 is passed with the
                        // exception message.
                        keyUpdateListener.onKeyUpdateFailure(0, e.getMessage());
                        progressListener.onStringResponse(null);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read on the OkHttp thread before posting, because reading it does
                // network I/O that must not run on the UI thread.
                final String body = response.body().string();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a 2xx status counts as a key. Anything else passes the status code
                        // and raw body to Stripe, and the body prefixed with "Error: " to the
                        // screen.
                        if (response.isSuccessful()) {
                            keyUpdateListener.onKeyUpdate(body);
                            progressListener.onStringResponse(body);
                        } else {
                            keyUpdateListener.onKeyUpdateFailure(response.code(), body);
                            progressListener.onStringResponse("Error: " + body);
                        }
                    }
                });
            }
        });
    }
}
