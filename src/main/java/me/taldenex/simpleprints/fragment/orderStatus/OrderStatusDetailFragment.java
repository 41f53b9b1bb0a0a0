/*
 * Shows one purchased order's print status page in a WebView. onCreateView binds the view, then
 * initData reads the order from the "order" argument, then drawComponentViews sets up the WebView
 * and loads the order's status link. The host activity must be an OrderStatusActivity: its loading
 * dialog is shown before the load and hidden when the page finishes.
 */
package me.taldenex.simpleprints.fragment.orderStatus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.OrderStatusActivity;
import me.taldenex.simpleprints.database.table.PurchasedOrder;
import me.taldenex.simpleprints.util.ApplicationUtil;
import me.taldenex.simpleprints.widget.LinkWebViewClient;

public class OrderStatusDetailFragment extends Fragment {

   private static final String TAG = "OrderStatusDetailFragment";

   @BindView(R.id.fragment_order_status_webview)
   protected WebView orderStatusWebView;

   /**
    * Set by initData from the fragment arguments; drawComponentViews reads its status link.
    */
   private PurchasedOrder order;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.fragment_order_status_detail, container, false);
      ButterKnife.bind(this, rootView);
      // initData must run before drawComponentViews, which needs the order to build the URL.
      initData();
      drawComponentViews();
      return rootView;
   }

   private void drawComponentViews() {
      final OrderStatusActivity activity = (OrderStatusActivity) getActivity();
      // The dialog stays up until onPageFinished below hides it.
      activity.showLoadingDialog(activity);
      int screenWidth = ApplicationUtil.getWidthOfScreen(getActivity());
      // Only screens 480 px wide or narrower are scaled, in proportion to 450. For example, 360 px
      // gives 360 * 100 / 450 = 80, an 80% initial scale. Wider screens keep the WebView default.
      if (screenWidth <= 480) {
         orderStatusWebView.setPadding(0, 0, 0, 0);
         Double percent = (double) screenWidth * 100.0 / 450;
         orderStatusWebView.setInitialScale(percent.intValue());
      }
      // Overview mode with a wide viewport lets the page lay out at its own width and zoom out to
      // fit.
      orderStatusWebView.getSettings().setLoadWithOverviewMode(true);
      orderStatusWebView.getSettings().setUseWideViewPort(true);
      orderStatusWebView.getSettings().setJavaScriptEnabled(true);
      orderStatusWebView.setWebViewClient(new LinkWebViewClient(super.getActivity()) {
         @Override
         public void onPageFinished(WebView view, String url) {
            activity.hideLoadingDialog();
         }
      });
      orderStatusWebView.loadUrl(order.getPrintStatusLink());
   }

   private void initData() {
      // The caller must put a Serializable PurchasedOrder under the "order" key.
      this.order = (PurchasedOrder) getArguments().getSerializable("order");
   }
}
