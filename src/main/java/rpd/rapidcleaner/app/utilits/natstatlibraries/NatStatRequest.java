/*
 * Base class for the stats-server POSTs. A subclass gives its path to the constructor and builds
 * its JSON in getJsonBody. Volley calls getBody when it sends, so the JSON is built and signed at
 * send time from the subclass's fields.
 */
package rpd.rapidcleaner.app.utilits.natstatlibraries;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;

import rpd.rapidcleaner.app.R;

/**
 * A POST of one JSON request to the stats server: the URL is the setting stats_server_url plus the path, the body
 * is getProcessedBody() (NatStatLibrary's encoding of getJsonBody()). processKey is the app's package name and
 * processExtra the path, so each body is signed for its own path.
 */
public abstract class NatStatRequest extends StringRequest {

    protected final String processKey;
    protected final String processExtra;

    public NatStatRequest(Context context, String path, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The setting and the path are joined with nothing between them. For example, a setting
        // ending in "/" plus the path "stat" gives ".../stat".
        super(Method.POST, context.getString(R.string.stats_server_url) + path, listener, errorListener);
        this.processKey = context.getPackageName();
        this.processExtra = path;
        // Volley does not cache the response, so each send reaches the server.
        setShouldCache(false);
    }

    protected abstract String getJsonBody();

    protected String getProcessedBody() {
        return new NatStatLibrary().processLight(getJsonBody(), processKey, processExtra);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // Encoded as UTF-8 to match the charset in getBodyContentType, and built again on each
        // call.
        return getProcessedBody().getBytes(StandardCharsets.UTF_8);
    }
}
