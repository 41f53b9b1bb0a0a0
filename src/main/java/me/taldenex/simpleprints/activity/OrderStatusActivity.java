/*
 * Shows the purchase orders of the book passed in the intent: a detail view when there is one
 * order and a list when there are several. initData loads the orders in onCreate, and each
 * onResume redraws the matching fragment. openPurchasedOrderDetail swaps in the detail of a chosen
 * order. isDetail records which view is showing, so back can return from a detail to the list or
 * close the screen.
 */
package me.taldenex.simpleprints.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.LeftButtonNavBarActivity;
import me.taldenex.simpleprints.business.PurchasedOrderBusiness;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.PurchasedOrder;
import me.taldenex.simpleprints.fragment.orderStatus.OrderStatusDetailFragment;
import me.taldenex.simpleprints.fragment.orderStatus.OrderStatusListFragment;
import me.taldenex.simpleprints.registry.ServiceRegistry;

public class OrderStatusActivity extends LeftButtonNavBarActivity {

  private static  final String TAG = "OrderStatusActivity";

  private Book book;
  private List<PurchasedOrder> orders;
  private PurchasedOrderBusiness business;
  /**
   * True while a detail fragment is shown; only onBackPressed reads it.
   */
  private boolean isDetail = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.setContentView(R.layout.activity_order_status);
    initData();
  }

  @Override
  public void onResume() {
    super.onResume();
    drawComponentViews();
  }

  @Override
  public void onBackPressed() {
    // super.onBackPressed is never called, so back does not pop the fragment back stack. With
    // three orders, back from a detail redraws the list; with one order it closes the screen.
    if (!isDetail) {
      super.finish();
    } else {

      if (orders.size() <= 1) {
        super.finish();
      } else {
        drawComponentViews();
      }
    }
  }

  private void initData() {
    book = (Book) getIntent().getSerializableExtra("book");
    business = (PurchasedOrderBusiness) ServiceRegistry.getService(PurchasedOrderBusiness.TAG);
    orders = business.getPurchasedOrdersOfBook(book.getPk());
    // drawFragment reads orders.get(0), so a null or empty list closes the screen here.
    if (orders == null || orders.size() <= 0) {
      super.finish();
    }
  }

  private void drawComponentViews() {
    super.setTitleOfActionBar(super.getString(R.string.order_status));
    drawFragment();
  }

  private void drawFragment() {
    Bundle bundle;
    Fragment fragment = new OrderStatusListFragment();
    bundle = new Bundle();
    // The choice uses the size of the loaded order list.
    if (orders.size() <= 1) {
      isDetail = true;
      fragment = new OrderStatusDetailFragment();
      bundle.putSerializable("order", orders.get(0));
      fragment.setArguments(bundle);
    } else {
      isDetail = false;
      bundle.putSerializable("book", book);
      fragment.setArguments(bundle);
    }

    FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.order_status_container, fragment);
    // Each call, including the one on every onResume, adds a back-stack entry.
    transaction.addToBackStack(null);
    transaction.commit();
  }

  /**
   * Takes the order chosen in the list; unlike drawFragment, it adds no back-stack entry.
   */
  public void openPurchasedOrderDetail(PurchasedOrder purchasedOrder) {
    isDetail = true;
    Bundle arguments = new Bundle();
    Fragment fragment = new OrderStatusDetailFragment();
    arguments.putSerializable("order", purchasedOrder);
    fragment.setArguments(arguments);
    FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.order_status_container, fragment);
    transaction.commit();
  }
}
