/*
 * Fills a ShippingMethodsDialog's options layout and international message fields from a source
 * view and sends clicks on the select button to dialogButtonOnClick; unbind undoes both.
 * ButterKnife.bind(this) in the dialog's onCreate passes the window's decor view as source, so the
 * content view must already be set when it runs.
 */
package me.taldenex.simpleprints.widget.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class ShippingMethodsDialog_ViewBinding implements Unbinder {
  private ShippingMethodsDialog target;

  private View selectShippingOptionView;

  @UiThread
  public ShippingMethodsDialog_ViewBinding(ShippingMethodsDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShippingMethodsDialog_ViewBinding(final ShippingMethodsDialog target, View source) {
    this.target = target;

    View view;
    // A missing id makes the lookup throw, naming the field in the message.
    target.optionsLayout = Utils.findRequiredViewAsType(source, R.id.options_layout, "field 'optionsLayout'", LinearLayout.class);
    target.internationalMessageTextView = Utils.findRequiredViewAsType(source, R.id.dialog_more_shipping_options_international_message, "field 'internationalMessageTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.select_shipping_option, "method 'dialogButtonOnClick'");
    selectShippingOptionView = view;
    // Clicks arriving before the previous one is handled are dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dialogButtonOnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShippingMethodsDialog target = this.target;
    // unbind may run only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.optionsLayout = null;
    target.internationalMessageTextView = null;

    selectShippingOptionView.setOnClickListener(null);
    selectShippingOptionView = null;
  }
}
