/*
 * Binds the purchased-order row views onto a PurchasedOrderViewHolder's fields and sends a
 * debounced click on the row container to the holder's viewHolderOnClicked. The constructor looks
 * up each view by id in source and fails if one is missing or has the wrong type. unbind then
 * nulls the fields and detaches the click listener, and it can run only once per binding.
 */
package me.taldenex.simpleprints.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import me.taldenex.simpleprints.R;

public class PurchasedOrderAdapter$PurchasedOrderViewHolder_ViewBinding implements Unbinder {
  private PurchasedOrderAdapter.PurchasedOrderViewHolder target;

  /**
   * Keeps the clicked row view so that unbind can remove its listener later.
   */
  private View view7f090467;

  public PurchasedOrderAdapter$PurchasedOrderViewHolder_ViewBinding(final PurchasedOrderAdapter.PurchasedOrderViewHolder target,
                                                                    View source) {
    this.target = target;

    View view;
    target.bookImageView = Utils.findRequiredViewAsType(source, R.id.row_purchased_order_thumbnail, "field 'bookImageView'", SimpleDraweeView.class);
    target.createdAtTextView = Utils.findRequiredViewAsType(source, R.id.row_purchased_order_created_at, "field 'createdAtTextView'", TextView.class);
    target.orderIdTextView = Utils.findRequiredViewAsType(source, R.id.row_purchased_order_id, "field 'orderIdTextView'", TextView.class);
    target.recipientTextView = Utils.findRequiredViewAsType(source, R.id.row_purchased_order_recipient, "field 'recipientTextView'", TextView.class);
    target.statusTextView = Utils.findRequiredViewAsType(source, R.id.row_purchased_order_status, "field 'statusTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.row_purchase_order, "method 'viewHolderOnClicked'");
    view7f090467 = view;
    // Debouncing drops repeated taps that arrive in quick succession, so a double tap opens the
    // detail only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.viewHolderOnClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PurchasedOrderAdapter.PurchasedOrderViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bookImageView = null;
    target.createdAtTextView = null;
    target.orderIdTextView = null;
    target.recipientTextView = null;
    target.statusTextView = null;

    view7f090467.setOnClickListener(null);
    view7f090467 = null;
  }
}
