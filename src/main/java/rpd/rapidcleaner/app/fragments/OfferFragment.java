/*
 * Shows a one-time purchase offer as a full screen with no ad or toolbar and with back navigation.
 * PaymentManager supplies the prices through the SKU map callback, and OfferTimer counts down into
 * the timer text. The offer button starts the "one_time_offer" purchase. Closing, cancelling and
 * any purchase state change all call postPopToMain. Callbacks are registered in onStart and
 * removed in onStop, so they only reach a started fragment.
 */
package rpd.rapidcleaner.app.fragments;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.HashMap;

import rpd.rapidcleaner.app.Cancellable;
import rpd.rapidcleaner.app.R;
import rpd.rapidcleaner.app.data.OfferTimer;
import rpd.rapidcleaner.app.activities.MainActivity;
import rpd.rapidcleaner.app.managers.payment.PaymentManager;
import rpd.rapidcleaner.app.navigations.BaseFragment;

public class OfferFragment extends BaseFragment implements Cancellable, PaymentManager.PurchaseListener, PaymentManager.SkuMapCallback {

    @BindView(R.id.offer_text)
    @SuppressLint("NonConstantResourceId")
    TextView offerText;
    @BindView(R.id.timer_text)
    @SuppressLint("NonConstantResourceId")
    TextView timerText;
    @BindView(R.id.tvActualPrice)
    @SuppressLint("NonConstantResourceId")
    TextView actualPrice;
    @BindView(R.id.tvOldPrice)
    @SuppressLint("NonConstantResourceId")
    TextView oldPrice;
    @BindView(R.id.btnOffer)
    @SuppressLint("NonConstantResourceId")
    Button offerButton;
    @BindView(R.id.close)
    @SuppressLint("NonConstantResourceId")
    ImageView close;

    /**
     * Obtained from the activity's getPremiumChecker() in onCreateView, which must run before
     * onStart uses it.
     */
    private PaymentManager offerManager;

    private void onCloseClicked(View view) {
        getMainActivity().postPopToMain();
    }

    private void onOfferClicked(View view) {
        offerManager.launchPurchaseFlow("one_time_offer");
    }

    @Override
    public boolean isAdEnabled() {
        return false;
    }

    @Override
    public boolean hasBackNavigation() {
        return true;
    }

    @Override
    public boolean isToolbarVisible() {
        return false;
    }

    /**
     * Posts the return to the main screen and then reports true.
     */
    @Override
    public boolean isCancelled() {
        getMainActivity().postPopToMain();
        return true;
    }

    /**
     * Each key is optional, and a missing one leaves that price text as the layout set it. The
     * "yearly" price fills the struck-through old price, and "one_time_offer" fills the actual
     * price, both through the offer_price format string.
     */
    @Override
    public void onSkuMapReady(HashMap<String, String> skuMap) {
        if (skuMap.containsKey("yearly")) {
            oldPrice.setText(getString(R.string.offer_price, skuMap.get("yearly")));
        }
        if (skuMap.containsKey("one_time_offer")) {
            actualPrice.setText(getString(R.string.offer_price, skuMap.get("one_time_offer")));
        }
    }

    /**
     * Any purchase state change, not only a completed purchase, closes the offer.
     */
    @Override
    public void onStateChanged() {
        getMainActivity().postPopToMain();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offer, container, false);
        ButterKnife.bind(this, view);
        offerManager = ((MainActivity) requireActivity()).getPremiumChecker();
        // OR-ing keeps the existing paint flags and adds strike-through.
        oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        offerButton.setOnClickListener(this::onOfferClicked);
        close.setOnClickListener(this::onCloseClicked);
        // The timer writes into timerText; null is passed as its second argument.
        new OfferTimer(inflater.getContext()).start(timerText, null);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        offerManager.setSkuMapCallback(this);
        offerManager.addListener(this);
    }

    /**
     * Mirrors onStart, so SKU and purchase callbacks stop reaching the fragment once it is
     * stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        offerManager.setSkuMapCallback(null);
        offerManager.removeListener(this);
    }
}
