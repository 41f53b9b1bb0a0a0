/*
 * Connects GiftBoxFragment's four view fields to views found by id in the inflated layout, and
 * clears them again on unbind.
 */
package me.taldenex.simpleprints.checkoutLayout.checkout;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class GiftBoxFragment_ViewBinding implements Unbinder {
  private GiftBoxFragment target;

  public GiftBoxFragment_ViewBinding(GiftBoxFragment target, View source) {
    this.target = target;

    // Each lookup is a required one, so a layout lacking any of these ids makes construction fail
    // instead of leaving a field null.
    target.toggleButton = Utils.findRequiredViewAsType(source, R.id.row_checkout_gift_box_toggle_button, "field 'toggleButton'", ImageView.class);
    target.coverView = Utils.findRequiredView(source, R.id.row_checkout_gift_box_transparent_cover, "field 'coverView'");
    target.learnMoreTextView = Utils.findRequiredViewAsType(source, R.id.row_checkout_gift_box_learn_more, "field 'learnMoreTextView'", TextView.class);
    target.priceTextView = Utils.findRequiredViewAsType(source, R.id.checkout_gift_box_price, "field 'priceTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    GiftBoxFragment target = this.target;
    // A second unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toggleButton = null;
    target.coverView = null;
    target.learnMoreTextView = null;
    target.priceTextView = null;
  }
}
