/*
 * ButterKnife view binding for CheckoutActivity: the constructor finds the gift box container and
 * the place-order button in the source view, assigns them to the activity's fields and routes
 * button clicks to placeOrderOnClick. unbind clears those fields and the listener.
 */
package me.taldenex.simpleprints.checkoutLayout;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class CheckoutActivity_ViewBinding implements Unbinder {
  private CheckoutActivity target;

  /**
   * Kept so unbind can detach the click listener from the button.
   */
  private View view7f0900be;

  public CheckoutActivity_ViewBinding(CheckoutActivity target) {
    // Without an explicit view, the activity's window decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public CheckoutActivity_ViewBinding(final CheckoutActivity target, View source) {
    this.target = target;

    View view;
    target.giftBoxLayout = Utils.findRequiredViewAsType(source, R.id.checkout_gift_box_container, "field 'giftBoxLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.checkout_place_order, "field 'placeOrderButton' and method 'placeOrderOnClick'");
    target.placeOrderButton = Utils.castView(view, R.id.checkout_place_order, "field 'placeOrderButton'", Button.class);
    view7f0900be = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a rapid double
    // tap reaches placeOrderOnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.placeOrderOnClick();
      }
    });
  }

  @Override
  public void unbind() {
    CheckoutActivity target = this.target;
    // A second unbind throws, since the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.giftBoxLayout = null;
    target.placeOrderButton = null;

    view7f0900be.setOnClickListener(null);
    view7f0900be = null;
  }
}
