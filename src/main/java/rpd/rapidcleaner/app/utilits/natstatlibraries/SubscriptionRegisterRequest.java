/*
 * Registers a purchase with the stats server at "purchases/register". The body carries the user
 * id, purchase token, os code, product id and conversion id, plus serverKey only when one is set.
 */
package rpd.rapidcleaner.app.utilits.natstatlibraries;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionRegisterRequest extends NatStatRequest {

    private final String userId;
    private final String token;
    private final int os;
    private final String productId;
    private final String conversionId;
    private final String serverKey;

    public SubscriptionRegisterRequest(Context context, String userId, String token, int os, String productId, String conversionId, String serverKey,
                                       com.android.volley.Response.Listener<String> listener, com.android.volley.Response.ErrorListener errorListener) {
        super(context, "purchases/register", listener, errorListener);
        this.userId = userId;
        this.token = token;
        this.os = os;
        this.productId = productId;
        this.conversionId = conversionId;
        this.serverKey = serverKey;
    }

    @Override
    protected String getJsonBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Android's put removes the name for a null value, so null fields are left out rather
            // than sent as JSON null.
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
            // The field is an int, so it goes in as a JSON number.
            jsonObject.put("os", os);
            jsonObject.put("productId", productId);
            jsonObject.put("conversionId", conversionId);
            // TextUtils.isEmpty is true for null and for "", so both leave the serverKey key out.
            if (!TextUtils.isEmpty(serverKey)) {
                jsonObject.put("serverKey", serverKey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
