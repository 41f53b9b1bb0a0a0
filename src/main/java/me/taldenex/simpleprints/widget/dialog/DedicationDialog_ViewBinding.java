/*
 * Connects DedicationDialog's edit text field, its two text-change handlers and its save button to
 * views found under a root, and detaches them on unbind. The edit text is looked up once and
 * serves both as the field and as the source for a TextWatcher. That watcher's before and after
 * callbacks forward to the dialog, and its onTextChanged callback does nothing. The save button
 * gets a debouncing click listener. The watched and clicked views are stored so unbind removes
 * exactly the listeners added here.
 */
package me.taldenex.simpleprints.widget.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class DedicationDialog_ViewBinding implements Unbinder {
  private DedicationDialog target;

  private View view7f090118;

  private TextWatcher view7f090118TextWatcher;

  private View view7f090117;

  public DedicationDialog_ViewBinding(DedicationDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public DedicationDialog_ViewBinding(final DedicationDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.dialog_dedication_editor_text, "field 'dedicationEditText', method 'beforeDedicationTextChanged', and method 'afterDedicationTextChanged'");
    // castView fails at once if the view with this id is not an EditText.
    target.dedicationEditText = Utils.castView(view, R.id.dialog_dedication_editor_text, "field 'dedicationEditText'", EditText.class);
    view7f090118 = view;
    view7f090118TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // The before-change callback receives a CharSequence, which castParam converts to the
        // Editable the handler takes, failing with a descriptive error if it is not one.
        target.beforeDedicationTextChanged(Utils.castParam(p0, "beforeTextChanged", 0, "beforeDedicationTextChanged", 0, Editable.class));
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.afterDedicationTextChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(view7f090118TextWatcher);
    view = Utils.findRequiredView(source, R.id.dialog_dedication_editor_save, "method 'saveButtonOnclick'");
    view7f090117 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveButtonOnclick();
      }
    });
  }

  @Override
  public void unbind() {
    DedicationDialog target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dedicationEditText = null;

    ((TextView) view7f090118).removeTextChangedListener(view7f090118TextWatcher);
    view7f090118TextWatcher = null;
    view7f090118 = null;
    view7f090117.setOnClickListener(null);
    view7f090117 = null;
  }
}
