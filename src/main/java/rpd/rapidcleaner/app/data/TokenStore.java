/*
 * Persists the latest token and a success flag in token_prefs; a first or changed token resets the
 * flag, so needsTokenRefresh reports true until other code sets token_success through getPrefs.
 */
package rpd.rapidcleaner.app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class TokenStore {
    private final Context context;

    public TokenStore(Context context, String token) {
        this.context = context;

        String prevToken = getPrefs().getString("get_token", "");

        // An unchanged token keeps the existing success flag.
        if (TextUtils.isEmpty(prevToken) || !TextUtils.equals(token, prevToken)) {
            getPrefs().edit().putString("get_token", token).apply();
            getPrefs().edit().putBoolean("token_success", false).apply();
        }
    }

    public boolean needsTokenRefresh() {
        return !getPrefs().getBoolean("token_success", false);
    }

    public SharedPreferences getPrefs() {
        return context.getSharedPreferences("token_prefs", Context.MODE_PRIVATE);
    }
}
