/*
 * Binds ProgressBarDialog's progress bar and percentage text fields to views found under a root,
 * and nulls them on unbind. Binding fails at once if either view is missing or of the wrong type.
 * The one-argument constructor searches the dialog window's decor view.
 */
package me.taldenex.simpleprints.widget.dialog;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class ProgressBarDialog_ViewBinding implements Unbinder {
  private ProgressBarDialog target;

  public ProgressBarDialog_ViewBinding(ProgressBarDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public ProgressBarDialog_ViewBinding(ProgressBarDialog target, View source) {
    this.target = target;

    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.dialog_progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mPercentageTextView = Utils.findRequiredViewAsType(source, R.id.dialog_progress_bar_percentage, "field 'mPercentageTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ProgressBarDialog target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mPercentageTextView = null;
  }
}
