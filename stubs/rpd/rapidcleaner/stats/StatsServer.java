// Stand-in for the stats server that PushReporter's requests go to: a small HTTP server on 127.0.0.1 that checks
// NatStatLibrary's encoding, keeps what it got in memory and answers each path the app posts to with JSON.
package rpd.rapidcleaner.stats;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each request body is {"data": json, "sign": hex} with sign = hex HMAC-SHA256 of data keyed by key + path, where
 * key is the app's package name (NatStatRequest.processKey) and path the request's path (its processExtra).
 * Paths: fcm, stat, push/click, purchases/register, purchases/check (asks the store, as a real server does: valid
 * when the billing stand-in holds a purchase with that token and product). A bad sign gets 403, an unknown path 404.
 */
public class StatsServer {
    private static final String KEY = "rpd.rapidcleaner.app";

    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** What the server got so far, one entry a request: "path data-json". */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        int code = 200;
        JSONObject answer = new JSONObject();
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String json = body.getString("data");
            if (!MessageDigest.isEqual(sign(json, KEY + path).getBytes(StandardCharsets.UTF_8),
                    body.getString("sign").getBytes(StandardCharsets.UTF_8))) {
                code = 403;
                answer.put("error", "bad sign");
            } else {
                JSONObject data = new JSONObject(json);
                JSONObject result = new JSONObject();
                switch (path) {
                    case "fcm":
                    case "push/click":
                        result.put("token", data.getString("token"));
                        break;
                    case "stat":
                        result.put("event", data.getString("event"));
                        break;
                    case "purchases/register":
                        result.put("registered", true);
                        break;
                    case "purchases/check":
                        result.put("valid", inStore(data.getString("purchaseToken"), data.getString("productId")));
                        break;
                    default:
                        code = 404;
                }
                if (code == 200) {
                    received.add(path + " " + json);
                    answer.put("data", result);
                } else {
                    answer.put("error", "unknown path " + path);
                }
            }
        } catch (JSONException e) {
            code = 400;
            answer = new JSONObject();
            try {
                answer.put("error", e.getMessage());
            } catch (JSONException ignored) {
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static boolean inStore(String purchaseToken, String productId) {
        for (Purchase purchase : BillingClient.newBuilder(null).build().queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList())
            if (purchase.getPurchaseToken().equals(purchaseToken) && purchase.getSkus().contains(productId)) return true;
        return false;
    }

    private static String sign(String json, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(json.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
