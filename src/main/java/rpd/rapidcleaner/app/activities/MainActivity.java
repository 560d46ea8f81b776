/*
 * Hosts the app's single-activity shell: it builds the toolbar, drawer, splash overlay and banner
 * container, then on the first resume installs a simple-stack backstack rooted at MainKey and
 * hands every state change to AppNavigator, which calls back onNavigated to restyle the toolbar
 * and banner for each fragment. For non-premium users the start flow runs the splash progress bar,
 * waits once for the referrer check, resolves ad consent, then shows a splash interstitial before
 * hiding the splash; premium users go straight to hideSplash. Screen changes are posted to the
 * toolbar's message queue and made by replacing the top key. Intent actions wait in pendingAction
 * until the flow has started and the activity is resumed, and PaymentManager and OfferTimer state
 * drive the premium button and banner visibility.
 */
package rpd.rapidcleaner.app.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.navigation.NavigationView;
import com.zhuinden.simplestack.Backstack;
import com.zhuinden.simplestack.History;
import com.zhuinden.simplestack.StateChange;
import com.zhuinden.simplestack.StateChanger;
import com.zhuinden.simplestack.navigator.Navigator;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import rpd.rapidcleaner.app.ActionHandle;
import rpd.rapidcleaner.app.App;
import rpd.rapidcleaner.app.Cancellable;
import rpd.rapidcleaner.app.R;
import rpd.rapidcleaner.app.data.AppLog;
import rpd.rapidcleaner.app.data.ConsentPrefs;
import rpd.rapidcleaner.app.data.OfferTimer;
import rpd.rapidcleaner.app.data.RateAppDialog;
import rpd.rapidcleaner.app.fragments.MainFragment;
import rpd.rapidcleaner.app.locale.LanguageItem;
import rpd.rapidcleaner.app.locale.LanguageRepository;
import rpd.rapidcleaner.app.managers.payment.PaymentManager;
import rpd.rapidcleaner.app.navigations.ActionKey;
import rpd.rapidcleaner.app.navigations.AppNavigator;
import rpd.rapidcleaner.app.navigations.BaseFragment;
import rpd.rapidcleaner.app.navigations.BaseKey;
import rpd.rapidcleaner.app.navigations.EnergyActionKey;
import rpd.rapidcleaner.app.navigations.MainKey;
import rpd.rapidcleaner.app.navigations.OfferKey;
import rpd.rapidcleaner.app.navigations.ResultKey;
import rpd.rapidcleaner.app.navigations.SubsKey;
import rpd.rapidcleaner.app.utilits.adverts.AdRequestFactory;
import rpd.rapidcleaner.app.utilits.adverts.InterstitialAdLoader;
import rpd.rapidcleaner.app.utilits.adverts.RewardedAdLoader;
import rpd.rapidcleaner.app.utilits.adverts.RewardedDialogController;

/**
 * Acts as the purchase listener, the backstack's state changer, the navigation listener and the
 * back-press interceptor, so all four kinds of callbacks meet in this one object's fields.
 */
public class MainActivity extends LocaleActivity implements PaymentManager.PurchaseListener, StateChanger,
        AppNavigator.NavigationListener, BackPressInterceptor {

    /**
     * Upper bound on automatic banner reloads after a failed load; the counter goes back to zero
     * once the bound is reached or on an invalid-request error.
     */
    private static final int BANNER_RETRY_ATTEMPTS = 3;
    /**
     * Stored as true in the "SplashInterPrefs" preferences after the first referrer check, so
     * later launches go straight to checkConsent.
     */
    private static final String REFERRER_HANDLED_FLAG = "referrer_settings_has_checked";
    private static final String TAG = "RapidCleaner";

    /**
     * Set by markInterstitialPending and cleared on every pause; only while it is true does
     * showResultOrInter defer opening the result screen.
     */
    private boolean interstitialPending;
    /**
     * Created in startFlow just before the backstack is installed, so handleStateChange can only
     * rely on it once startFlow has run.
     */
    private AppNavigator navigator;

    /**
     * The "MyLanguage" preferences, which also hold the first-visit flag and the install time.
     */
    private SharedPreferences languagePrefs;
    private RateAppDialog rateHelper;
    private RewardedAdLoader rewardedAdLoader;
    private RewardedDialogController rewardedAds;
    /**
     * Read in onCreate before the flag is written, so it is false only during the very first
     * launch; shouldShowSplashInter relies on that.
     */
    private boolean hasVisited;
    /**
     * Tasks queued while paused; onPostResume drains them in insertion order.
     */
    private final Queue<Runnable> postResumeQueue = new ArrayDeque<>();
    /**
     * Tasks queued while resumed; onPause drains them before calling super.
     */
    private final Queue<Runnable> pausedQueue = new ArrayDeque<>();
    /**
     * True between onResume and onPause; reported by isInForeground and used by handleIntent to
     * decide whether an action can be acted on at once.
     */
    private boolean resumed = false;
    /**
     * Time of the last pause, zero until the first pause; onResume compares it with the current
     * time to decide whether to show the splash interstitial again.
     */
    private long pausedTime = 0;
    /**
     * Filled by showLanguageDialog so that onCountrySelected can map the tapped row position back
     * to a LanguageItem.
     */
    private ArrayList<LanguageItem> countries;

    /**
     * Up to 100 entries loaded from the CPU cooler in onCreate.
     */
    public ArrayList<ActionHandle.Entry> recentItems;

    @BindView(R.id.drawer_layout)
    @SuppressLint("NonConstantResourceId")
    DrawerLayout drawerLayout;

    @BindView(R.id.nav_view)
    @SuppressLint("NonConstantResourceId")
    NavigationView navView;

    @BindView(R.id.bannerView)
    @SuppressLint("NonConstantResourceId")
    FrameLayout bannerView;

    @BindView(R.id.main_fragment_container)
    @SuppressLint("NonConstantResourceId")
    ViewGroup mainFragmentContainer;

    @BindView(R.id.premium)
    @SuppressLint("NonConstantResourceId")
    LinearLayout premium;

    @BindView(R.id.toolbar_group)
    @SuppressLint("NonConstantResourceId")
    RelativeLayout toolbarGroup;

    @BindView(R.id.settingsButton)
    @SuppressLint("NonConstantResourceId")
    ImageView settingsButton;

    @BindView(R.id.toolbar_title)
    @SuppressLint("NonConstantResourceId")
    TextView toolbarTitile;

    @BindView(R.id.toolbar_timer)
    @SuppressLint("NonConstantResourceId")
    TextView toolbarTimer;

    @BindView(R.id.toolbar)
    @SuppressLint("NonConstantResourceId")
    Toolbar toolbar;

    /**
     * Makes startFlow run only once, on the first onResume; handleIntent also reads it, because
     * MainFragment exists only after the backstack has been installed.
     */
    private boolean startFlowStarted = false;

    @BindView(R.id.splashGroup)
    @SuppressLint("NonConstantResourceId")
    Group splashGroup;

    @BindView(R.id.splashImage)
    @SuppressLint("NonConstantResourceId")
    ImageView splashImage;

    @BindView(R.id.splashProgressBar)
    @SuppressLint("NonConstantResourceId")
    ProgressBar splashProgressBar;

    @BindView(R.id.splashProgressText)
    @SuppressLint("NonConstantResourceId")
    TextView splashProgressText;

    /**
     * Percent shown on the splash, kept in the range 0 to 100 and reset to 0 by
     * startSplashProgress.
     */
    private int splashProgress = 0;
    /**
     * A single runnable instance, so each tick reposts the same object through postDelayed.
     */
    private final Runnable progressTicker = this::tickSplashProgress;

    /**
     * Set by onOverlayOpened and cleared by onOverlayClosed; while it is true, back presses and
     * new intents are ignored.
     */
    private boolean isOverlayShown = false;

    /**
     * Created in onCreate through initPremiumChecker and re-created by isPremiumUser if it is
     * still null.
     */
    private PaymentManager premiumChecker;
    /**
     * Countdown for the offer; while it runs, the premium button and the rewarded dialog's buy
     * option open the offer screen instead of subscriptions.
     */
    private OfferTimer purchaseManager;

    /**
     * Copy of isAdEnabled from the fragment currently shown; updateBanner loads a banner only
     * while it is true.
     */
    private boolean bannerEnabled = true;

    private AdView bannerAdView;
    /**
     * True from the start of a banner load until destroyBanner, so loadBannerAd never issues a
     * second request for a banner that is already loading or shown.
     */
    private boolean bannerLoaded = false;

    /**
     * Reloads made since the last reset; compared with BANNER_RETRY_ATTEMPTS in the failure
     * listener.
     */
    private int bannerRetryCount = 0;

    /**
     * Taken from the current fragment; it switches the settings button between going back and
     * opening the language dialog, and onBackPressed does nothing while it is false.
     */
    private boolean hasBackNavigation = false;

    /**
     * Taken from isSecure of the current fragment; while it is true, onResume skips
     * updatePremiumUi.
     */
    private boolean secureScreen = false;
    /**
     * Set as soon as the consent check begins; updateBanner returns early until then, so no banner
     * is requested before consent handling starts.
     */
    private boolean consentStarted = false;
    /**
     * Kept in a field because onConsentFormLoaded shows it asynchronously, after build and load
     * have returned.
     */
    private ConsentForm consentForm;
    /**
     * Null until showSplashAd creates it; onResume re-shows the splash after a long pause only
     * when it exists.
     */
    private InterstitialAdLoader splashAdManager;
    private InterstitialAdLoader resultAdManager;
    /**
     * An intent action that arrived before the flow started or while the activity was paused;
     * onResume delivers it and clears it, and a newer action overwrites an older one.
     */
    private String pendingAction = null;
    /**
     * When true, showSplashAd skips the interstitial and goes straight to onSplashAdDone.
     */
    private boolean splashAdDisabled = false;

    /**
     * Sets up preferences, first-launch bookkeeping, views and ad objects, and counts launches;
     * navigation is not installed here but in startFlow on the first resume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logDebug(TAG, "MainActivity.onCreate()");
        // Forces the light theme before the app theme and layout are applied.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setTheme(R.style.CleanTheme);
        // Lets content draw under the system bars while the splash covers the screen; hideSplash
        // clears the same flag.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        );
        // Must come before the languagePrefs reads that follow.
        initLanguagePrefs();
        purchaseManager = new OfferTimer(this);
        hasVisited = languagePrefs.getBoolean("has_visited", false);
        // Only on the first launch is start_time stored; shouldShowRate measures its one-day wait
        // from it.
        if (!hasVisited) {
            getRatePrefs().edit().putLong("start_time", System.currentTimeMillis()).apply();
            languagePrefs.edit().putBoolean("has_visited", true).apply();
            Log.d("RATE", "SETUP TIME" + getRatePrefs().getLong("start_time", 0));
        }
        long saved = languagePrefs.getLong("app_install_time", 0);
        // The install time is written once; commit stores it synchronously rather than in the
        // background.
        if (saved == 0) {
            languagePrefs.edit().putLong("app_install_time", System.currentTimeMillis()).commit();
        }

        setContentView(R.layout.activity_main);

        // Binding has to follow setContentView so that the @BindView fields resolve; every view
        // access below depends on it.
        ButterKnife.bind(this);
        ((App) getApplicationContext()).getAdManager();
        rewardedAdLoader = new RewardedAdLoader(MainActivity.this);
        rewardedAds = new RewardedDialogController(this, rewardedAdLoader);
        rateHelper = new RateAppDialog(MainActivity.this);

        // The banner is built in code and added to the container, but it is not loaded until
        // updateBanner runs after consent handling has begun.
        bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId(getString(R.string.admob_banner_id));
        bannerView.addView(bannerAdView);

        AdSize adSize = getBannerAdSize();
        bannerAdView.setAdSize(adSize);

        // Reserves the banner's height up front, so the layout does not jump when an ad arrives.
        bannerView.setMinimumHeight(adSize.getHeightInPixels(this));

        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setTitle(R.string.app_name);

        setSupportActionBar(toolbar);
        updateLanguageIcon();

        // Keeps the drawer closed so it cannot be swiped open.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        loadRecentItems();

        initPremiumChecker();

        // Any action in the launch intent is stored in pendingAction here, because startFlow has
        // not run yet.
        handleIntent(getIntent());

        // Counts every onCreate, including the ones caused by recreate after a language change;
        // shouldShowRate needs at least two.
        int counter = getRatePrefs().getInt("start_app", 0);
        getRatePrefs().edit().putInt("start_app", ++counter).apply();
        premium.setOnClickListener(this::onPremiumClick);
        settingsButton.setOnClickListener(this::onSettingsClick);
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner API; for example, 1080
     * px at density 2.625 gives (int) 411.43 = 411 dp.
     */
    private AdSize getBannerAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        float widthPixels = metrics.widthPixels;
        float density = metrics.density;
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // While an overlay is shown the intent is dropped, not deferred.
        if (!isOverlayShown) {
            handleIntent(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bannerAdView != null) bannerAdView.destroy();
        destroyBanner(isPremiumUser());
    }

    /**
     * Logs analytics for notification and widget launches, reports a push uuid, opens a pushed url
     * in another app, and then routes the intent action.
     */
    private void handleIntent(Intent intent) {

        AppLog.logDebug(TAG, "onNewIntent()");
        if (intent.hasExtra("fromNotification")) {
            Log.d(TAG, "Opened from notification");
            ((App) getApplicationContext()).getAnalyticsTracker().logEvent("opened_notification");
        }
        if (intent.hasExtra("fromWidget")) {
            Log.d(TAG, "Opened from widget");
            ((App) getApplicationContext()).getAnalyticsTracker().logEvent("opened_widget");
        }
        if (intent.hasExtra("uuid")) {
            Log.d("FirebaseMes", "onNewIntent1: " + intent.getStringExtra("uuid"));
            ((App) getApplicationContext()).getStatsReporter().sendFirebaseMessage(intent.getStringExtra("uuid"));
        }
        if (intent.hasExtra("url")) {
            Log.d("FirebaseMes", "onNewIntent1: " + intent.getStringExtra("url"));
            ((App) getApplicationContext()).getAnalyticsTracker().logEvent("opened_push_url");
            String url = intent.getStringExtra("url");
            Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
            openUrlIntent.setData(Uri.parse(url));
            // Without an app able to view the url, startActivity throws ActivityNotFoundException;
            // catching it keeps the activity running.
            try {
                startActivity(openUrlIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            // The action is handed on at once only when the activity is resumed and the backstack
            // exists; otherwise onResume replays it later.
            if (resumed && startFlowStarted) {
                MainFragment mainFragment = getRootMainFragment();
                if (mainFragment != null) mainFragment.handleNewAction(action);
            } else {
                pendingAction = action;
            }
        }
    }

    @Override
    protected void onPause() {
        // The pause time is recorded first; onResume later measures time away from it.
        pausedTime = System.currentTimeMillis();
        resumed = false;
        // Clearing the flag means a request to defer the result screen does not outlive this
        // pause.
        interstitialPending = false;
        Runnable runnable;
        // Runs tasks that runWhenResumed queued while the activity was resumed, for example
        // opening the result screen when an interstitial covers the activity.
        while ((runnable = pausedQueue.poll()) != null) {
            runnable.run();
        }
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Runnable runnable;
        // Runs tasks queued while the activity was paused; onPostResume comes after fragments have
        // resumed, so fragment transactions made here are allowed.
        while ((runnable = postResumeQueue.poll()) != null) {
            runnable.run();
        }
    }

    /**
     * The first resume starts the flow; later resumes may cover the screen with the splash
     * interstitial again, and any deferred intent action is delivered last.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppLog.logDebug(TAG, "MainActivity.onResume()");
        resumed = true;

        if (!secureScreen) updatePremiumUi();
        ((App) getApplication()).getPushManager().refresh();

        // startFlow sets startFlowStarted itself, so this branch runs only once per activity
        // instance.
        if (!startFlowStarted) {
            startFlow();
        } else {
            // toMinutes truncates, so a pause of 5 min 59 s yields 5 and shows nothing, while 6
            // min yields 6 and shows the splash again.
            if (splashAdManager != null &&
                    pausedTime != 0 &&
                    TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - pausedTime) > 5) {
                ((App) getApplicationContext()).getAnalyticsTracker().logEvent("show_splash_inter_onresume");
                startSplashProgress();
                // Premium users get the splash hidden again without any ad request.
                if (isPremiumUser()) {
                    hideSplash();
                } else {
                    splashAdManager.loadAd(true, new InterstitialAdLoader.InterstitialListener() {
                        @Override
                        public void onAdClosed() {
                            hideSplash();
                        }

                        @Override
                        public void onAdFailed() {
                            hideSplash();
                        }

                        @Override
                        public void onAdShowing() {

                        }
                    });
                }
            }
        }
        // The action is delivered only if the top screen is not a Cancellable that reports itself
        // cancelled, and it is cleared either way, so it is used at most once.
        if (!TextUtils.isEmpty(pendingAction)) {

            // The top of the history is its last element; its fragment tag finds the fragment
            // currently shown.
            Fragment topFragment = getSupportFragmentManager()
                    .findFragmentByTag(
                            ((BaseKey) Navigator.getBackstack(this)
                                    .getHistory().get(Navigator.getBackstack(this).getHistory().size() - 1)
                            )
                                    .getFragmentTag());
            if (!(topFragment instanceof Cancellable) || !((Cancellable) topFragment).isCancelled()) {
                MainFragment mainFragment = getRootMainFragment();
                if (mainFragment != null) mainFragment.handleNewAction(pendingAction);
            }
            pendingAction = null;
        }
    }

    @Override
    public boolean isInForeground() {
        return resumed;
    }

    private void initLanguagePrefs(){
        languagePrefs = getSharedPreferences("MyLanguage", MODE_PRIVATE);
    }

    /**
     * Sets the settings menu item's icon to the flag of the saved country, which defaults to the
     * device locale's country; if no language name matches, the icon stays unchanged.
     */
    private void updateLanguageIcon() {
        initLanguagePrefs();
        Menu menu = navView.getMenu();
        String name = languagePrefs.getString("country", Locale.getDefault().getCountry());
        ArrayList<LanguageItem> languages = LanguageRepository.getInstance(this).getLanguages();
        for (int i = 0; i < languages.size(); i++) {
            if (TextUtils.equals(name, languages.get(i).getName())) {
                menu.findItem(R.id.action_settings).setIcon(languages.get(i).getFlagResId());
            }
        }
    }

    /**
     * Rows read "code name" in repository order; choosing one saves the country through
     * onCountrySelected.
     */
    private void showLanguageDialog() {
        initLanguagePrefs();
        LanguageRepository languageRepository = LanguageRepository.getInstance(this);
        SharedPreferences.Editor editor = languagePrefs.edit();
        countries = languageRepository.getLanguages();
        int countriesNumber = countries.size();

        String[] langs = new String[countriesNumber];

        for (int i = 0; i < countriesNumber; i++) {
            langs[i] = countries.get(i).getLanguageCode() + " " + countries.get(i).getDisplayName();
        }

        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        builder.setTitle(R.string.choose_countries);
        builder.setItems(langs, (dialog, position) -> onCountrySelected(editor, dialog, position));
        builder.create();
        builder.show();
    }

    /**
     * pos indexes countries as filled in by showLanguageDialog; recreate then rebuilds the
     * activity, running onCreate again.
     */
    private void onCountrySelected(SharedPreferences.Editor editor, DialogInterface dialog, int pos) {
        editor.putString("country", countries.get(pos).getName());
        editor.apply();
        recreate();
    }

    private void loadRecentItems() {
        // The result is cast to ArrayList; at most 100 entries are requested.
        recentItems = (ArrayList<ActionHandle.Entry>) ((App) getApplicationContext()).getCpuCooler().getRecentItems(100);
    }

    private SharedPreferences getRatePrefs() {
        return getSharedPreferences("Rate_prefs", MODE_PRIVATE);
    }

    /**
     * Lazily creates the helper, since rateHelper could still be null if called before onCreate
     * set it.
     */
    public RateAppDialog getRateHelper() {
        if (rateHelper == null) rateHelper = new RateAppDialog(MainActivity.this);
        return rateHelper;
    }

    /**
     * Starts a rewarded ad load with false and no listener, before any call to showRewardedAd.
     */
    public void preloadRewardedAd() {
        rewardedAdLoader.loadAd(false, null);
    }

    /**
     * Delegates the dialog to the controller; onBuy opens the offer while its timer runs and
     * otherwise opens subscriptions, and onCancel only shows a toast without calling the callback.
     */
    public void showRewardedAd(BooleanCallback callback) {
        rewardedAds.offerRewardedAd(new RewardedDialogController.RewardedDialogListener() {
            @Override
            public void onResult(boolean watchedToEnd) {
                callback.onResult(watchedToEnd);
            }

            @Override
            public void onBuy() {
                if (purchaseManager.isRunning()) openOffer();
                else postSubsScreen();
            }

            @Override
            public void onCancel() {
                Toast.makeText(MainActivity.this, R.string.ads_not_ready, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The rate dialog needs at least 2 launches, at least one whole day since start_time, and no
     * earlier showing; for example, a second launch 30 hours after the first gives starts 2 and
     * diffDays 1, which is true.
     */
    private boolean shouldShowRate() {
        int starts = getRatePrefs().getInt("start_app", 0);
        Log.d("RATE", "" + starts);
        boolean isShow = getRatePrefs().getBoolean("is_rate_show", false);
        int diffDays = (int) ((System.currentTimeMillis() - getRatePrefs().getLong("start_time", 0)) / TimeUnit.DAYS.toMillis(1));
        return starts >= 2 && diffDays >= 1 && !isShow;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Acts only with no overlay, on a screen with back navigation, and when the backstack had
     * nothing to pop; on screens without back navigation the back key is swallowed.
     */
    @Override
    public void onBackPressed() {
        if (!isOverlayShown && hasBackNavigation && !Navigator.onBackPressed(this)) {
            Fragment rootFragment = getSupportFragmentManager()
                    .findFragmentByTag(((BaseKey) Navigator.getBackstack(this)
                            .getHistory().get(0)).getFragmentTag());
            // The default back behaviour runs unless the root fragment is a Cancellable that
            // reports itself cancelled.
            if (!(rootFragment instanceof Cancellable) || !((Cancellable) rootFragment).isCancelled()) {
                super.onBackPressed();
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void tickSplashProgress() {
        // nextInt(2) adds 0 or 1, so filling the bar takes at least 100 ticks of 100 ms, which is
        // 10 seconds; the cap at 100 stops the reposting.
        splashProgress = Math.min(100, splashProgress + new Random().nextInt(2));
        splashProgressBar.setProgress(splashProgress);
        splashProgressText.setText(splashProgress + "%");
        if (splashProgress < 100) {
            splashProgressBar.postDelayed(progressTicker, 100);
        }
    }

    /**
     * Installs navigation and then either starts the splash, referrer and consent chain for
     * non-premium users or hides the splash for premium users.
     */
    private void startFlow() {
        AppLog.logDebug(TAG, "Start flow");
        startFlowStarted = true;
        // The navigator is created before install, because install sends the first state change to
        // handleStateChange, which uses it.
        navigator = new AppNavigator(getSupportFragmentManager(), R.id.main_fragment_holder, this);
        Navigator.Installer builder = Navigator.configure();
        builder.setStateChanger(this);
        // History starts at MainKey, which getRootMainFragment expects as the root.
        builder.install(this, mainFragmentContainer, History.of(MainKey.create()));
        if (shouldShowRate()) {
            // Only builds the helper; the dialog itself is shown later by maybeShowRate.
            getRateHelper();
        }
        if (!isPremiumUser()) {
            startSplashProgress();
            SharedPreferences prefs = getSharedPreferences("SplashInterPrefs", MODE_PRIVATE);
            // On the first launch the chain waits for the reminder manager to be ready before
            // asking for consent; later launches skip this wait.
            if (prefs.getBoolean(REFERRER_HANDLED_FLAG, false)) {
                checkConsent();
            } else {
                ((App) getApplicationContext()).getReminderManager().runWhenReady(() -> onReferrerChecked(prefs));
            }
        } else {
            hideSplash();
        }
    }

    private void onReferrerChecked(SharedPreferences prefs) {
        prefs.edit().putBoolean(REFERRER_HANDLED_FLAG, true).apply();
        checkConsent();
    }

    /**
     * Resets the bar to 0 percent, shows the splash group, restores the no-limits layout flag and
     * starts ticking.
     */
    private void startSplashProgress() {
        splashProgress = 0;
        splashProgressBar.setProgress(0);
        splashProgressText.setText("0%");
        splashGroup.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        progressTicker.run();
    }

    /**
     * Stored consent goes straight to the splash ad; otherwise the consent SDK is asked, and every
     * outcome, failure included, ends in showSplashAd.
     */
    private void checkConsent() {
        consentStarted = true;
        if (ConsentPrefs.isConsentChecked(this)) {
            showSplashAd();
            return;
        }
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {getString(R.string.google_consent_publisher_id)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // Inside the EEA or at an unknown location, an UNKNOWN status opens the form,
                // while a known status is stored, with personalised meaning consent given.
                if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                    ((App) getApplicationContext()).getAnalyticsTracker().logEvent("request_location_in_eea");
                    if (consentStatus == ConsentStatus.UNKNOWN) {
                        showConsentForm();
                    } else {
                        ConsentPrefs.setConsentChecked(MainActivity.this, true);
                        ConsentPrefs.setConsentGiven(MainActivity.this, consentStatus == ConsentStatus.PERSONALIZED);
                        showSplashAd();
                    }
                } else {
                    // Outside the EEA consent is recorded as given without asking.
                    ConsentPrefs.setConsentChecked(MainActivity.this, true);
                    ConsentPrefs.setConsentGiven(MainActivity.this, true);
                    showSplashAd();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // A failed update records nothing, so the next launch checks again.
                showSplashAd();
            }
        });
    }

    /**
     * The form is built only for an activity that is not finishing, and it offers both
     * personalised and non-personalised ads.
     */
    private void showConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://app.example/privacy_policy.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (isFinishing()) return;

        ConsentForm.Builder builder = new ConsentForm.Builder(this, privacyUrl);
        builder.withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormLoaded() {
                // The form is shown only after it has loaded, through the field assigned by build.
                consentForm.show();
            }

            @Override
            public void onConsentFormOpened() {

            }

            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                // The chosen status is stored in both the consent SDK and ConsentPrefs before the
                // splash ad.
                ConsentInformation.getInstance(MainActivity.this).setConsentStatus(consentStatus);
                ConsentPrefs.setConsentChecked(MainActivity.this, true);
                ConsentPrefs.setConsentGiven(MainActivity.this, consentStatus == ConsentStatus.PERSONALIZED);
                showSplashAd();
            }

            @Override
            public void onConsentFormError(String errorDescription) {
                // A form error continues to the splash ad without recording consent.
                showSplashAd();
            }
        });
        builder.withPersonalizedAdsOption();
        builder.withNonPersonalizedAdsOption();
        consentForm = builder.build();
        consentForm.load();
    }

    /**
     * Reached at the end of every consent path; because consentStarted is already true,
     * updateBanner can now load a banner.
     */
    private void showSplashAd() {
        ConsentPrefs.isConsentGiven(this);
        ((App) getApplicationContext()).getAnalyticsTracker().logEvent("show_splash_inter_oncreate");

        updateBanner();
        if (splashAdDisabled || isPremiumUser()) {
            onSplashAdDone();
            return;
        }
        // A new loader is made on each call, and its listener hides the splash whether the ad
        // closed or failed.
        splashAdManager = new InterstitialAdLoader(this, this, getString(R.string.splash_banner_id));
        splashAdManager.loadAd(true, new InterstitialAdLoader.InterstitialListener() {
            @Override
            public void onAdClosed() {
                onSplashAdDone();
            }

            @Override
            public void onAdFailed() {
                onSplashAdDone();
            }

            @Override
            public void onAdShowing() {
            }
        });
    }

    /**
     * Premium users skip the banner update; the splash is hidden in both cases.
     */
    private void onSplashAdDone() {
        if (!isPremiumUser()) {
            updateBanner();
        }
        hideSplash();
    }

    /**
     * Clearing FLAG_LAYOUT_NO_LIMITS lays content out within the system bars again once the splash
     * is gone.
     */
    private void hideSplash() {
        ((App) getApplicationContext()).getAnalyticsTracker().logEvent("hide_splash");
        splashGroup.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Does nothing before consent handling starts; a premium user collapses the banner, an
     * ad-enabled screen loads it, and any other screen hides the container and destroys the
     * banner.
     */
    private void updateBanner() {
        if (!consentStarted) {
            return;
        }
        if (isPremiumUser()) {
            destroyBanner(true);
        } else {
            if (bannerEnabled && !premiumChecker.isPremium()) {
                loadBannerAd();
                bannerView.setVisibility(View.VISIBLE);
            } else {
                bannerView.setVisibility(View.GONE);
                destroyBanner(premiumChecker.isPremium());
            }
        }
    }

    public boolean isOverlayOrSecure() {
        return isOverlayShown || secureScreen;
    }

    public void markInterstitialPending() {
        interstitialPending = true;
    }

    /**
     * Posting to the toolbar runs the choice after the current work on the main thread.
     */
    public void showResultFragment(int titleResId, boolean isInterstitial) {
        ((App) getApplicationContext()).getAnalyticsTracker().logEvent("try_show_result_fragment");
        toolbar.post(() -> showResultOrInter(titleResId, isInterstitial));
    }

    /**
     * With isInterstitial and a pending interstitial while resumed, the task waits in pausedQueue
     * until the ad pauses the activity; in every other case the result screen opens at once.
     */
    private void showResultOrInter(int titleResId, boolean isInterstitial) {
        Runnable runnable = () -> openResultFragment(titleResId);
        Bundle bundle = new Bundle();

        if (isInterstitial && interstitialPending) {
            AppLog.logDebug(TAG, "Safe is " + isInterstitial);
            AppLog.logDebug(TAG, "Is going to show inter " + interstitialPending);

            runWhenResumed(runnable);
        } else {
            AppLog.logDebug(TAG, "Run runnable result fragment" + interstitialPending);
            ((App) getApplicationContext()).getAnalyticsTracker().logEventWithParams("run_runnable_result_fragment", bundle);
            runnable.run();
        }
    }

    /**
     * Re-creates the checker if it is missing, so callers never see a null dereference here.
     */
    public boolean isPremiumUser() {
        if (premiumChecker == null) {
            initPremiumChecker();
        }
        return premiumChecker != null && premiumChecker.isPremium();
    }

    public PaymentManager getPremiumChecker() {
        return premiumChecker;
    }

    /**
     * Called through the purchase listener registered in initPremiumChecker; it destroys the
     * banner and collapses its container.
     */
    @Override
    public void onStateChanged() {
        destroyBanner(true);
    }

    public interface BooleanCallback {
        void onResult(boolean watchedToEnd);
    }

    /**
     * Marks an overlay as shown, which blocks back presses and new intents, and hides
     * MainFragment's navigation.
     */
    public void onOverlayOpened() {
        isOverlayShown = true;
        MainFragment mainFragment = getRootMainFragment();
        if (mainFragment != null) mainFragment.animateNavHide();
    }

    /**
     * Clears the overlay flag and shows MainFragment's navigation again.
     */
    public void onOverlayClosed() {
        isOverlayShown = false;
        MainFragment fragment = getRootMainFragment();
        if (fragment != null) fragment.animateNavShow();
    }

    // While resumed the task runs on the next pause, otherwise after the next resume
    private void runWhenResumed(Runnable runnable) {
        if (resumed) {
            pausedQueue.add(runnable);
        } else {
            postResumeQueue.add(runnable);
        }
    }

    /**
     * If the backstack cannot be read or has no state changer, the activity is recreated; premium
     * users jump to the root, and others see the result key replace the top screen.
     */
    private void openResultFragment(int titleResId) {
        Backstack backstack;
        try {
            backstack = Navigator.getBackstack(this);
        } catch (NullPointerException e) {
            backstack = null;
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }
        if (backstack == null || !backstack.hasStateChanger()) {
            try {
                recreate();
            } catch (Exception e) {
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            if (isPremiumUser()) {
                backstack.jumpToRoot();
            } else {
                // Replacing the top turns [Main, Action] into [Main, Result], so back returns to
                // Main rather than to the finished action.
                if (backstack.getHistory().size() > 1) {
                    backstack.replaceTop(ResultKey.create(titleResId), 1);
                } else {
                    backstack.goTo(ResultKey.create(titleResId));
                }
            }
        }
    }

    /**
     * Stops the timer, then shows "premium", "full version" once the offer has expired, or a
     * running countdown that calls this method again.
     */
    private void updatePremiumUi() {
        purchaseManager.stop();
        if (premiumChecker.isPremium()) {
            premium.setVisibility(View.VISIBLE);
            toolbarTimer.setText(R.string.app_state_premium);
        } else if (purchaseManager.isExpired()) {
            premium.setVisibility(View.VISIBLE);
            toolbarTimer.setText(R.string.full_version);
        } else {
            premium.setVisibility(View.VISIBLE);
            purchaseManager.start(toolbarTimer, this::updatePremiumUi);
        }
    }

    /**
     * The banner is destroyed only if it was loaded; collapse also hides the container itself.
     */
    private void destroyBanner(boolean collapse) {
        if (bannerLoaded) {
            bannerLoaded = false;
            bannerAdView.destroy();
            bannerAdView.setVisibility(View.GONE);
        }
        if (collapse) bannerView.setVisibility(View.GONE);
    }

    /**
     * Registers this activity as the listener, so purchase changes reach onStateChanged.
     */
    private void initPremiumChecker() {
        premiumChecker = new PaymentManager(this, ((App) getApplicationContext()).getStatsReporter());
        premiumChecker.addListener(this);
    }

    /**
     * Starts one load and retries on failure while connected or with no network info; for example,
     * three failures in a row trigger reloads with the count at 0, 1 and 2, and a fourth resets
     * it, making 4 requests in all.
     */
    private void loadBannerAd() {
        if (!bannerLoaded) {
            bannerLoaded = true;
            bannerAdView.setVisibility(View.VISIBLE);

            AdRequest adRequest = AdRequestFactory.buildAdRequest(this).build();
            bannerAdView.loadAd(adRequest);
            bannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    int code = error.getCode();
                    Bundle params = new Bundle();
                    params.putInt("error_code", code);
                    ((App) getApplicationContext()).getAnalyticsTracker().logEventWithParams("failed_load_banner", params);
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                    // A disconnected network stops retrying and hides the splash instead.
                    if (activeNetwork == null || activeNetwork.isConnected()) {
                        // An invalid request is never retried, and the counter is reset so a later
                        // banner starts fresh.
                        if (code == AdRequest.ERROR_CODE_INVALID_REQUEST || bannerRetryCount >= BANNER_RETRY_ATTEMPTS) {
                            bannerRetryCount = 0;
                            return;
                        }
                        AdRequest repeatAdRequest = AdRequestFactory.buildAdRequest(MainActivity.this).build();
                        bannerAdView.loadAd(repeatAdRequest);
                        Log.d(TAG, "Retrying to load banner " + bannerRetryCount + " time");
                        bannerRetryCount++;
                    } else {
                        hideSplash();
                    }
                }
            });
        }
    }

    /**
     * Like the other post methods, this defers navigation to the toolbar's message queue instead
     * of changing the backstack inside the caller's work.
     */
    public void postEnergyScreen(String mode) {
        toolbar.post(() -> showEnergyScreen(mode));
    }

    private void showEnergyScreen(String mode) {
        Navigator.getBackstack(this).goTo(EnergyActionKey.create(mode));
    }

    public void postPopToMain() {
        toolbar.post(this::popToMain);
    }

    /**
     * Replaces the top screen with MainKey when there is more than one entry, and pushes it when
     * only the root is left.
     */
    private void popToMain() {
        Backstack backstack = Navigator.getBackstack(this);
        if (backstack.getHistory().size() > 1) {
            backstack.replaceTop(MainKey.create(), 1);
        } else {
            backstack.goTo(MainKey.create());
        }
    }

    public void postNavigateToAction(String action, boolean afterRewarded) {
        toolbar.post(() -> navigateToAction(action, afterRewarded));
    }

    /**
     * Replaces the top screen so the action screen takes the place of the current one;
     * afterRewarded is passed into the key.
     */
    private void navigateToAction(String action, boolean afterRewarded) {
        Backstack backstack = Navigator.getBackstack(this);
        if (backstack.getHistory().size() > 1) {
            backstack.replaceTop(ActionKey.create(action, afterRewarded), 1);
        } else {
            backstack.goTo(ActionKey.create(action, afterRewarded));
        }
    }

    public void postSubsScreen() {
        toolbar.post(this::navigateToSubs);
    }

    /**
     * Same replace-or-push rule as the other navigation helpers, for the subscriptions screen.
     */
    private void navigateToSubs() {
        Backstack backstack = Navigator.getBackstack(this);
        if (backstack.getHistory().size() > 1) {
            backstack.replaceTop(SubsKey.create(), 1);
        } else {
            backstack.goTo(SubsKey.create());
        }
    }

    /**
     * Premium users never get the offer screen.
     */
    public void openOffer() {
        if (!isPremiumUser()) {
            toolbar.post(this::navigateToOffer);
        }
    }

    private void navigateToOffer() {
        Backstack backstack = Navigator.getBackstack(this);
        if (backstack.getHistory().size() > 1) {
            backstack.replaceTop(OfferKey.create(), 1);
        } else {
            backstack.goTo(OfferKey.create());
        }
    }

    /**
     * Does nothing where subscriptions are not supported; otherwise picks the offer or
     * subscriptions the same way as the rewarded dialog.
     */
    private void onPremiumClick(View view) {
        if (!premiumChecker.isSubscriptionSupported()) return;
        if (purchaseManager.isRunning()) openOffer();
        else postSubsScreen();
    }

    /**
     * The same button means back on screens with back navigation and opens the language dialog
     * otherwise.
     */
    private void onSettingsClick(View view) {
        if (hasBackNavigation) {
            onBackPressed();
        } else {
            showLanguageDialog();
        }
    }

    /**
     * Called by AppNavigator after each fragment is shown; the cast means every navigated fragment
     * must be a BaseFragment, whose flags set the title, button icon, secure mode, banner and
     * toolbar visibility.
     */
    @Override
    public void onNavigated(Fragment fragment) {
        BaseFragment baseFragment = (BaseFragment) fragment;
        toolbarTitile.setText(baseFragment.getTitleResId());

        hasBackNavigation = baseFragment.hasBackNavigation();

        if (hasBackNavigation) {
            com.bumptech.glide.Glide.with(this)
                    .load(R.drawable.ic_arrow_back_white_24dp).into(settingsButton);
        } else {
            com.bumptech.glide.Glide.with(this)
                    .load(R.drawable.ic_settings_white_24dp).into(settingsButton);
        }

        secureScreen = baseFragment.isSecure();
        bannerEnabled = baseFragment.isAdEnabled();
        boolean isToolbarEnabled = baseFragment.isToolbarVisible();

        // Runs after bannerEnabled is updated, so the banner follows the new screen's setting.
        updateBanner();
        invalidateOptionsMenu();

        if (isToolbarEnabled) toolbar.setVisibility(View.VISIBLE);
        else toolbar.setVisibility(View.GONE);
    }

    /**
     * Returns the fragment for the history root, or null with a recorded non-fatal error when the
     * root is missing or not a MainKey; it can also be null if no fragment has that tag yet.
     */
    private MainFragment getRootMainFragment() {
        Backstack backstack = Navigator.getBackstack(MainActivity.this);
        BaseKey key = backstack.getHistory().root();

        if (key == null) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("Root fragment is null"));
            return null;
        } else if (!(key instanceof MainKey)) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("Root fragment is not MainFragment. Key is " + key.getClass().getSimpleName()));
            return null;
        }
        return (MainFragment) getSupportFragmentManager().findFragmentByTag(key.getFragmentTag());
    }

    public void setToolbarTitleRes(int resId) {
        toolbarTitile.setText(resId);
    }

    /**
     * INVISIBLE keeps the buttons' space in the layout while they are disabled.
     */
    public void setPremiumButtonsEnabled(boolean isEnabled) {
        premium.setEnabled(isEnabled);
        settingsButton.setEnabled(isEnabled);
        if (isEnabled) {
            premium.setVisibility(View.VISIBLE);
            settingsButton.setVisibility(View.VISIBLE);
        } else {
            premium.setVisibility(View.INVISIBLE);
            settingsButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Maps five country codes to language codes and lowercases anything else, so "UA" gives "uk"
     * and "DE" gives "de"; the argument must not be null.
     */
    public static String toLocaleCode(String fullCode) {
        if (fullCode.equals("US")) fullCode = "en";
        if (fullCode.equals("RU")) fullCode = "ru";
        if (fullCode.equals("KZ")) fullCode = "kk";
        if (fullCode.equals("UA")) fullCode = "uk";
        if (fullCode.equals("ES")) fullCode = "es";
        return fullCode.toLowerCase();
    }

    /**
     * Shows the rate dialog only when shouldShowRate passes.
     */
    public void maybeShowRate() {
        if (shouldShowRate()) {
            getRateHelper().show(this);
        }
    }

    /**
     * Creates the result interstitial loader once and attaches it to the app's ad manager.
     */
    public InterstitialAdLoader getResultAdManager() {
        if (resultAdManager == null) {
            resultAdManager = new InterstitialAdLoader(this, this, getString(R.string.adfox_interstitial_id));
            ((App) getApplicationContext()).getAdManager().attach(resultAdManager);
        }
        return resultAdManager;
    }

    /**
     * True only on the first launch and only when the reminder manager reports a reminder due.
     */
    public boolean shouldShowSplashInter() {
        return !hasVisited && ((App) getApplicationContext()).getReminderManager().isReminderDue();
    }

    /**
     * A change whose new top key equals the previous one completes without navigating, so the same
     * fragment is not rebuilt; the callback must be completed on every path or later backstack
     * changes stay blocked.
     */
    @Override
    public void handleStateChange(StateChange stateChange, StateChanger.Callback callback) {
        if (stateChange.isTopNewKeyEqualToPrevious()) {
            callback.stateChangeComplete();
            return;
        }
        navigator.navigate(stateChange);
        callback.stateChangeComplete();
    }
}
