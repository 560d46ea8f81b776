package rpd.rapidcleaner.app.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;

import rpd.rapidcleaner.app.Cancellable;
import rpd.rapidcleaner.app.R;
import rpd.rapidcleaner.app.activities.MainActivity;
import rpd.rapidcleaner.app.managers.payment.PaymentManager;
import rpd.rapidcleaner.app.navigations.BaseFragment;

/**
 * Subscription screen that shows plan choices, live prices and a short review carousel, with the
 * billing manager taken from MainActivity. Non-premium users pick the weekly or yearly plan and
 * start a purchase. For premium users the button becomes an underlined link to subscription
 * management. The callbacks are registered in onStart and removed in onStop. Price maps fill the
 * labels, and any purchase state change returns to the main screen. Closing or cancelling goes
 * through startPurchase, which either shows an offer or pops back to main.
 */
public class SubsFragment extends BaseFragment implements Cancellable, PaymentManager.SkuMapCallback, PaymentManager.PurchaseListener {

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.close_img) ImageView close;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.subscribe_button) Button subsButton;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.weekly_price) TextView weeklyPrice;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.week_group) ConstraintLayout weekGroup;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.week_radio) AppCompatRadioButton weekRadioButton;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.yearly_price) TextView yearlyPrice;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.yearly_group) ConstraintLayout yearlyGroup;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.year_radio) AppCompatRadioButton yearRadioButton;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.terms_and_conditions) TextView termText;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.privacy_policy) TextView privacyText;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.view_pager) ViewPager pager;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.tab_layout) TabLayout tabLayout;

    /**
     * Starts true, so the weekly plan is checked the first time a non-premium user opens the
     * screen.
     */
    private boolean weeklySelected = true;
    /**
     * Assigned in onCreateView, which the fragment lifecycle runs before onStart uses it.
     */
    private PaymentManager billingManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subs, container, false);
        ButterKnife.bind(this, view);

        billingManager = ((MainActivity)requireActivity()).getPremiumChecker();
        // Read once, and the listeners below capture this value, so a later change in the
        // manager's last sku does not reach them.
        String lastSku = billingManager.getLastSku();

        float[] ratings = new float[]{5, 5, 5};
        String[] authors = new String[] {"Sam Taylor", "Casey Reed", "Robin Lee Parker"};
        String[] reviews = new String[] {
                "I've had no problems with my cellphone service since I have installed this app on my cellphone!",
                "Extremely easy to use, fast, and efficient. Very helpful \uD83D\uDC4D!",
                "Amazing how fast it works and the performance of my phone. Thanks"};
        pager.setAdapter(new ReviewPagerAdapter(getMainActivity(), ratings, authors, reviews));
        tabLayout.setupWithViewPager(pager, true);

        updatePlanSelection(weeklySelected, lastSku);
        yearlyGroup.setOnClickListener(v -> selectYearly(lastSku, v));
        weekGroup.setOnClickListener(v -> selectWeekly(lastSku, v));

        if(!billingManager.isPremium()) {
            subsButton.setOnClickListener(this::onSubscribeClicked);
        } else {
            updatePlanSelection(weeklySelected, lastSku);
            subsButton.setTextSize(12);
            SpannableString spannableString = new SpannableString(getString(R.string.manage_subscription));
            // The span runs from 0 to the full length, so the whole label is underlined.
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
            subsButton.setText(spannableString);
            subsButton.setBackgroundColor(Color.parseColor("#00000000"));
            subsButton.setOnClickListener(v -> openSubscriptionManagement(lastSku, v));
        }

        termText.setOnClickListener(this::openTerms);
        privacyText.setOnClickListener(this::openPrivacyPolicy);

        close.setOnClickListener(this::onCloseClicked);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The callbacks are paired with the removals in onStop so the manager never calls into a
        // stopped fragment.
        billingManager.setSkuMapCallback(this);
        billingManager.addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        billingManager.setSkuMapCallback(null);
        billingManager.removeListener(this);
    }

    private void onCloseClicked(View view) {
        startPurchase();
    }

    @Override
    public boolean isCancelled() {
        // Back handling follows the same route as the close icon and always reports true.
        startPurchase();
        return true;
    }

    @Override
    public boolean isToolbarVisible() {
        return false;
    }

    @Override
    public boolean isAdEnabled() {
        return false;
    }

    @Override
    public boolean hasBackNavigation() {
        return true;
    }

    private void startPurchase() {
        // The offer is shown only when the activity wants the splash interstitial and the user is
        // not premium. In every other case the screen pops back to main.
        if(getMainActivity().shouldShowSplashInter() && !getMainActivity().isPremiumUser()) {
            getMainActivity().openOffer();
        }else {
            getMainActivity().postPopToMain();
        }
    }

    // Premium users see their active plan checked; others see the plan they picked.
    private void updatePlanSelection(boolean weekSelected, String sku) {
        // Example: a premium user whose sku is "yearly" taps the weekly row. weeklySelected
        // becomes true, but this branch ignores it and the yearly radio stays checked. Any sku
        // other than the exact "weekly" or "yearly" unchecks both radios.
        if(!billingManager.isPremium()) {
            if(weekSelected) {
                yearRadioButton.setChecked(false);
                weekRadioButton.setChecked(true);
            }else {
                yearRadioButton.setChecked(true);
                weekRadioButton.setChecked(false);
            }
        }else {
            if(sku.equals("weekly")) {
                yearRadioButton.setChecked(false);
                weekRadioButton.setChecked(true);
            } else if(sku.equals("yearly")){
                yearRadioButton.setChecked(true);
                weekRadioButton.setChecked(false);
            } else {
                yearRadioButton.setChecked(false);
                weekRadioButton.setChecked(false);
            }
        }
    }

    private void selectWeekly(String sku, View v) {
        weeklySelected = true;
        updatePlanSelection(weeklySelected, sku);
    }

    private void selectYearly(String sku, View v) {
        weeklySelected = false;
        updatePlanSelection(weeklySelected, sku);
    }

    private void openPrivacyPolicy(View v) {
        Uri uri = Uri.parse("https://cleaner-app.example/privacy_policy.html");
        // If no app can handle the ACTION_VIEW intent, the ActivityNotFoundException is caught and
        // logged, so the tap does nothing instead of crashing.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void openTerms(View v) {
        Uri uri = Uri.parse("https://cleaner-app.example/terms_and_conditions.html");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void openSubscriptionManagement(String sku, View v) {
        // The sku and this app's package name go in as query parameters of the store's
        // account-subscriptions page.
        String link = "https://play.google.com/store/account/subscriptions?sku=" + sku + "&package=" + getMainActivity().getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void onSubscribeClicked(View v) {
        // These sku strings must match the keys that updatePlanSelection checks and that
        // onSkuMapReady looks up.
        if(weeklySelected) {
            billingManager.launchPurchaseFlow("weekly");
        } else {
            billingManager.launchPurchaseFlow("yearly");
        }
    }

    @Override
    public void onStateChanged() {
        // Every purchase state change leaves this screen, whatever the outcome.
        getMainActivity().postPopToMain();
    }

    /**
     * Each page position indexes the same slot in three parallel arrays: ratings, authors and
     * reviews.
     */
    private static class ReviewPagerAdapter extends PagerAdapter {

        private Context context;
        private String[] authors;
        private String[] reviews;
        private float[] ratings;

        ReviewPagerAdapter(Context context, float[] ratings, String[] authors, String[] reviews) {
            this.context = context;
            this.ratings = ratings;
            this.authors = authors;
            this.reviews = reviews;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public int getCount() {
            // Fixed at 3, so every array passed in needs at least three entries or instantiateItem
            // will index past its end.
            return 3;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.review_item, container, false);
            RatingBar ratingBar = view.findViewById(R.id.rating_bar);
            TextView author = view.findViewById(R.id.author);
            TextView reviewText = view.findViewById(R.id.review_text);
            ratingBar.setRating(ratings[position]);
            author.setText(authors[position]);
            reviewText.setText(reviews[position]);

            // The view is added to the container before it is returned, and destroyItem removes
            // that same object.
            container.addView(view);
            return view;
        }
    }

    @Override
    public void onSkuMapReady(HashMap<String, String> map) {
        // Only keys present in the map update their label. A missing price leaves the layout's own
        // text. Each price is formatted into its string template through getString.
        if(map.containsKey("weekly")) {
            weeklyPrice.setText(getString(R.string.subs_weekly, map.get("weekly")));
        }
        if(map.containsKey("yearly")) {
            yearlyPrice.setText(getString(R.string.subs_monthly, map.get("yearly")));
        }
    }

}
