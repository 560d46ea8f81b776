/*
 * Checks what survives in shared preferences from one instance to the next. SecureStore and
 * PurchaseRegistry write encrypted hex under "ss_pref_test". OfferTimer keeps its start time under
 * "timer_prefs", and TokenStore tracks whether the push token still has to reach the server. Fresh
 * instances are built after writing to show what is read back. The wall-clock start time is
 * rewritten to reach expiry, since the timer reads the real clock. The push part runs a
 * StatsServer and lets the network thread answer by sleeping in real time and idling the looper.
 */
package rpd.rapidcleaner.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import rpd.rapidcleaner.app.ZUwmWGUbh6LaXfDqN.Y4bgtl5Qh6kK.PurchaseRegistry;
import rpd.rapidcleaner.app.ZUwmWGUbh6LaXfDqN.Y4bgtl5Qh6kK.SecureStore;
import rpd.rapidcleaner.app.alarms.MyFirebaseMessagingService;
import rpd.rapidcleaner.app.data.OfferTimer;
import rpd.rapidcleaner.app.data.TokenStore;
import rpd.rapidcleaner.stats.StatsServer;

/** The stored state the launch rests on: the encrypted purchase state, the offer's 12 hours, the push token. */
@RunWith(RobolectricTestRunner.class)
public class StoredStateTest {
    private final App app = (App) RuntimeEnvironment.getApplication();


    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void purchaseStateIsStoredEncryptedAndSurvivesANewInstance() {
        SecureStore store = new SecureStore(app);
        // Nothing has been stored yet, so billing reads as disabled.
        assertFalse(store.isBillingEnabled());
        store.setBillingEnabled(true);
        PurchaseRegistry registry = new PurchaseRegistry(store);
        registry.setSubscribed("tokenA");
        registry.setVerified("tokenB");
        registry.addPendingId("tokenC");

        String stored = prefs("ss_pref_test").getString("purch_st", "");
        // The purchase state is kept as uppercase hex and the billing flag never holds the plain
        // word "yes".
        assertTrue(stored, stored.matches("[0-9A-F]+"));
        assertFalse(prefs("ss_pref_test").getString("is_b", "").contains("yes"));

        SecureStore newStore = new SecureStore(app);
        PurchaseRegistry newRegistry = new PurchaseRegistry(newStore);
        assertTrue(newStore.isBillingEnabled());
        assertTrue(newRegistry.isSubscribed("tokenA"));
        // tokenB was only verified, not subscribed, so it appears only among the verified ids.
        assertFalse(newRegistry.isSubscribed("tokenB"));
        assertEquals(Collections.singleton("tokenB"), newRegistry.getVerifiedIds());
        // The pending id set on the first registry is not carried into a new instance.
        assertFalse(newRegistry.isPending("tokenC"));

        // A value that does not decrypt is not "yes".
        prefs("ss_pref_test").edit().putString("is_b", "00FF").commit();
        assertFalse(newStore.isBillingEnabled());
    }

    @Test
    public void offerEndsTenSecondsBeforeTwelveHoursFromTheFirstCall() {
        // Building the timer or asking isExpired() stores the start time the first time; later
        // instances reuse it.
        OfferTimer timer = new OfferTimer(app);
        assertFalse(timer.isExpired());
        long start = prefs("timer_prefs").getLong("offer_timer_start_time", 0);
        assertTrue(start > 0);
        TextView view = new TextView(app);
        timer.start(view, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After 2 simulated seconds the view shows the remaining time as hh:mm:ss, just under 12
        // hours.
        assertTrue(view.getText().toString(), view.getText().toString().matches("11:5\\d:\\d\\d"));
        assertTrue(timer.isRunning());
        timer.stop();
        assertFalse(timer.isRunning());
        // stop() only halts the ticking; the stored start is unchanged, so the countdown resumes
        // from it.
        assertEquals(start, prefs("timer_prefs").getLong("offer_timer_start_time", 0));

        // The app reads the wall clock: the offer is made to have started earlier.
        long twelveHours = TimeUnit.HOURS.toMillis(12);
        // Starting 12 hours less 11 seconds ago leaves 11 s, which is still more than the 10 s
        // margin, so the offer is not over.
        prefs("timer_prefs").edit().putLong("offer_timer_start_time", System.currentTimeMillis() - twelveHours + 11_000).commit();
        assertFalse(new OfferTimer(app).isExpired());
        // With 9 s left, which is inside the 10 s margin, the offer counts as expired.
        prefs("timer_prefs").edit().putLong("offer_timer_start_time", System.currentTimeMillis() - twelveHours + 9_000).commit();
        OfferTimer later = new OfferTimer(app);
        assertTrue(later.isExpired());
        boolean[] finished = {false};
        later.start(view, () -> finished[0] = true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Starting an expired timer still calls the finish callback within 10 simulated seconds,
        // and the timer then stops.
        assertTrue(finished[0]);
        assertFalse(later.isRunning());
    }

    @Test
    public void pushTokenIsReportedUntilTheServerTakesIt() throws Exception {
        StatsServer server = WidgetPushTest.server(app);
        try {
            app.getPushManager().refresh();
            String token = app.getUserInfo().getSessionToken();
            // The token is marked as delivered once the server has taken it.
            waitFor(() -> !new TokenStore(app, token).needsTokenRefresh());
            app.getPushManager().refresh();
            // A full wait of one second with nothing to look for shows that the second refresh
            // sends nothing, so the server saw one request.
            waitFor(() -> false);
            assertEquals(server.received().toString(), 1, server.received().size());
            assertTrue(server.received().get(0).startsWith("fcm {\"token\":\"" + token));
        } finally {
            server.stop();
        }
        // A new token while the server is away stays due and goes on the next try.
        newToken("token2");
        // Waits the full second while the server is down, then checks that token2 is still due.
        waitFor(() -> false);
        assertTrue(new TokenStore(app, "token2").needsTokenRefresh());
        StatsServer back = WidgetPushTest.server(app);
        try {
            newToken("token2");
            waitFor(() -> back.received().size() == 1);
            assertTrue(back.received().get(0).contains("\"token\":\"token2\""));
        } finally {
            back.stop();
        }
    }

    private void newToken(String token) {
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token)).create().startCommand(0, 1);
    }

    /** Lets the network thread work (real time) and its answers come to the main looper, up to 1 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 steps of 5 ms give at most one second of real time. Each step idles the main looper
        // so callbacks posted by the network thread run.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
