/*
 * Builds a Volley request to the "purchases/check" endpoint that asks the server about a purchase.
 * The constructor stores the purchase fields. getJsonBody turns them into a JSON object, and
 * getProcessedBody passes that JSON, with the inherited processKey and processExtra, through
 * NatStatLibrary.processLight.
 */
package rpd.rapidcleaner.app.utilits.natstatlibraries;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseCheckRequest extends NatStatRequest {

    private final String productId;
    private final String purchaseToken;
    private final String conversionId;
    private final String serverKey;

    public PurchaseCheckRequest(Context context, String productId, String purchaseToken, String conversionId, String serverKey,
                                com.android.volley.Response.Listener<String> listener, com.android.volley.Response.ErrorListener errorListener) {
        super(context, "purchases/check", listener, errorListener);
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.conversionId = conversionId;
        this.serverKey = serverKey;
    }

    @Override
    protected String getProcessedBody() {
        return new NatStatLibrary().processLight(getJsonBody(), processKey, processExtra);
    }

    @Override
    protected String getJsonBody() {
        JSONObject jsonObject = new JSONObject();
        // A JSONException is only printed, and whatever was put before it is still returned as the
        // body.
        try {
            jsonObject.put("productId", productId);
            jsonObject.put("purchaseToken", purchaseToken);
            jsonObject.put("conversionId", conversionId);
            // TextUtils.isEmpty treats null and "" alike, so serverKey is left out of the body in
            // both cases. productId, purchaseToken and conversionId are always put.
            if (!TextUtils.isEmpty(serverKey)) {
                jsonObject.put("serverKey", serverKey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
