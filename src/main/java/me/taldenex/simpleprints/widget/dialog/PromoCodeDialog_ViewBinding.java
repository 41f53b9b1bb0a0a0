/*
 * Connects a PromoCodeDialog to its layout. It looks up the promo code field and the Yes and No
 * buttons inside a source view, stores the field on the dialog and routes each button's clicks to
 * the matching dialog method, and unbind later severs those links. PromoCodeDialog binds against
 * its separately inflated layout, which reaches the two-argument constructor.
 */
package me.taldenex.simpleprints.widget.dialog;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class PromoCodeDialog_ViewBinding implements Unbinder {
  private PromoCodeDialog target;

  private View dialogButtonNoView;

  private View dialogButtonYesView;

  @UiThread
  public PromoCodeDialog_ViewBinding(PromoCodeDialog target) {
    // The one-argument form searches this dialog's own window, not a separately inflated layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PromoCodeDialog_ViewBinding(final PromoCodeDialog target, View source) {
    this.target = target;

    View view;
    target.promoCodeEditText = Utils.findRequiredViewAsType(source, R.id.dialog_promo_code_edit_text, "field 'promoCodeEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.dialog_promo_code_no, "method 'dialogButtonNoOnClick'");
    dialogButtonNoView = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so a double tap does not cancel and notify twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dialogButtonNoOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_promo_code_yes, "method 'dialogButtonYesOnClick'");
    dialogButtonYesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dialogButtonYesOnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PromoCodeDialog target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.promoCodeEditText = null;

    dialogButtonNoView.setOnClickListener(null);
    dialogButtonNoView = null;
    dialogButtonYesView.setOnClickListener(null);
    dialogButtonYesView = null;
  }
}
