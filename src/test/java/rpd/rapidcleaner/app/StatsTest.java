package rpd.rapidcleaner.app;

import static org.junit.Assert.*;
import static rpd.rapidcleaner.app.WidgetPushTest.server;
import static rpd.rapidcleaner.app.WidgetPushTest.until;

import android.content.Intent;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import rpd.rapidcleaner.app.activities.MainActivity;
import rpd.rapidcleaner.app.utilits.natstatlibraries.NatStatLibrary;
import rpd.rapidcleaner.app.utilits.natstatlibraries.PushReporter;
import rpd.rapidcleaner.stats.StatsServer;

/** PushReporter's calls to the stats server stand-in, their answers and errors, and the request encoding. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final PushReporter reporter = app.getStatsReporter();


    private int logged(String event) {
        return (int) FirebaseAnalytics.getInstance(app).getLogged().stream().filter(e -> e.startsWith(event)).count();
    }

    /** Job 13: the push token goes on start; with the server down it stays unsent and goes on the next resume, once. */
    @Test
    public void tokenRetriedAfterServerDown() throws Exception {
        String fcm = "fcm {\"token\":\"" + FirebaseMessaging.getInstance().getToken(app) + "\"";
        server(app).stop();
        int errors = logged("error_sending_token_device");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        until(() -> logged("error_sending_token_device") > errors);
        assertFalse(app.getSharedPreferences("token_prefs", 0).getBoolean("token_success", false));
        StatsServer server = server(app);
        try {
            controller.pause().resume();
            until(() -> app.getSharedPreferences("token_prefs", 0).getBoolean("token_success", false));
            controller.pause().resume();
            Thread.sleep(100);
            assertEquals(1, server.received().stream().filter(r -> r.startsWith(fcm)).count());
        } finally {
            server.stop();
        }
    }

    /** Job 13: stats, subscription register and check reach the server; answers and errors reach the caller. */
    @Test
    public void reporterCalls() throws Exception {
        AtomicReference<String> result = new AtomicReference<>("");
        StatsServer server = server(app);
        try {
            reporter.sendSimpleStat("widget_shown", "id-1", "tok-1", () -> result.set("ok"), () -> result.set("error"));
            until(() -> result.get().equals("ok"));
            reporter.registerSubscription("id-1", "p-1", 1, "weekly", "c-1", null, () -> result.set("registered"));
            until(() -> result.get().equals("registered"));
            reporter.verifySubscription("weekly", "p-3", "", null, valid -> result.set("sent"));
            reporter.verifySubscription("weekly", "p-2", "c-1", null, valid -> result.set("p-2 " + valid));
            until(() -> result.get().equals("p-2 false"));
            assertFalse(server.received().toString().contains("p-3"));
            assertTrue(server.received().contains("stat {\"event\":\"widget_shown\",\"deviceId\":\"id-1\",\"deviceToken\":\"tok-1\"}"));
        } finally {
            server.stop();
        }
        int errors = logged("error_sending_device_stat");
        reporter.sendSimpleStat("widget_shown", "id-1", "tok-1", () -> result.set("ok"), () -> result.set("error"));
        until(() -> result.get().equals("error"));
        assertEquals(errors + 1, logged("error_sending_device_stat"));
        reporter.verifySubscription("weekly", "p-2", "c-1", null, valid -> result.set("down " + valid));
        until(() -> result.get().equals("down true"));
    }

    private String post(String path, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(app.getString(R.string.stats_server_url) + path).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return http.getResponseCode() + (http.getResponseCode() == 200 ? " " + new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : "");
    }

    /** The encoding: a body signed for its own path is taken; one signed for another path, or altered, is refused. */
    @Test
    public void requestEncoding() throws Exception {
        String json = "{\"event\":\"e\",\"deviceId\":\"d\",\"deviceToken\":\"t\"}";
        String body = new NatStatLibrary().processLight(json, app.getPackageName(), "stat");
        StatsServer server = server(app);
        try {
            assertEquals("200 {\"data\":{\"event\":\"e\"}}", post("stat", body));
            assertEquals("403", post("fcm", body));
            assertEquals("403", post("stat", body.replace("\\\"e\\\"", "\\\"f\\\"")));
            assertEquals("[stat " + json + "]", server.received().toString());
        } finally {
            server.stop();
        }
    }
}
