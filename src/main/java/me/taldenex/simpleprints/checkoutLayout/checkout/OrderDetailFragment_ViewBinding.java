/*
 * Connects OrderDetailFragment's fifteen view fields to views looked up by id in its inflated
 * layout. It also routes clicks on the more-shipping-options button to
 * onMoreShippingOptionsButtonClick. unbind reverses both steps, and only the first unbind call
 * succeeds.
 */
package me.taldenex.simpleprints.checkoutLayout.checkout;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class OrderDetailFragment_ViewBinding implements Unbinder {
  private OrderDetailFragment target;

  /**
   * Keeps the button so unbind can remove its listener; it is not one of the fragment's bound
   * fields.
   */
  private View view7f0900b5;

  public OrderDetailFragment_ViewBinding(final OrderDetailFragment target, View source) {
    this.target = target;

    // Required lookups: a layout missing any of these ids fails here, and the failure names the
    // field or method from the description string.
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.checkout_order_detail_fragment_content, "field 'contentLayout'", RelativeLayout.class);
    target.basePriceDescription = Utils.findRequiredViewAsType(source, R.id.checkout_description_field, "field 'basePriceDescription'", TextView.class);
    target.basePriceTextView = Utils.findRequiredViewAsType(source, R.id.checkout_base_total_field, "field 'basePriceTextView'", TextView.class);
    target.premiumUpgradeRowLayout = Utils.findRequiredViewAsType(source, R.id.checkout_premium_upgrade_price_row, "field 'premiumUpgradeRowLayout'", LinearLayout.class);
    target.premiumUpgradePriceTextView = Utils.findRequiredViewAsType(source, R.id.checkout_premium_upgrade_price_label, "field 'premiumUpgradePriceTextView'", TextView.class);
    target.referralCreditRow = Utils.findRequiredViewAsType(source, R.id.fragment_checkout_referral_credit_row, "field 'referralCreditRow'", LinearLayout.class);
    target.creditTextView = Utils.findRequiredViewAsType(source, R.id.fragment_checkout_referral_credit_row_total, "field 'creditTextView'", TextView.class);
    target.shippingMethodDescription = Utils.findRequiredViewAsType(source, R.id.checkout_shipping_method_description, "field 'shippingMethodDescription'", TextView.class);
    target.deliveryByTextView = Utils.findRequiredViewAsType(source, R.id.checkout_shipping_method_delivery_by, "field 'deliveryByTextView'", TextView.class);
    target.shippingPriceTextView = Utils.findRequiredViewAsType(source, R.id.checkout_shipping_price_label, "field 'shippingPriceTextView'", TextView.class);
    target.discountRowLayout = Utils.findRequiredViewAsType(source, R.id.checkout_discount_row, "field 'discountRowLayout'", LinearLayout.class);
    target.discountPriceTextView = Utils.findRequiredViewAsType(source, R.id.checkout_discount_price_label, "field 'discountPriceTextView'", TextView.class);
    target.saleTaxRowLayout = Utils.findRequiredViewAsType(source, R.id.checkout_sale_tax_row, "field 'saleTaxRowLayout'", LinearLayout.class);
    target.saleTaxPriceTextView = Utils.findRequiredViewAsType(source, R.id.checkout_sale_tax_price_label, "field 'saleTaxPriceTextView'", TextView.class);
    target.totalPriceTextView = Utils.findRequiredViewAsType(source, R.id.checkout_total_price_label, "field 'totalPriceTextView'", TextView.class);
    // The button is looked up only to attach the click handler, so no field on the fragment points
    // to it.
    View view = Utils.findRequiredView(source, R.id.checkout_more_shipping_options_button, "method 'onMoreShippingOptionsButtonClick'");
    view7f0900b5 = view;
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a fast
    // double tap calls onMoreShippingOptionsButtonClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreShippingOptionsButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    OrderDetailFragment target = this.target;
    // Throws on a second call because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentLayout = null;
    target.basePriceDescription = null;
    target.basePriceTextView = null;
    target.premiumUpgradeRowLayout = null;
    target.premiumUpgradePriceTextView = null;
    target.referralCreditRow = null;
    target.creditTextView = null;
    target.shippingMethodDescription = null;
    target.deliveryByTextView = null;
    target.shippingPriceTextView = null;
    target.discountRowLayout = null;
    target.discountPriceTextView = null;
    target.saleTaxRowLayout = null;
    target.saleTaxPriceTextView = null;
    target.totalPriceTextView = null;

    // Removing the listener also drops the fragment reference the listener holds through the
    // captured target.
    view7f0900b5.setOnClickListener(null);
    view7f0900b5 = null;
  }
}
