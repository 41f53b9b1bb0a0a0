/*
 * ButterKnife view binding for CouponFragment: the constructor assigns the applied-code and
 * enter-code TextViews found in the source view, and unbind clears them.
 */
package me.taldenex.simpleprints.checkoutLayout.checkout;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class CouponFragment_ViewBinding implements Unbinder {
  private CouponFragment target;

  public CouponFragment_ViewBinding(CouponFragment target, View source) {
    this.target = target;

    target.appliedPromoCodeTextView = Utils.findRequiredViewAsType(source, R.id.checkout_applied_promo_code, "field 'appliedPromoCodeTextView'", TextView.class);
    // Both views are required; a layout missing either one fails here.
    target.enterPromoCodeTextView = Utils.findRequiredViewAsType(source, R.id.checkout_enter_promo_code, "field 'enterPromoCodeTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    CouponFragment target = this.target;
    // A second unbind throws, because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appliedPromoCodeTextView = null;
    target.enterPromoCodeTextView = null;
  }
}
