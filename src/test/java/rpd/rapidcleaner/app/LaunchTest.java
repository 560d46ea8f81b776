/*
 * Starts MainActivity the way the launcher would and checks what the user sees on the way in: the
 * splash, the consent form where one applies, the splash ad and the main screen. Time moves only
 * by idling the main looper, and comeBackFromAd() consumes the AdActivity start and pauses and
 * resumes the activity around it. The language test then makes the activity recreate itself and
 * compares stored values from before and after.
 */
package rpd.rapidcleaner.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import rpd.rapidcleaner.app.activities.MainActivity;
import rpd.rapidcleaner.app.data.ConsentPrefs;

/** Jobs 1 and 9: the launch (splash, consent, splash ad, main screen) and the language. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private ActivityController<MainActivity> controller;


    /**
     * setup() runs create, start, resume and visible all in one call.
     */
    private MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        return controller.get();
    }

    private static void pass(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The splash ad opens AdActivity: the app goes behind it and comes back. */
    private void comeBackFromAd() {
        // Fails the test when the next started activity is missing or is not the ad screen; either
        // way that start is consumed.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.google.android.gms.ads.AdActivity", opened.getComponent().getClassName());
        controller.pause();
        pass(Duration.ofSeconds(1));
        controller.resume();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launchOutsideEeaSkipsConsentFormShowsSplashAdAndMainScreen() {
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Stopping short of visible() lets the test see the splash before the window is shown.
        MainActivity activity = controller.create().start().postCreate(null).resume().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashImage).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashProgressText).getVisibility());

        // Making the activity visible and top-resumed lets the splash ad open, which
        // comeBackFromAd() then expects.
        controller.visible().topActivityResumed(true);
        comeBackFromAd();
        pass(Duration.ofSeconds(2));
        // After two seconds the progress has moved on and the splash is gone; no dialog has shown,
        // and consent is stored as both checked and given.
        assertNotEquals("0%", text(activity, R.id.splashProgressText));
        assertEquals(View.GONE, activity.findViewById(R.id.splashImage).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(ConsentPrefs.isConsentChecked(activity));
        assertTrue(ConsentPrefs.isConsentGiven(activity));

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, ((ViewGroup) activity.findViewById(R.id.main_fragment_holder).findViewById(R.id.nav_view)).getChildCount());
        assertEquals(activity.getString(R.string.boost), text(activity, R.id.toolbar_title));
        // The timer text is in h:mm:ss form between 11:50:00 and 11:59:59; on failure, the message
        // shows the actual text.
        assertTrue(text(activity, R.id.toolbar_timer), text(activity, R.id.toolbar_timer).matches("11:5\\d:\\d\\d"));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void launchInEeaShowsConsentFormAndKeepsTheAnswer() {
        // With a German locale in Germany, which is inside the EEA, the consent form is showing
        // right after the launch.
        MainActivity activity = launch();
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashImage).getVisibility());

        ((android.app.AlertDialog) form).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        pass(Duration.ofMillis(100));
        comeBackFromAd();
        assertTrue(ConsentPrefs.isConsentChecked(activity));
        assertFalse(ConsentPrefs.isConsentGiven(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.splashImage).getVisibility());
    }

    @Test
    public void languageDialogRecreatesAppInChosenLanguage() {
        MainActivity activity = launch();
        comeBackFromAd();
        activity.findViewById(R.id.settingsButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // There are thirteen languages; entry 4 is Russian, which is picked below.
        assertEquals(13, dialog.getListView().getAdapter().getCount());
        assertEquals("ru Russian", dialog.getListView().getAdapter().getItem(4).toString());
        // Cancelling picks nothing, so the same activity instance stays.
        dialog.cancel();
        pass(Duration.ofMillis(100));
        assertTrue(activity == controller.get());

        // These are read before the change so they can be compared after the recreate.
        long installed = activity.getSharedPreferences("MyLanguage", 0).getLong("app_install_time", 0);
        long started = activity.getSharedPreferences("Rate_prefs", 0).getLong("start_time", 0);
        activity.findViewById(R.id.settingsButton).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking an item recreates the activity, so controller.get() then returns a new instance
        // in Russian.
        shadowOf(dialog.getListView()).performItemClick(4);
        pass(Duration.ofMillis(100));
        MainActivity recreated = controller.get();
        assertNotEquals(activity, recreated);
        assertEquals("ru", recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Not a new user after the change: the install time and the rate dialog's start stay.
        assertEquals(installed, recreated.getSharedPreferences("MyLanguage", 0).getLong("app_install_time", 0));
        assertEquals(started, recreated.getSharedPreferences("Rate_prefs", 0).getLong("start_time", 0));
        // The drawer is child 1 of drawer_layout, and its settings item shows the chosen
        // language's flag.
        NavigationView drawer = (NavigationView) ((ViewGroup) recreated.findViewById(R.id.drawer_layout)).getChildAt(1);
        assertEquals(R.drawable.ic_flag_ru, shadowOf(drawer.getMenu().findItem(R.id.action_settings).getIcon()).getCreatedFromResId());
    }
}
