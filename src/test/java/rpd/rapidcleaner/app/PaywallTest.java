/*
 * Launches MainActivity under Robolectric and moves it along with pass(), which advances the main
 * looper in 100 ms steps while sleeping a little real time so the network thread can talk to the
 * StatsServer. On every step pass() records the fragment shown in main_fragment_holder and any
 * activity the app starts, pausing and resuming the controller as if the user came back.
 * Assertions read views by id, the BillingClient and FirebaseAnalytics log tags, toasts, the
 * requests the server received, and shared preferences. Each test starts a server in setUp and
 * stops it in tearDown, so the port is free for the next test.
 */
package rpd.rapidcleaner.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rpd.rapidcleaner.app.activities.MainActivity;
import rpd.rapidcleaner.app.fragments.MainFragment;
import rpd.rapidcleaner.app.fragments.OfferFragment;
import rpd.rapidcleaner.app.fragments.SubsFragment;
import rpd.rapidcleaner.app.managers.payment.PaymentManager;
import rpd.rapidcleaner.stats.StatsServer;

/**
 * The paywall, the offer and the purchases, through MainActivity with the billing stand-in (unpaid unless a
 * test adds a purchase) and the stats server stand-in on the port of the app's setting.
 */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    private StatsServer server;
    /**
     * Every activity Intent the app starts during pass(), in order.
     */
    private final List<Intent> opened = new ArrayList<>();
    /**
     * Simple class names of the fragments seen on top, in the order first seen and without
     * repeats.
     */
    private final List<String> screens = new ArrayList<>();
    /**
     * Set by launch(); every helper below reads through it.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Waits until the port named by the app's stats_server_url is free, then serves on it.
        server = WidgetPushTest.server(app);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private MainActivity launch(String action) throws InterruptedException {
        // setup() takes the activity through create, start and resume. The 8 seconds that follow
        // let start-up work such as billing connection and server calls finish.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(action)).setup();
        pass(8);
        return controller.get();
    }

    /** Lets simulated time run (and a little real time for the network); a screen the app opens is left and resumed. */
    private void pass(int seconds) throws InterruptedException {
        // Each step sleeps 5 ms of real time and advances 100 ms of looper time, so pass(8) runs
        // 80 steps: about 0.4 s real and 8 s simulated.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Fragment top = top();
            if (top != null && !screens.contains(top.getClass().getSimpleName())) screens.add(top.getClass().getSimpleName());
            // Robolectric records a started activity without showing it, so the pause and resume
            // below stand for the user returning to MainActivity.
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                opened.add(intent);
                controller.pause();
                controller.resume();
            }
        }
    }

    private void tap(int id) throws InterruptedException {
        controller.get().findViewById(id).performClick();
        // Two seconds let the click's fragment transaction and any delayed work settle.
        pass(2);
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    private boolean checked(int id) {
        return ((RadioButton) controller.get().findViewById(id)).isChecked();
    }

    private Fragment top() {
        Fragment shown = null;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            // The last fragment listed that is not hidden and sits in main_fragment_holder wins,
            // so a fragment added later masks one added before it.
            if (!f.isHidden() && f.getId() == R.id.main_fragment_holder) shown = f;
        }
        return shown;
    }

    /** The request the stats server got on path for token, waiting a little for the network (and its answer). */
    private String received(String path, String token) throws InterruptedException {
        // Up to 20 tries, each followed by pass(1): about 1 s of real time and 20 s of simulated
        // time. Returns null if nothing matched.
        for (int i = 0; i < 20; i++, pass(1)) {
            for (String request : server.received()) {
                // Requests are recorded as the path, a space and the body. Matching on the path
                // plus a space keeps one path from matching a longer one that starts the same way.
                if (request.startsWith(path + " ") && request.contains(token)) {
                    // One more second lets the server's answer reach the app before the caller
                    // asserts.
                    pass(1);
                    return request;
                }
            }
        }
        return null;
    }

    private static boolean logged(String tag, String message) {
        // Needs an exact match of the whole message, not a substring.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.equals(message)) return true;
        return false;
    }

    private static Purchase purchase(String sku, String token, int state) {
        // The order id is derived from the token, so each token gives a distinct order.
        return new Purchase("order-" + token, sku, token, System.currentTimeMillis(), state);
    }

    /** Job 8: a new user's premium button opens the offer: the countdown, both prices, buy (unpaid), back, close. */
    @Test
    public void offerScreen() throws Exception {
        MainActivity activity = launch(Intent.ACTION_MAIN);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        tap(R.id.premium);
        assertTrue(top() instanceof OfferFragment);
        String timer = text(R.id.timer_text);
        // A new user's offer has just started, so the 12-hour countdown shows 11:59:ss.
        assertTrue(timer, timer.startsWith("11:59:"));
        // One simulated minute must change the text, which shows the countdown is driven by the
        // looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertNotEquals(timer, text(R.id.timer_text));
        assertEquals("$29.99", text(R.id.tvOldPrice));
        // The old price carries the strike-through paint flag.
        assertTrue((((TextView) activity.findViewById(R.id.tvOldPrice)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("$14.99", text(R.id.tvActualPrice));
        tap(R.id.btnOffer);
        // With no purchase added, the flow only logs the launch for the one_time_offer product;
        // the user stays unpaid and on the offer.
        assertTrue(ShadowLog.getLogsForTag("BillingClient").get(0).msg.contains("one_time_offer"));
        assertTrue(top() instanceof OfferFragment);
        assertFalse(activity.isPremiumUser());
        activity.onBackPressed();
        pass(1);
        assertTrue(top() instanceof MainFragment);
        tap(R.id.premium);
        // Reopening keeps counting from the stored start instead of restarting at 12:00.
        assertTrue(text(R.id.timer_text).startsWith("11:5"));
        tap(R.id.close);
        assertTrue(top() instanceof MainFragment);
        // The main screen stays under the offer: the tab the user was on is still there.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    /** Job 7: once the 12-hour offer is over the premium button opens the paywall. */
    @Test
    public void paywall() throws Exception {
        // Puts the offer start 13 hours back; that is past 12 hours, so the offer is over before
        // launch.
        app.getSharedPreferences("timer_prefs", 0).edit()
                .putLong("offer_timer_start_time", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(13)).commit();
        MainActivity activity = launch(Intent.ACTION_MAIN);
        // The expired offer changes the toolbar text from a countdown to "Full version".
        assertEquals("Full version", text(R.id.toolbar_timer));
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        tap(R.id.premium);
        assertTrue(top() instanceof SubsFragment);
        assertEquals("$2.99 / week", text(R.id.weekly_price));
        assertEquals("$29.99 / year", text(R.id.yearly_price));
        // The weekly plan is selected by default. Tapping the yearly row moves the single
        // selection to yearly.
        assertTrue(checked(R.id.week_radio));
        tap(R.id.yearly_group);
        assertTrue(checked(R.id.year_radio));
        assertFalse(checked(R.id.week_radio));
        tap(R.id.subscribe_button);
        assertTrue(ShadowLog.getLogsForTag("BillingClient").get(0).msg.contains("yearly"));
        assertTrue(top() instanceof SubsFragment);
        assertFalse(activity.isPremiumUser());

        // Cleared so that the two link taps below are entries 0 and 1.
        opened.clear();
        tap(R.id.terms_and_conditions);
        tap(R.id.privacy_policy);
        assertEquals("https://cleaner-app.example/terms_and_conditions.html", opened.get(0).getDataString());
        assertEquals("https://cleaner-app.example/privacy_policy.html", opened.get(1).getDataString());

        ViewPager pager = activity.findViewById(R.id.view_pager);
        ViewGroup dots = activity.findViewById(R.id.tab_layout);
        // One dot per page of the paywall's view_pager. After moving to page 2, only the third dot
        // is dark gray.
        assertEquals(3, dots.getChildCount());
        pager.setCurrentItem(2);
        for (int i = 0; i < 3; i++) {
            int color = ((GradientDrawable) dots.getChildAt(i).getBackground()).getColor().getDefaultColor();
            assertEquals(i == 2 ? Color.DKGRAY : Color.LTGRAY, color);
        }
        // Reads the author field of the pager's last child view.
        assertEquals("Robin Lee Parker", ((TextView) pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.author)).getText());

        tap(R.id.close_img);
        assertTrue(top() instanceof MainFragment);
        // Closing the paywall keeps the main pager on the tab it was on.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    /**
     * Jobs 12 and 7: a purchase is restored on connection, acknowledged, registered and verified with the stats
     * server; premium is stored encrypted and, on the next start, drops the ads and the result screen and shows
     * the manage-subscription link on the paywall.
     */
    @Test
    public void premiumUser() throws Exception {
        Purchase weekly = purchase("weekly", "tok-weekly", Purchase.PurchaseState.PURCHASED);
        // Added before launch, so the purchase is found when billing connects, without any buy
        // flow.
        BillingClient.addTestPurchase(weekly);
        MainActivity activity = launch(Intent.ACTION_MAIN);
        // The register request and the check request must each carry the purchase token.
        String register = received("purchases/register", "tok-weekly");
        String check = received("purchases/check", "tok-weekly");
        assertTrue(activity.isPremiumUser());
        assertTrue(weekly.isAcknowledged());
        assertTrue(register, register.contains("\"productId\":\"weekly\""));
        assertTrue(check, check.contains("\"productId\":\"weekly\""));
        String stored = app.getSharedPreferences("ss_pref_test", 0).getString("is_b", "");
        // The premium flag is stored as uppercase hex of at least 32 digits, not as readable text.
        assertTrue(stored, stored.matches("[0-9A-F]{32,}"));
        // A premium user gets no banner.
        assertEquals(View.GONE, activity.findViewById(R.id.bannerView).getVisibility());
        // The first activity is destroyed so the second launch starts fresh and has only the
        // stored premium state to go on.
        controller.pause().stop().destroy();

        opened.clear();
        screens.clear();
        // The "cpu1" action opens the screen where frostButton is.
        activity = launch("cpu1");
        assertEquals("Premium", text(R.id.toolbar_timer));
        tap(R.id.frostButton);
        // Ten more seconds let the cooling reach the point where the result screen would be shown.
        pass(10);
        assertTrue(logged("FirebaseAnalytics", "event try_show_result_fragment"));
        assertTrue(top() instanceof MainFragment);
        // The analytics event shows the attempt was made, yet ResultFragment never came on top and
        // no activity, such as an ad, was started.
        assertFalse(screens.toString(), screens.contains("ResultFragment"));
        assertTrue(opened.toString(), opened.isEmpty());

        tap(R.id.premium);
        assertTrue(top() instanceof SubsFragment);
        // For a subscriber, the subscribe button becomes a link to manage the subscription, with
        // the owned weekly plan selected.
        assertEquals("Manage subscription", text(R.id.subscribe_button));
        assertTrue(checked(R.id.week_radio));
        tap(R.id.subscribe_button);
        assertEquals("https://play.google.com/store/account/subscriptions?sku=weekly&package=rpd.rapidcleaner.app",
                opened.get(0).getDataString());
        // Opening the Play Store subscription page for the weekly product and this package
        // launches no billing flow.
        assertTrue(ShadowLog.getLogsForTag("BillingClient").isEmpty());
    }

    /** Rule: a pending purchase gives no premium. */
    @Test
    public void pendingPurchaseGivesNoPremium() throws Exception {
        // A PENDING purchase is restored like any other but gives no premium.
        BillingClient.addTestPurchase(purchase("weekly", "tok-pending", Purchase.PurchaseState.PENDING));
        MainActivity activity = launch(Intent.ACTION_MAIN);
        assertFalse(activity.isPremiumUser());
    }

    /** Rule: a failed check counts as valid. */
    @Test
    public void failedCheckCountsAsValid() throws Exception {
        BillingClient.addTestPurchase(purchase("yearly", "tok-yearly", Purchase.PurchaseState.PURCHASED));
        // Stopped before launch, so the purchase check cannot reach the server.
        server.stop();
        MainActivity activity = launch(Intent.ACTION_MAIN);
        // Waits up to 20 passes of one second for the failure to be logged; the failure still
        // leaves the user premium.
        for (int i = 0; i < 20 && !logged("RapidCleaner", "Verification subscription failed"); i++) pass(1);
        assertTrue(logged("RapidCleaner", "Verification subscription failed"));
        assertTrue(activity.isPremiumUser());
    }

    /** Error paths of the purchase flow: billing not connected yet, and a product the store does not sell. */
    @Test
    public void purchaseFlowErrors() throws Exception {
        MainActivity activity = launch(Intent.ACTION_MAIN);
        // A fresh PaymentManager has not connected to billing yet, so the flow refuses with a
        // toast.
        PaymentManager early = new PaymentManager(activity, app.getStatsReporter());
        early.launchPurchaseFlow("weekly");
        assertEquals("Purchase is not available right now", ShadowToast.getTextOfLatestToast());
        // Reset so that the next assertion only passes if a second toast is shown.
        ShadowToast.reset();
        // The connected checker still refuses "monthly", a product the store does not sell.
        // Neither refusal reaches BillingClient.
        activity.getPremiumChecker().launchPurchaseFlow("monthly");
        assertEquals("Purchase is not available right now", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("BillingClient").isEmpty());
    }
}
