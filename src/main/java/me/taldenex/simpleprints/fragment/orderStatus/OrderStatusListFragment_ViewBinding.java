/*
 * Links OrderStatusListFragment's ordersListRecyclerView field to the
 * fragment_order_status_content view of the inflated layout, and clears that field again on
 * unbind.
 */
package me.taldenex.simpleprints.fragment.orderStatus;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class OrderStatusListFragment_ViewBinding implements Unbinder {
  private OrderStatusListFragment target;

  public OrderStatusListFragment_ViewBinding(OrderStatusListFragment target, View source) {
    this.target = target;

    // Throws if the layout lacks this view or it is not a RecyclerView.
    target.ordersListRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_order_status_content, "field 'ordersListRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    OrderStatusListFragment target = this.target;
    // Unbinding works once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ordersListRecyclerView = null;
  }
}
