/*
 * Binds GiftBoxDialog's price text view and its close and select handlers to views under a root,
 * and clears them on unbind. Only the two-argument constructor exists, so the caller always
 * supplies the root view. The button views are stored so unbind can remove their click listeners.
 */
package me.taldenex.simpleprints.widget.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class GiftBoxDialog_ViewBinding implements Unbinder {
  private GiftBoxDialog target;

  private View view7f090119;

  private View view7f09011b;

  public GiftBoxDialog_ViewBinding(final GiftBoxDialog target, View source) {
    this.target = target;

    View view;
    target.priceTextView = Utils.findRequiredViewAsType(source, R.id.dialog_gift_box_price, "field 'priceTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.dialog_gift_box_close_button, "method 'onCloseButtonClicked'");
    view7f090119 = view;
    // Debouncing drops rapid repeat taps, so a double tap cannot dismiss twice or post two gift
    // box events.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_gift_box_select_button, "method 'onSelectButtonClicked'");
    view7f09011b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    GiftBoxDialog target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.priceTextView = null;

    view7f090119.setOnClickListener(null);
    view7f090119 = null;
    view7f09011b.setOnClickListener(null);
    view7f09011b = null;
  }
}
