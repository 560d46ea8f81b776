/*
 * Hosts four cleaning screens in a swipeable pager with a curved bottom navigation bar.
 * onNavMenuItemClick, PageChangeListener and handleStartAction keep the pager page, the selected
 * nav item and the toolbar title in step. A "start_action" argument, or a later handleNewAction
 * call, picks the tab or opens the close-widget dialog. onCreateView binds the views, then builds
 * the menu, pager, premium listener and widget prompt in that order. A "notify101" flag in the
 * "NOTIFY" preferences decides whether the foreground service starts or the user is asked to
 * reopen it.
 */
package rpd.rapidcleaner.app.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zhuinden.simplestack.navigator.Navigator;

import kotlin.Unit;

import np.com.susanthapa.curved_bottom_navigation.CurvedBottomNavigationView;
import np.com.susanthapa.curved_bottom_navigation.CbnMenuItem;

import rpd.rapidcleaner.app.App;
import rpd.rapidcleaner.app.ForegroundService;
import rpd.rapidcleaner.app.FragmentListPagerAdapter;
import rpd.rapidcleaner.app.R;
import rpd.rapidcleaner.app.activities.MainActivity;
import rpd.rapidcleaner.app.managers.payment.PaymentManager;
import rpd.rapidcleaner.app.navigations.BaseFragment;

public class MainFragment extends BaseFragment implements PaymentManager.PurchaseListener{

    /**
     * Filled by ButterKnife.bind in onCreateView and null until then, which getTitleResId checks
     * for.
     */
    @BindView(R.id.pager) @SuppressLint("NonConstantResourceId") ViewPager viewPager;
    @BindView(R.id.nav_view) @SuppressLint("NonConstantResourceId") CurvedBottomNavigationView navView;

    /**
     * Obtained from MainActivity in setupPremiumChecker; this fragment registers itself there and
     * unregisters in onDestroyView.
     */
    private PaymentManager premiumChecker;
    /**
     * Created by setupPager and must exist before setupPremiumChecker runs, since onStateChanged
     * reads its count.
     */
    private FragmentListPagerAdapter pagerAdapter;
    /**
     * Returns null while the fragment has no activity, so every caller must null-check.
     */
    private SharedPreferences getNotifyPreferences() {
        Activity activity = getActivity();
        if(activity == null)
            return null;
        return getActivity().getSharedPreferences("NOTIFY", Context.MODE_PRIVATE);
    }

    /**
     * Maps a nav item's destination id to a pager page: boost 0, battery 1, cpu 2, clean 3,
     * matching the fragments added in setupPager. Choosing clean also asks the activity to preload
     * a rewarded ad.
     */
    private Unit onNavMenuItemClick(CbnMenuItem navItem, Integer integer) {
        switch (navItem.getDestinationId()) {
            case R.id.navigation_cpu:
                viewPager.setCurrentItem(2);
                break;
            case R.id.navigation_boost:
                viewPager.setCurrentItem(0);
                break;
            case R.id.navigation_battery:
                viewPager.setCurrentItem(1);
                break;
            case R.id.navigation_clean:
                viewPager.setCurrentItem(3);
                getMainActivity().preloadRewardedAd();
                break;
        }
        return null;
    }

    private void setupPremiumChecker(){
        premiumChecker = ((MainActivity) requireActivity()).getPremiumChecker();
        // Premium users get onStateChanged right away rather than waiting for a listener callback.
        if(getMainActivity().isPremiumUser()) {
            onStateChanged();
        }
        premiumChecker.addListener(this);
    }

    private void setActionBarTitle(int string_id){
        if(getActivity() != null)
            getMainActivity().setToolbarTitleRes(string_id);
    }

    /**
     * These page indices are the tab indices used throughout: 0 memory, 1 energy, 2 cpu, 3 system
     * clean. Adding or reordering pages means updating every switch that maps positions.
     */
    private void setupPager(FragmentManager fragmentManager, ViewPager viewPager){
        pagerAdapter = new FragmentListPagerAdapter(fragmentManager);
        pagerAdapter.addFragment(new MemoryCleanFragment());
        pagerAdapter.addFragment(new EnergyCleanFragment());
        pagerAdapter.addFragment(new FrostCpuFragment());
        pagerAdapter.addFragment(new SystemCleanFragment());
        viewPager.setAdapter(pagerAdapter);
    }

    private void startServiceIfNeeded(){
        if(getContext() != null)
            startForegroundCompat(getContext());
    }

    /**
     * The "yes" button on the reopen prompt logs the event and clears the closed flag, so later
     * launches start the service without asking. It then starts the service now.
     */
    private void onWidgetEnableClick(DialogInterface dialog, int which) {
        if(which == DialogInterface.BUTTON_POSITIVE) {
            App app = getApp();
            if(app != null)
                app.getAnalyticsTracker().logEvent("widget_opened_again");
            saveNotifyPreference(false);
            if(getContext() != null)
                startForegroundCompat(getContext());
        }
    }

    private void saveNotifyPreference(boolean value){
        SharedPreferences prefs = getNotifyPreferences();
        if(prefs != null)
            prefs.edit().putBoolean("notify101", value).apply();
    }

    /**
     * Used only when the pager is not yet bound. For example, start_action "cpu1" gives 2, while
     * "boost1", "close", a missing argument or unknown text all give 0.
     */
    private int getStartTabIndex(){
        String startAction = null;
        if(getArguments() != null)
            startAction = getArguments().getString("start_action", null);
        if("battery1".equals(startAction))
            return 1;
        else if("cpu1".equals(startAction))
            return 2;
        else if("clean1".equals(startAction))
            return 3;
        return 0;
    }

    /**
     * From Android O on, a background start needs startForegroundService, which requires the
     * service to call startForeground soon after; older versions use startService.
     */
    private void startForegroundCompat(Context context){
        Intent intent = new Intent(context, ForegroundService.class);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            context.startService(intent);
        else
            context.startForegroundService(intent);
    }

    private void stopForegroundService(){
        Intent intent = new Intent(getActivity(), ForegroundService.class);
        getActivity().stopService(intent);
    }

    /**
     * The "yes" label is attached to the negative button and "no" to the positive one, so
     * onWidgetCloseClick acts on BUTTON_NEGATIVE.
     */
    private void showCloseWidgetDialog() {
        DialogInterface.OnClickListener dialogClickListener =
                (dialog, which) -> onWidgetCloseClick(dialog, which);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Dialog);
        builder.setMessage(getResources().getString(R.string.close_dialog_desc));
        builder.setNegativeButton(getResources().getString(R.string.yes), dialogClickListener);
        builder.setPositiveButton(getResources().getString(R.string.no), dialogClickListener);
        builder.show();
    }

    /**
     * Each tab action moves the pager, marks the matching nav item and sets the title together.
     * "close" opens the close-widget dialog without changing the tab, and unrecognised actions do
     * nothing.
     */
    private void handleStartAction(String action) {
        if ("boost1".equals(action)) {
            viewPager.setCurrentItem(0);
            navView.onMenuItemClick(0);
            setActionBarTitle(R.string.boost);
        }
        else if ("battery1".equals(action)){
            viewPager.setCurrentItem(1);
            navView.onMenuItemClick(1);
            setActionBarTitle(R.string.energy_saver);
        }
        else if ("cpu1".equals(action)){
            viewPager.setCurrentItem(2);
            navView.onMenuItemClick(2);
            setActionBarTitle(R.string.cpu_cooler);
        }
        else if ("clean1".equals(action)){
            viewPager.setCurrentItem(3);
            navView.onMenuItemClick(3);
            setActionBarTitle(R.string.title_clean);
        }
        else if ("close".equals(action))
            showCloseWidgetDialog();
    }
    private void setupViews() {
        setupPager(this.getChildFragmentManager(), viewPager);
        String startAction = null;
        if(getArguments() != null)
            startAction = getArguments().getString("start_action", null);
        // An empty or absent action falls back to the first tab.
        if(!TextUtils.isEmpty(startAction)) {
            handleStartAction(startAction);
        }
        else {
            viewPager.setCurrentItem(0);
        }
        // The listener is added only after the initial page is set, so choosing the start page
        // does not reach onPageSelected.
        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    @SuppressLint("NonConstantResourceId")
    private void setupNavMenu(){
        CbnMenuItem firstItem = new CbnMenuItem(R.drawable.ic_baseline_rocket_launch_24, R.drawable.ic_baseline_rocket_launch_selected_24, R.id.navigation_boost);
        CbnMenuItem secondItem = new CbnMenuItem(R.drawable.battery, R.drawable.ic_battery_selected, R.id.navigation_battery);
        CbnMenuItem thirdItem = new CbnMenuItem(R.drawable.cpu, R.drawable.ic_cpu_selected, R.id.navigation_cpu);
        CbnMenuItem fourItem = new CbnMenuItem(R.drawable.clean, R.drawable.clean_selected, R.id.navigation_clean);

        // The order of this array gives the indices used by navView.onMenuItemClick, so it must
        // match the pager pages; 0 selects the boost item first.
        navView.setMenuItems(new CbnMenuItem[]{
                firstItem, secondItem, thirdItem, fourItem
        }, 0);
        navView.setOnMenuItemClickListener((navItem, num) -> onNavMenuItemClick(navItem, num));
    }

    private void checkWidgetPrompt(){
        if(getApp() == null)
            return;
        getApp().getAnalyticsTracker().logEvent("show_widget");
        SharedPreferences prefs = getNotifyPreferences();
        // notify101 is true only after the user closed the widget. If it is false, the service
        // starts after a one-second delay. If it is true, or preferences are unavailable, the user
        // is asked whether to reopen it, provided the fragment is still attached.
        if (prefs != null && !prefs.getBoolean("notify101", false))
            new Handler().postDelayed(()-> startServiceIfNeeded(), 1000);
        else if (isAdded() && !isDetached())
            showWidgetPrompt();
    }

    private void onWidgetCloseClick(DialogInterface dialog, int which) {
        // The negative button carries the "yes" label in showCloseWidgetDialog. It stops the
        // service and records the closed state, so the next launch asks before restarting.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            getApp().getAnalyticsTracker().logEvent("widget_closed");
            stopForegroundService();
            saveNotifyPreference(true);
        }
    }

    private void showWidgetPrompt(){
        DialogInterface.OnClickListener dialogClickListener =
                (dialog, which) -> onWidgetEnableClick(dialog, which);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Dialog);
        builder.setMessage(getResources().getString(R.string.open_again_desc));
        builder.setNegativeButton(getResources().getString(R.string.no), dialogClickListener);
        builder.setPositiveButton(getResources().getString(R.string.yes), dialogClickListener);
        builder.show();
    }

    /**
     * Acts only when isOverlayOrSecure returns false.
     */
    public void handleNewAction(String action){
        if(!((MainActivity) requireActivity()).isOverlayOrSecure()) {
            // Returning to the root screen first makes this fragment visible before the tab is
            // switched.
            Navigator.getBackstack(requireActivity()).jumpToRoot();
            handleStartAction(action);
        }
    }

    // Drops any page beyond the four main tabs.
    @Override
    public void onStateChanged() {
        // Removes one page, at index 4, per call; with only the four pages from setupPager nothing
        // changes.
        if(pagerAdapter.getCount() > 4)
            pagerAdapter.removeFragment(4);
    }

    public void animateNavShow(){
        if(navView != null) {
            navView.clearAnimation();
            // Slides the bar back to its resting position over 300 ms; the null check covers calls
            // made before the view is bound.
            navView.animate().translationY(0f).setDuration(300);
        }
    }

    @Override
    public boolean hasBackNavigation() {
        return false;
    }

    public void animateNavHide() {
        navView.clearAnimation();
        // Slides the bar down by its own height so it leaves the screen; unlike animateNavShow,
        // this assumes navView is bound.
        navView.animate().translationY(navView.getHeight()).setDuration(300);
    }

    /**
     * Keeps the bottom bar and toolbar title in step when the user swipes between pages.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {

            // An UnsupportedOperationException from the nav view is reported to Crashlytics
            // instead of crashing, and the title is still updated. Positions above 3 skip the nav
            // update.
            try {
                switch (position) {
                    case 0:
                        navView.onMenuItemClick(0);
                        break;
                    case 1:
                        navView.onMenuItemClick(1);
                        break;
                    case 2:
                        navView.onMenuItemClick(2);
                        break;
                    case 3:
                        navView.onMenuItemClick(3);
                        break;
                }
            }
            catch (UnsupportedOperationException ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
            setActionBarTitle(getTitleResId());
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    @Override
    public int getTitleResId() {
        // Falls back to the start argument before views are bound; any position outside 0 to 3
        // gets the clean title.
        int position = viewPager != null ? viewPager.getCurrentItem() : getStartTabIndex();
        switch (position) {
            case 0: return R.string.boost;
            case 1: return R.string.energy_saver;
            case 2: return R.string.cpu_cooler;
            case 3: return R.string.title_clean;
        }
        return R.string.title_clean;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment_layout, container, false);
        // Binding must come before the setup calls, which all use viewPager or navView.
        // setupNavMenu precedes setupViews because a start action selects nav items, and
        // setupViews builds pagerAdapter before setupPremiumChecker may call onStateChanged.
        ButterKnife.bind(this, view);
        setupNavMenu();
        setupViews();
        setupPremiumChecker();
        checkWidgetPrompt();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addListener in setupPremiumChecker so payment callbacks stop reaching a
        // fragment without views.
        premiumChecker.removeListener(this);
    }
}
