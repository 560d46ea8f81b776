/*
 * Builds a Volley request to the "fcm" endpoint that carries the device's push token, its current
 * UTC offset and its UI language. The constructor reads the token and the language once.
 * getJsonBody puts them, together with a freshly formatted offset, into JSON each time it is
 * called. getProcessedBody passes that JSON, with the inherited processKey and processExtra,
 * through NatStatLibrary.processLight.
 */
package rpd.rapidcleaner.app.utilits.natstatlibraries;

import android.content.Context;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmTokenRequest extends NatStatRequest {

    private final String token;
    private final String locale;

    public FcmTokenRequest(Context context, String token,
                           com.android.volley.Response.Listener<String> listener, com.android.volley.Response.ErrorListener errorListener) {
        super(context, "fcm", listener, errorListener);
        this.token = token;
        // Only the language code of the current configuration locale is kept, for example "en" for
        // an English (US) device, and it is read once when the request is built.
        this.locale = context.getResources().getConfiguration().locale.getLanguage();
    }

    private String formatTimezoneOffset() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        Date currentLocalTime = cal.getTime();
        // The formatter is given no zone, so "Z" prints the offset of the JVM default zone, not
        // GMT; a device set to UTC+3 gets "+0300". The GMT calendar only supplies the current
        // instant.
        DateFormat date = new SimpleDateFormat("Z");
        String localTime = date.format(currentLocalTime);
        Log.d("TimeZone", "getTimeZone: " + localTime);
        return localTime;
    }

    @Override
    protected String getProcessedBody() {
        return new NatStatLibrary().processLight(getJsonBody(), processKey, processExtra);
    }

    @Override
    protected String getJsonBody() {
        JSONObject jsonObject = new JSONObject();
        // If a put throws, the exception is only printed, and the fields added so far are still
        // serialized and returned.
        try {
            jsonObject.put("token", token);
            jsonObject.put("timezone", formatTimezoneOffset());
            jsonObject.put("locale", locale);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
