/*
 * Calls PushReporter directly and waits with WidgetPushTest.until, which idles the main looper
 * until a callback has written the expected text into one shared reference. A StatsServer is
 * started on the app's port for the first part and stopped in a finally block. The calls after it
 * run against a closed port, so the same methods are seen on their error path.
 */
package rpd.rapidcleaner.app;

import static org.junit.Assert.*;
import static rpd.rapidcleaner.app.WidgetPushTest.server;
import static rpd.rapidcleaner.app.WidgetPushTest.until;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import rpd.rapidcleaner.app.utilits.natstatlibraries.PushReporter;
import rpd.rapidcleaner.stats.StatsServer;

/** PushReporter's calls to the stats server stand-in, their answers and errors. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final PushReporter reporter = app.getStatsReporter();


    /**
     * Counts the logged FirebaseAnalytics entries that start with the event name, so a count taken
     * before a call and one taken after show how many it added.
     */
    private int logged(String event) {
        return (int) FirebaseAnalytics.getInstance(app).getLogged().stream().filter(e -> e.startsWith(event)).count();
    }

    /** Job 13: stats, subscription register and check reach the server; answers and errors reach the caller. */
    @Test
    public void reporterCalls() throws Exception {
        // Every callback writes here, and until() polls it. The text of each write says which call
        // answered and how.
        AtomicReference<String> result = new AtomicReference<>("");
        StatsServer server = server(app);
        try {
            reporter.sendSimpleStat("widget_shown", "id-1", "tok-1", () -> result.set("ok"), () -> result.set("error"));
            until(() -> result.get().equals("ok"));
            reporter.registerSubscription("id-1", "p-1", 1, "weekly", "c-1", null, () -> result.set("registered"));
            until(() -> result.get().equals("registered"));
            // An empty third argument means no request is made; the server never sees "p-3".
            reporter.verifySubscription("weekly", "p-3", "", null, valid -> result.set("sent"));
            reporter.verifySubscription("weekly", "p-2", "c-1", null, valid -> result.set("p-2 " + valid));
            // The server answers the p-2 check with false, and the callback hands that value on.
            until(() -> result.get().equals("p-2 false"));
            assertFalse(server.received().toString().contains("p-3"));
            // The stat goes out as the "stat" path followed by a JSON body holding the event, the
            // device id and the token.
            assertTrue(server.received().contains("stat {\"event\":\"widget_shown\",\"deviceId\":\"id-1\",\"deviceToken\":\"tok-1\"}"));
        } finally {
            server.stop();
        }
        // Counted after the server stops, so the assertion below sees exactly the event added by
        // this one failed send.
        int errors = logged("error_sending_device_stat");
        reporter.sendSimpleStat("widget_shown", "id-1", "tok-1", () -> result.set("ok"), () -> result.set("error"));
        until(() -> result.get().equals("error"));
        assertEquals(errors + 1, logged("error_sending_device_stat"));
        reporter.verifySubscription("weekly", "p-2", "c-1", null, valid -> result.set("down " + valid));
        // With the server down, the check reports true: a check that fails counts as valid.
        until(() -> result.get().equals("down true"));
    }
}
