/*
 * Walks the junk tab with real files: a scan started before launch fills in the sizes, the start
 * tap opens the rewarded dialog, and watching the ad leads to cleaning and then the result screen.
 * pass() advances simulated time in tenths of a second and counts each started activity as one ad
 * shown, pausing and resuming the activity around it; launch() resets that count so the launch's
 * own ad is left out. The other tests cover leaving the result screen, the rate dialog made due by
 * the Rate_prefs values, and the dialog's cancel and buy paths.
 */
package rpd.rapidcleaner.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rpd.rapidcleaner.app.activities.MainActivity;
import rpd.rapidcleaner.app.fragments.MainFragment;
import rpd.rapidcleaner.app.fragments.OfferFragment;
import rpd.rapidcleaner.app.utilits.adverts.RewardedAdLoader;
import rpd.rapidcleaner.app.utilits.adverts.RewardedDialogController;

/** Junk tab, rewarded dialog, cleaning, result screen and the rate dialog, as a user meets them. */
@RunWith(RobolectricTestRunner.class)
public class JunkResultTest {
    private App app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Counts the started activities seen by pass() since the last reset; the tests treat each one
     * as a single ad screen.
     */
    private int adsShown;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
    }


    /** Lets simulated time run; an ad screen opened over the app pauses it until the user comes back. */
    private void pass(double seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            // A real 2 ms sleep runs each step alongside the simulated 100 ms, for work that
            // idling the looper alone does not move forward.
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent opened = shadowOf(app).getNextStartedActivity();
            // A start seen while no controller exists is consumed but not counted.
            if (opened != null && controller != null) {
                adsShown++;
                controller.pause();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                controller.resume();
            }
        }
    }

    private File file(File dir, String path, long bytes) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(bytes);
        }
        return file;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void launch(String action) throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(action)).setup();
        activity = controller.get();
        pass(8);
        // Reset after the launch's eight seconds, so the count holds only ads opened by the test's
        // own taps.
        adsShown = 0;
    }

    /**
     * The start tap must show a dialog within half a second; the tests use that dialog to choose
     * between watching and buying.
     */
    private Dialog tapStart() throws InterruptedException {
        activity.findViewById(R.id.startBtn).performClick();
        pass(0.5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void junkTabCleansAfterTheRewardedAdAndShowsTheResult() throws Exception {
        File shared = Environment.getExternalStorageDirectory();
        // Each file makes up one kind, shown in whole decimal megabytes: the cache-dir file is 3,
        // the leftover app folder 4, the .tmp 2, the thumbnail 1.5 shown as 1, and the hprof 5;
        // the photo is not junk.
        List<File> junk = List.of(file(app.getCacheDir(), "img/a.bin", 3_000_000),
                file(shared, "Android/data/com.gone.app/files/x.dat", 4_000_000),
                file(shared, "Download/part.tmp", 2_000_000),
                file(shared, "DCIM/.thumbnails/t.jpg", 1_500_000),
                file(shared, "anr.hprof", 5_000_000));
        File photo = file(shared, "DCIM/photo.jpg", 7_000_000);
        // Scanning before the launch lets the tab show these sizes the first time it is drawn.
        app.getCache().startScan();

        launch("clean1");
        String mb = " " + app.getString(R.string.mb);
        assertEquals("3" + mb, text(R.id.casheSize));
        assertEquals("4" + mb, text(R.id.residualSize));
        assertEquals("2" + mb, text(R.id.temporarySize));
        assertEquals("1" + mb, text(R.id.garbageSize));
        assertEquals("5" + mb, text(R.id.busySystemSize));

        Dialog dialog = tapStart();
        assertNotNull(dialog.findViewById(R.id.button_buy_premium));
        // Watching closes the dialog and starts AdActivity; peeking leaves that start queued for
        // pass().
        dialog.findViewById(R.id.button_get_one_more_time).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("com.google.android.gms.ads.AdActivity", shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
        // The count is reset before pass(0.3), which consumes the queued ad start and counts it,
        // so the final check of exactly one ad covers this rewarded ad and nothing after it.
        adsShown = 0;
        pass(0.3);
        assertEquals(app.getString(R.string.title_cleaning_junk), text(R.id.toolbar_title));
        // The steps name the deleted files; the busy kind comes last.
        for (int i = 0; i < 100 && !"anr.hprof".equals(text(R.id.progressText)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals("anr.hprof", text(R.id.progressText));

        // Four more seconds let the cleaning finish and the result screen appear.
        pass(4);
        assertEquals(app.getString(R.string.result_junk_cleaned), text(R.id.result_title));
        assertEquals(app.getString(R.string.result_junk_cleaned), text(R.id.toolbar_title));
        for (File file : junk) assertFalse(file.getPath(), file.exists());
        assertTrue(photo.exists());
        assertEquals("0" + mb, text(R.id.busySystemSize));
        assertEquals("the rewarded ad only", 1, adsShown);
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    /**
     * Taps the fourth and last child of nav_view, which opens the tab whose start button the test
     * below uses.
     */
    private void openCleanTab() {
        ((ViewGroup) activity.findViewById(R.id.nav_view)).getChildAt(3).performClick();
    }

    /**
     * Returns null unless the latest dialog is showing and holds a rating bar, so other dialogs
     * left open don't count.
     */
    private Dialog rateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.rating_bar) != null ? dialog : null;
    }

    @Test
    public void resultScreenGoesBackToMainAndTheRateDialogFollowsWhenDue() throws Exception {
        // has_visited marks a returning user, and a start time 25 hours back together with
        // start_app 1 are the values under which the test expects the rate dialog when the result
        // screen is left.
        app.getSharedPreferences("MyLanguage", Context.MODE_PRIVATE).edit().putBoolean("has_visited", true).commit();
        app.getSharedPreferences("Rate_prefs", Context.MODE_PRIVATE).edit()
                .putLong("start_time", System.currentTimeMillis() - 25 * 3600_000L).putInt("start_app", 1).commit();
        launch(Intent.ACTION_MAIN);
        openCleanTab();
        // Watch is tapped before the rewarded ad has loaded: the cleaning runs, and the result comes after an interstitial.
        activity.findViewById(R.id.startBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_get_one_more_time).performClick();
        assertNull(shadowOf(app).peekNextStartedActivity());
        pass(1);
        assertEquals(app.getString(R.string.title_cleaning_junk), text(R.id.toolbar_title));
        pass(4);
        assertEquals("the interstitial", 1, adsShown);
        assertEquals(app.getString(R.string.result_junk_cleaned), text(R.id.result_title));
        assertEquals(app.getString(R.string.result_junk_cleaned), text(R.id.toolbar_title));
        // The rate dialog does not show on the result screen itself; it waits until the user
        // leaves it.
        assertNull(rateDialog());

        // On the result screen this button leads back to the tab, and leaving that way brings up
        // the rate dialog.
        activity.findViewById(R.id.settingsButton).performClick();
        pass(1);
        assertNull(activity.findViewById(R.id.result_title));
        assertEquals(app.getString(R.string.title_clean), text(R.id.toolbar_title));
        Dialog rate = rateDialog();
        assertNotNull(rate);
        // Tapping later dismisses the dialog and stores start_app as 0, and the next return from a
        // result screen then shows no rate dialog.
        rate.findViewById(R.id.g_rate_button_later).performClick();
        assertFalse(rate.isShowing());
        assertEquals(0, app.getSharedPreferences("Rate_prefs", Context.MODE_PRIVATE).getInt("start_app", -1));

        // Not due any more: the next result screen closes without the rate dialog.
        tapStart().findViewById(R.id.button_get_one_more_time).performClick();
        pass(6);
        assertEquals(app.getString(R.string.result_junk_cleaned), text(R.id.result_title));
        // Back, the other way out of the result screen, also returns to the tab.
        activity.onBackPressed();
        pass(1);
        assertEquals(app.getString(R.string.title_clean), text(R.id.toolbar_title));
        assertNull(rateDialog());
    }

    /**
     * Returns the first visible fragment in the manager's order, or null when none is visible.
     */
    private Class<?> shownScreen() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) return fragment.getClass();
        }
        return null;
    }

    @Test
    public void rewardedDialogCancelKeepsTheTabAndBuyOpensTheOffer() throws Exception {
        launch("clean1");
        Dialog dialog = tapStart();
        // Backing out of the dialog counts as a cancel: the tab stays, no ad opens and a toast
        // says ads are not ready.
        dialog.onBackPressed();
        pass(1);
        assertFalse(dialog.isShowing());
        assertEquals(app.getString(R.string.ads_not_ready), ShadowToast.getTextOfLatestToast());
        assertEquals(MainFragment.class, shownScreen());
        assertEquals(0, adsShown);

        // An ad that the user closes before the reward counts as a cancel.
        RewardedAdLoader loader = new RewardedAdLoader(activity);
        loader.loadAd(false, null);
        pass(0.2);
        List<String> heard = new ArrayList<>();
        new RewardedDialogController(activity, loader).offerRewardedAd(new RewardedDialogController.RewardedDialogListener() {
            public void onResult(boolean rewarded) { heard.add("result " + rewarded); }
            public void onBuy() { heard.add("buy"); }
            public void onCancel() { heard.add("cancel"); }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.button_get_one_more_time).performClick();
        loader.onAdDismissedFullScreenContent();
        pass(1);
        // Only onCancel is heard; neither onResult nor onBuy follows.
        assertEquals(List.of("cancel"), heard);

        // Buying premium opens the offer screen and no ad.
        tapStart().findViewById(R.id.button_buy_premium).performClick();
        pass(1);
        assertEquals(OfferFragment.class, shownScreen());
    }
}
