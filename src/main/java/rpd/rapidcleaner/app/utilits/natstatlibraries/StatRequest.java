/*
 * Sends one analytics event to the "stat" path. The event name, device id and device token always
 * go in as keys, while revenue and a params object are added only when they are given.
 */
package rpd.rapidcleaner.app.utilits.natstatlibraries;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class StatRequest extends NatStatRequest {

    private final String event;
    private final String deviceId;
    private final String deviceToken;
    private final Double moneyRevenue;
    private final Bundle bundle;

    public StatRequest(Context context, String event, String deviceId, String deviceToken, Double moneyRevenue, Bundle bundle,
                       com.android.volley.Response.Listener<String> listener, com.android.volley.Response.ErrorListener errorListener) {
        super(context, "stat", listener, errorListener);
        this.event = event;
        this.deviceId = deviceId;
        this.deviceToken = deviceToken;
        this.moneyRevenue = moneyRevenue;
        this.bundle = bundle;
    }

    @Override
    protected String getJsonBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event", event);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("deviceToken", deviceToken);
            // With no revenue the key is left out rather than sent as null.
            if (moneyRevenue != null) {
                jsonObject.put("moneyRevenue", moneyRevenue);
            }
            if (bundle != null) {
                JSONObject params = new JSONObject();
                // JSONObject.wrap converts each Bundle value into JSON: strings and numbers stay
                // as they are, and arrays and collections become arrays. For example, {screen:
                // "main", count: 3} becomes params {"screen":"main","count":3}. If wrap returns
                // null, put drops that name.
                for (String key : bundle.keySet()) {
                    params.put(key, JSONObject.wrap(bundle.get(key)));
                }
                jsonObject.put("params", params);
            }
        } catch (JSONException e) {
            // A failing put stops the rest of the body; the keys put before it are still sent.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
