/*
 * Lists the purchased orders of one book in a vertical RecyclerView. onCreateView binds the view,
 * then initData reads the book from the "book" argument. It looks up PurchasedOrderBusiness in the
 * ServiceRegistry and loads that book's orders by its primary key. drawComponentViews then sets
 * the layout manager and attaches the adapter. The host activity must be an OrderStatusActivity,
 * which is handed to the adapter.
 */
package me.taldenex.simpleprints.fragment.orderStatus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.OrderStatusActivity;
import me.taldenex.simpleprints.adapter.PurchasedOrderAdapter;
import me.taldenex.simpleprints.business.PurchasedOrderBusiness;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.PurchasedOrder;
import me.taldenex.simpleprints.registry.ServiceRegistry;

public class OrderStatusListFragment extends Fragment {
   private static final String TAG = "OrderStatusListFragment";

   @BindView(R.id.fragment_order_status_content)
   protected RecyclerView ordersListRecyclerView;

   private PurchasedOrderBusiness business;
   private PurchasedOrderAdapter adapter;
   /**
    * Passed to the adapter, which the adapter refresh relies on.
    */
   private List<PurchasedOrder> orders;
   private Book book;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.fragment_order_status_list, container, false);
      ButterKnife.bind(this, rootView);
      initData();
      drawComponentViews();
      return rootView;
   }

   private void initData() {
      this.book = (Book) getArguments().getSerializable("book");
      this.business = (PurchasedOrderBusiness) ServiceRegistry.getService(PurchasedOrderBusiness.TAG);
      // Reloaded each time the view is created.
      this.orders = business.getPurchasedOrdersOfBook(book.getPk());
   }

   private void drawComponentViews() {
      setupRecyclerView();
      // The first view creation builds the adapter; later calls only tell the existing adapter to
      // redraw.
      if (adapter == null) {
         this.adapter = new PurchasedOrderAdapter((OrderStatusActivity) getActivity(), orders, book);
         ordersListRecyclerView.setAdapter(adapter);
      } else {
         adapter.notifyDataSetChanged();
      }
   }

   private void setupRecyclerView() {
      LinearLayoutManager layoutManager = new LinearLayoutManager(super.getActivity(), RecyclerView.VERTICAL, false);
      ordersListRecyclerView.setLayoutManager(layoutManager);
      // Item count may change, so the list is not treated as fixed-size.
      ordersListRecyclerView.setHasFixedSize(false);
   }
}
