/*
 * Wires ComparingAddressDialog's three text view fields and two button click handlers to views
 * found under a root view, and undoes that wiring on unbind. Lookups go through required-view
 * helpers, so a missing or wrongly typed view fails at bind time instead of later. Each button
 * gets a debouncing listener that forwards to the matching dialog method. The button views are
 * kept in fields so unbind can detach those listeners.
 */
package me.taldenex.simpleprints.widget.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class ComparingAddressDialog_ViewBinding implements Unbinder {
  private ComparingAddressDialog target;

  private View view7f090113;

  private View view7f09010f;

  public ComparingAddressDialog_ViewBinding(ComparingAddressDialog target) {
    // Uses the dialog window's decor view as the search root when no view is passed.
    this(target, target.getWindow().getDecorView());
  }

  public ComparingAddressDialog_ViewBinding(final ComparingAddressDialog target, View source) {
    this.target = target;

    View view;
    target.instructionTextView = Utils.findRequiredViewAsType(source, R.id.dialog_comparing_address_instruction_text, "field 'instructionTextView'", TextView.class);
    target.enteredAddressTextView = Utils.findRequiredViewAsType(source, R.id.dialog_comparing_address_entered_text, "field 'enteredAddressTextView'", TextView.class);
    target.suggestedAddressTextView = Utils.findRequiredViewAsType(source, R.id.dialog_comparing_address_suggested_text, "field 'suggestedAddressTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.dialog_comparing_address_use_suggested_button, "method 'useSuggestedOnClick'");
    view7f090113 = view;
    // The debouncing listener drops rapid repeat clicks, so one tap cannot cancel the dialog and
    // notify the presenter twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.useSuggestedOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_comparing_address_dismiss_button, "method 'closeOnClick'");
    view7f09010f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeOnClick();
      }
    });
  }

  @Override
  public void unbind() {
    ComparingAddressDialog target = this.target;
    // A second unbind throws because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.instructionTextView = null;
    target.enteredAddressTextView = null;
    target.suggestedAddressTextView = null;

    // Removing the listeners drops the buttons' references to the dialog held through the
    // anonymous listener classes.
    view7f090113.setOnClickListener(null);
    view7f090113 = null;
    view7f09010f.setOnClickListener(null);
    view7f09010f = null;
  }
}
