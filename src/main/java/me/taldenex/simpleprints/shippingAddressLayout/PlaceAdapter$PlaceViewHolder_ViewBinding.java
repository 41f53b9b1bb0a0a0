/*
 * Binds one place row for ButterKnife. The constructor finds the title, the header and footer
 * layouts and the close button inside the row, stores the fields on the view holder, and wires
 * title and close clicks to the holder's two click methods. unbind() undoes all of this and may be
 * called only once.
 */
package me.taldenex.simpleprints.shippingAddressLayout;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class PlaceAdapter$PlaceViewHolder_ViewBinding implements Unbinder {
  private PlaceAdapter.PlaceViewHolder target;

  private View view7f090466;

  private View view7f090463;

  @UiThread
  public PlaceAdapter$PlaceViewHolder_ViewBinding(final PlaceAdapter.PlaceViewHolder target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the row; the description string is used in
    // that exception's message.
    view = Utils.findRequiredView(source, R.id.row_place_title, "field 'titleTextView' and method 'rowPlaceOnClick'");
    target.titleTextView = Utils.castView(view, R.id.row_place_title, "field 'titleTextView'", TextView.class);
    // Kept so unbind can detach this listener later.
    view7f090466 = view;
    // The debouncing listener ignores a click that arrives too soon after the previous one, so a
    // double tap does not select twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rowPlaceOnClick();
      }
    });
    target.headerLayout = Utils.findRequiredViewAsType(source, R.id.row_place_header_layout, "field 'headerLayout'", RelativeLayout.class);
    target.footerLayout = Utils.findRequiredViewAsType(source, R.id.row_place_footer_layout, "field 'footerLayout'", RelativeLayout.class);
    // The close button has no field on the holder; only its click listener is bound.
    view = Utils.findRequiredView(source, R.id.row_place_close, "method 'closeRowPlaceOnClick'");
    view7f090463 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeRowPlaceOnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaceAdapter.PlaceViewHolder target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.headerLayout = null;
    target.footerLayout = null;

    // Clearing the listeners stops the row's views from keeping the holder reachable.
    view7f090466.setOnClickListener(null);
    view7f090466 = null;
    view7f090463.setOnClickListener(null);
    view7f090463 = null;
  }
}
