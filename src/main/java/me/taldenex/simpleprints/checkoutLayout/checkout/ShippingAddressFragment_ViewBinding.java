/*
 * Attaches and releases the three ShippingAddressFragment views. The constructor finds the address
 * table, the holiday-delivery notice and the add-recipient prompt by id in the inflated layout and
 * stores them on the fragment. unbind sets all three back to null.
 * ShippingAddressFragment.onDetach also nulls addressesTable itself, apart from this binder.
 */
package me.taldenex.simpleprints.checkoutLayout.checkout;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class ShippingAddressFragment_ViewBinding implements Unbinder {
    private ShippingAddressFragment target;

    @UiThread
    public ShippingAddressFragment_ViewBinding(ShippingAddressFragment target, View source) {
        this.target = target;

        target.addressesTable = Utils.findRequiredViewAsType(source, R.id.checkout_shipping_address_recipient_list, "field 'addressesTable'", TableLayout.class);
        target.holidayDeliveryTextView = Utils.findRequiredViewAsType(source, R.id.checkout_holiday_delivery, "field 'holidayDeliveryTextView'", TextView.class);
        target.addRecipientTextView = Utils.findRequiredViewAsType(source, R.id.checkout_shipping_address_add_recipient, "field 'addRecipientTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        ShippingAddressFragment target = this.target;
        // The first unbind clears target, so a second call throws and each binder is released only
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.addressesTable = null;
        target.holidayDeliveryTextView = null;
        target.addRecipientTextView = null;
    }
}
