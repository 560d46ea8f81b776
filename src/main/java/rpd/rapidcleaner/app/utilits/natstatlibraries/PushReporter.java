/*
 * Sends device statistics, push tokens, push-click reports and subscription checks to the backend,
 * and reports failures to an AnalyticsTracker. Each public method builds a request object, wires
 * success and error lambdas into it and adds it to the instance's single RequestQueue. The call
 * therefore returns at once, and results arrive later through those lambdas. The three
 * report*Error helpers share one shape: they log an analytics event whose "error" parameter is the
 * HTTP status if the server answered, otherwise the error message.
 */
package rpd.rapidcleaner.app.utilits.natstatlibraries;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import rpd.rapidcleaner.app.data.TokenStore;
import rpd.rapidcleaner.app.data.analytics.AnalyticsTracker;

public class PushReporter {

    /**
     * Created once per PushReporter, and every request in this class goes through it; each new
     * PushReporter starts a queue of its own.
     */
    private final RequestQueue requestQueue;
    private final Context context;
    private final AnalyticsTracker listener;

    public PushReporter(Context context, AnalyticsTracker listener) {
        this.requestQueue = Volley.newRequestQueue(context);
        this.context = context;
        this.listener = listener;
    }

    private void reportClickPushError(VolleyError error) {
        Bundle bundle = new Bundle();
        // A status code exists only when the server replied, so a 500 reply gives "500". A timeout
        // or no-connection error has no networkResponse, so its message is used instead.
        if (error.networkResponse != null) {
            bundle.putString("error", String.valueOf(error.networkResponse.statusCode));
        } else {
            bundle.putString("error", error.getMessage());
        }
        listener.logEventWithParams("error_sending_click_push", bundle);
    }

    private void reportTokenError(VolleyError error) {
        Log.d("SendFCM", "Error");
        Bundle bundle = new Bundle();
        if (error.networkResponse != null) {
            bundle.putString("error", String.valueOf(error.networkResponse.statusCode));
        } else {
            bundle.putString("error", error.getMessage());
        }
        listener.logEventWithParams("error_sending_token_device", bundle);
    }

    /**
     * Unlike the other two helpers, this one also runs the caller's errorAction after logging the
     * event, if one was given.
     */
    private void reportStatError(Runnable errorAction, VolleyError error) {
        Bundle bundle = new Bundle();
        if (error.networkResponse != null) {
            bundle.putString("error", String.valueOf(error.networkResponse.statusCode));
        } else {
            bundle.putString("error", error.getMessage());
        }
        listener.logEventWithParams("error_sending_device_stat", bundle);
        if (errorAction != null)
            errorAction.run();
    }

    /**
     * Shortcut for sendStat with no revenue and no extra parameters, so the same empty-event rule
     * applies.
     */
    public void sendSimpleStat(String event, String deviceId, String deviceToken, Runnable successAction, Runnable errorAction) {
        sendStat(event, deviceId, deviceToken, null, null, successAction, errorAction);
    }

    public void sendFcmToken(TokenStore tokenStore, String token) {
        FcmTokenRequest request = new FcmTokenRequest(context, token,
                response -> {
                    Log.d("SendFCM", "Success");
                    // The "token_success" flag is set only on a successful reply. A failure leaves
                    // the flag as it was and is only reported to analytics.
                    tokenStore.getPrefs().edit().putBoolean("token_success", true).apply();
                },
                this::reportTokenError);

        requestQueue.add(request);
    }

    public void sendStat(String event, String deviceId, String deviceToken, Double moneyRevenue, Bundle bundle, Runnable successAction, Runnable errorAction) {
        // A null or empty event sends nothing and runs neither successAction nor errorAction, so a
        // caller waiting on them gets no signal.
        if (event == null || event.isEmpty()) return;

        StatRequest request = new StatRequest(
                context,
                event,
                deviceId,
                deviceToken,
                moneyRevenue,
                bundle,
                response -> {
                    if (successAction != null)
                        successAction.run();
                },
                error -> reportStatError(errorAction, error));

        requestQueue.add(request);
    }

    public void sendFirebaseMessage(String token) {
        FirebaseMessageRequest request = new FirebaseMessageRequest(context, token,
                response -> Log.d("FirebaseMes", "Success"),
                this::reportClickPushError);

        requestQueue.add(request);
    }

    public void verifySubscription(String productId, String purchaseToken, String conversionId, String serverKey, ValidityCallback callback) {
        Log.d("RapidCleaner", "Verification subscription started");
        // With no conversionId the method returns without sending a request and without calling
        // callback, so a caller cannot count on always receiving a result.
        if (conversionId == null || conversionId.isEmpty()){
            return;
        }
        PurchaseCheckRequest request = new PurchaseCheckRequest(
                context,
                productId,
                purchaseToken,
                conversionId,
                serverKey,
                response -> {
                    Log.d("RapidCleaner", "Verification subscription success");
                    if (callback != null) {
                        try {
                            // Expects a reply shaped like {"data":{"valid":false}}, which yields
                            // onResult(false). A missing data object or valid field throws and is
                            // handled by the catch below.
                            boolean isValid = new JSONObject(response)
                                    .getJSONObject("data")
                                    .getBoolean("valid");
                            Log.d("RapidCleaner", "Verification subscription, valid: " + isValid);

                            callback.onResult(isValid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unreadable answer counts as a valid subscription
                            callback.onResult(true);
                        }
                    }
                },
                error -> {
                    Log.d("RapidCleaner", "Verification subscription failed");
                    // A failed check counts as a valid subscription
                    if (callback != null) {
                        callback.onResult(true);
                    }
                });

        requestQueue.add(request);
    }

    public void registerSubscription(String userId, String token, int os, String productId, String conversionId, String serverKey, Runnable successAction) {
        Log.d("RapidCleaner", "Register subscription started");
        // Same early return as verifySubscription: with no conversionId no request is sent and
        // successAction never runs.
        if (conversionId == null || conversionId.isEmpty()){
            return;
        }
        SubscriptionRegisterRequest request = new SubscriptionRegisterRequest(
                context,
                userId,
                token,
                os,
                productId,
                conversionId,
                serverKey,
                response -> {
                    Log.d("RapidCleaner", "Register subscription success");
                    if (successAction != null) {
                        successAction.run();
                    }
                },
                error -> Log.d("RapidCleaner", "Register subscription failed")
        );
        requestQueue.add(request);
    }

    /**
     * Receives the outcome of verifySubscription for each request actually sent. It gets true on a
     * network failure or an unreadable reply as well as on a confirmed valid subscription.
     */
    public interface ValidityCallback {
        void onResult(boolean isValid);
    }
}
