/*
 * Navigation key for the offer screen. It has no arguments, so all OfferKeys are equal and share
 * one fragment.
 */
package rpd.rapidcleaner.app.navigations;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import rpd.rapidcleaner.app.fragments.OfferFragment;

public class OfferKey extends BaseKey {
    private OfferKey(Bundle arguments) {
        super(arguments);
    }

    public static OfferKey create() {
        return new OfferKey(new Bundle());
    }

    @Override
    protected Fragment createFragment() {
        return new OfferFragment();
    }
}
