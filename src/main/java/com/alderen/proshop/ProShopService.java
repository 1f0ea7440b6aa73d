/*
 * Builds a single form POST in the constructor and enqueues it at once on the app's shared OkHttp
 * client; there is no separate send method. After the fixed fields, it adds one item_id[] and
 * student[] pair for each cart row DBAccess holds for this token and school. onRequesting(true)
 * runs on the constructing thread before the request starts. The rest goes through a main-looper
 * Handler: onRequesting(false), then exactly one of onSuccess or onFailed.
 */
package com.alderen.proshop;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.alderen.AppController;
import com.alderen.model.ProShopStudent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the charge of the cart to the payment backend as soon as it is made: the customer, the
 * card source, the e-mail for the receipt, the school and the cart rows of this device. The
 * backend answers with the path "group/number" of the invoice it recorded.
 */
public class ProShopService {

    private static final String URL = "https://payments-b.example/api/proshop-charge";

    private OnProShopRequest callback;
    /**
     * OkHttp delivers responses on a background thread. Posting through this main-looper handler
     * lets callbacks touch views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface OnProShopRequest {
        void onSuccess(String location);

        void onFailed(String errorMessage);

        void onRequesting(boolean requesting);
    }

    public ProShopService(String customerId, String stripeSourceId, String email, String schoolId, OnProShopRequest callback) {
        this.callback = callback;
        // This is the same token the item adapter used to store cart rows, so the query below
        // finds those rows.
        String token = FirebaseInstanceId.getInstance().getToken();

        FormBody.Builder form = new FormBody.Builder()
                .add("customer_id", customerId)
                .add("source", stripeSourceId)
                .add("email", email)
                .add("school_id", schoolId)
                .add("device_token", token);
        // The two arrays grow in step, so entry i of item_id[] belongs to entry i of student[].
        // Two rows add each key twice, and an empty cart adds neither.
        for (ProShopStudent row : AppController.getInstance().getDbAccess().getAllProShopItemWithStudents(token, schoolId)) {
            form.add("item_id[]", row.getProShopItemId());
            form.add("student[]", row.getStudent());
        }
        Request request = new Request.Builder()
                .url(URL)
                .post(form.build())
                .build();

        callback.onRequesting(true);
        AppController.getInstance().getMyHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed("The payment server could not be reached. You have not been charged.");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as a string before parsing.
                String body = response.body().string();
                try {
                    JSONObject json = new JSONObject(body);
                    // Success needs both an HTTP 2xx status and a "success" field whose text is
                    // "true"; optString turns a JSON boolean true into "true" too.
                    if (response.isSuccessful() && "true".equals(json.optString("success"))) {
                        // A successful answer without "location" throws JSONException here and
                        // ends in the generic failure message below.
                        final String location = json.getString("location");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ProShopService.this.callback.onRequesting(false);
                                ProShopService.this.callback.onSuccess(location);
                            }
                        });
                        return;
                    }
                    // A declined charge or a non-2xx answer with a JSON body ends here, showing
                    // the server's "message" when it has one.
                    failed(json.optString("message", "The payment was declined. You have not been charged."));
                } catch (JSONException e) {
                    // Reached for a body that is not JSON, for example an HTML error page.
                    failed("The payment could not be completed. You have not been charged.");
                }
            }
        });
    }

    /**
     * Posts to the main thread in the same order as success: the progress flag is cleared first,
     * then the error goes out.
     */
    private void failed(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRequesting(false);
                callback.onFailed(message);
            }
        });
    }
}
