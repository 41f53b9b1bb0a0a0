/*
 * Ties a TestModeDialog to its layout. The title text view and debug data button are stored on the
 * dialog, and each of the five buttons (debug data, close, logout, switch server, feature manager)
 * gets a debouncing click listener that calls the matching dialog method. References to those
 * views are kept so unbind can remove every listener and null the dialog's fields. TestModeDialog
 * binds against its separately inflated layout, which goes through the two-argument constructor.
 */
package me.taldenex.simpleprints.widget.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class TestModeDialog_ViewBinding implements Unbinder {
  private TestModeDialog target;

  private View debugDataView;

  private View closeView;

  private View logoutView;

  private View switchServerView;

  private View featureManagerView;

  @UiThread
  public TestModeDialog_ViewBinding(TestModeDialog target) {
    // This form searches the dialog's own window rather than an inflated layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TestModeDialog_ViewBinding(final TestModeDialog target, View source) {
    this.target = target;

    View view;
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.dialog_test_mode_current_server, "field 'titleTextView'", TextView.class);
    // The debug data view is both a field and a click target, so it is looked up once and then
    // cast, and the cast throws if the view is not a Button.
    view = Utils.findRequiredView(source, R.id.dialog_test_mode_debug_data, "field 'debugDataButton' and method 'debugDataOnClick'");
    target.debugDataButton = Utils.castView(view, R.id.dialog_test_mode_debug_data, "field 'debugDataButton'", Button.class);
    debugDataView = view;
    // Debouncing drops a click that arrives before the previous one has been handled, so a double
    // tap does not log out or start the activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.debugDataOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_test_mode_close, "method 'closeOnClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_test_mode_logout, "method 'logoutOnClick'");
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logoutOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_test_mode_switch_server, "method 'switchServerOnClick'");
    switchServerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchServerOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_test_mode_feature_manager, "method 'featureManagerOnClick'");
    featureManagerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.featureManagerOnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TestModeDialog target = this.target;
    // A second call throws since target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.debugDataButton = null;

    debugDataView.setOnClickListener(null);
    debugDataView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
    switchServerView.setOnClickListener(null);
    switchServerView = null;
    featureManagerView.setOnClickListener(null);
    featureManagerView = null;
  }
}
