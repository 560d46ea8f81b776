/*
 * Signs and wraps one request body; NatStatRequest calls it on every getBody with the package name
 * and path.
 */
package rpd.rapidcleaner.app.utilits.natstatlibraries;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stats server's request encoding, plain: the body is the JSON object {"data": json, "sign": hex}, where
 * "data" is the request's JSON text as it is and "sign" the lower-case hex HMAC-SHA256 of that text (UTF-8),
 * keyed by key + extra (UTF-8). The server checks the sign with the same key and extra.
 */
public class NatStatLibrary {

    public String processLight(String json, String key, String extra) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((key + extra).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sign = new StringBuilder();
            for (byte b : mac.doFinal(json.getBytes(StandardCharsets.UTF_8))) {
                // Each byte becomes two hex digits, so the sign always has 64 characters.
                // Formatter adds 256 to a negative Byte, so the byte -1 prints as "ff".
                sign.append(String.format("%02x", b));
            }
            return new JSONObject().put("data", json).put("sign", sign.toString()).toString();
        } catch (GeneralSecurityException | JSONException e) {
            // A failure here reaches whoever called getBody as an unchecked exception, so no
            // unsigned body is sent.
            throw new IllegalStateException(e);
        }
    }
}
