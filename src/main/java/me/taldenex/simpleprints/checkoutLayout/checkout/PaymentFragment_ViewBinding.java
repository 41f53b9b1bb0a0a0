/*
 * Attaches and releases the two PaymentFragment views. The constructor finds the card-number label
 * and the tappable card row by id in the inflated layout and stores them on the fragment, and
 * unbind sets both back to null. Each lookup goes through findRequiredViewAsType, which throws at
 * bind time when the id is absent from the layout.
 */
package me.taldenex.simpleprints.checkoutLayout.checkout;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class PaymentFragment_ViewBinding implements Unbinder {
    private PaymentFragment target;

    @UiThread
    public PaymentFragment_ViewBinding(PaymentFragment target, View source) {
        this.target = target;

        target.cardInformation = Utils.findRequiredViewAsType(source, R.id.checkout_payment_card_information_number, "field 'cardInformation'", TextView.class);
        target.cardInformationLayout = Utils.findRequiredViewAsType(source, R.id.checkout_payment_card_information, "field 'cardInformationLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        PaymentFragment target = this.target;
        // The first unbind clears target, so a second call throws instead of clearing the fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cardInformation = null;
        target.cardInformationLayout = null;
    }
}
