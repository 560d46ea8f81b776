/*
 * Reports a push click to the stats server by posting to the "push/click" path. The JSON holds
 * only the token, and NatStatRequest signs it for that path.
 */
package rpd.rapidcleaner.app.utilits.natstatlibraries;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessageRequest extends NatStatRequest {

    private final String token;

    public FirebaseMessageRequest(Context context, String token,
                                  com.android.volley.Response.Listener<String> listener, com.android.volley.Response.ErrorListener errorListener) {
        super(context, "push/click", listener, errorListener);
        this.token = token;
    }

    @Override
    protected String getJsonBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Android's JSONObject.put removes the name when the value is null, so a null token
            // gives the body {}.
            jsonObject.put("token", token);
        } catch (JSONException e) {
            // On failure the stack trace is printed and the body is still sent with whatever was
            // put before the failure.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
