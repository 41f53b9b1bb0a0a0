/*
 * Links OrderStatusDetailFragment's orderStatusWebView field to the fragment_order_status_webview
 * view of the inflated layout, and clears that field again on unbind.
 */
package me.taldenex.simpleprints.fragment.orderStatus;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class OrderStatusDetailFragment_ViewBinding implements Unbinder {
  private OrderStatusDetailFragment target;

  public OrderStatusDetailFragment_ViewBinding(OrderStatusDetailFragment target, View source) {
    this.target = target;

    // Throws if the layout has no such view or it is not a WebView.
    target.orderStatusWebView = Utils.findRequiredViewAsType(source, R.id.fragment_order_status_webview, "field 'orderStatusWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    OrderStatusDetailFragment target = this.target;
    // Unbinding works once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.orderStatusWebView = null;
  }
}
