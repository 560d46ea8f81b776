/*
 * Assigns OfferFragment's six bound views from the inflated root by id, checking each view's type
 * and throwing, with the field name, when a view is missing. ButterKnife.bind calls the
 * constructor.
 */
package rpd.rapidcleaner.app.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import rpd.rapidcleaner.app.R;

public class OfferFragment_ViewBinding implements Unbinder {
    public OfferFragment_ViewBinding(OfferFragment target, View source) {
        target.offerText = Utils.findRequiredViewAsType(source, R.id.offer_text, "field 'offerText'", TextView.class);
        target.timerText = Utils.findRequiredViewAsType(source, R.id.timer_text, "field 'timerText'", TextView.class);
        target.actualPrice = Utils.findRequiredViewAsType(source, R.id.tvActualPrice, "field 'actualPrice'", TextView.class);
        target.oldPrice = Utils.findRequiredViewAsType(source, R.id.tvOldPrice, "field 'oldPrice'", TextView.class);
        target.offerButton = Utils.findRequiredViewAsType(source, R.id.btnOffer, "field 'offerButton'", Button.class);
        target.close = Utils.findRequiredViewAsType(source, R.id.close, "field 'close'", ImageView.class);
    }

    /**
     * Nothing is cleared here, so the fields keep their view references.
     */
    @Override
    public void unbind() {
    }

}
