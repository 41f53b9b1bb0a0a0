/*
 * Looks up the month and year NumberPicker views in a source view and stores them on an
 * SPDatePickerDialog, and unbind clears them again; unlike the other bindings it registers no
 * click handlers and has no one-argument constructor.
 */
package me.taldenex.simpleprints.widget.dialog;

import android.view.View;
import android.widget.NumberPicker;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class SPDatePickerDialog_ViewBinding implements Unbinder {
  private SPDatePickerDialog target;

  @UiThread
  public SPDatePickerDialog_ViewBinding(SPDatePickerDialog target, View source) {
    this.target = target;

    target.monthPicker = Utils.findRequiredViewAsType(source, R.id.dialog_date_picker_month, "field 'monthPicker'", NumberPicker.class);
    target.yearPicker = Utils.findRequiredViewAsType(source, R.id.dialog_date_picker_year, "field 'yearPicker'", NumberPicker.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SPDatePickerDialog target = this.target;
    // Calling unbind twice throws since the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.monthPicker = null;
    target.yearPicker = null;
  }
}
