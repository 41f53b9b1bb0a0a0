/*
 * Lists purchased orders in a RecyclerView, inflating one row per order from a single layout. Each
 * row holder is bound with ButterKnife and filled by drawViewHolder from its PurchasedOrder. Every
 * row uses the first page of the one Book passed to the constructor as its thumbnail. Tapping a
 * row passes the holder's most recently drawn order to the activity's openPurchasedOrderDetail.
 * The list is kept by reference, not copied.
 */
package me.taldenex.simpleprints.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Date;
import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.OrderStatusActivity;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.database.table.PurchasedOrder;
import me.taldenex.simpleprints.util.ImageViewUtil;
import me.taldenex.simpleprints.util.TimeUtil;

/**
 * Adapter of orders purchased.
 */
public class PurchasedOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = PurchasedOrderAdapter.class.getSimpleName();
    private OrderStatusActivity orderStatusActivity;
    /**
     * May be null, and getItemCount then reports no rows.
     */
    private List<PurchasedOrder> purchasedOrders;
    /**
     * One book shared by all rows, so every row shows the same thumbnail.
     */
    private Book book;

    public PurchasedOrderAdapter(OrderStatusActivity orderStatusActivity,
                                 List<PurchasedOrder> purchasedOrders,
                                 Book book) {
        this.orderStatusActivity = orderStatusActivity;
        this.purchasedOrders = purchasedOrders;
        this.book = book;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.row_purchased_order, parent, false);
        return new PurchasedOrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PurchasedOrder purchasedOrder = purchasedOrders.get(position);
        // The cast is sound because onCreateViewHolder ignores viewType and always returns this
        // holder type.
        PurchasedOrderViewHolder purchasedOrderViewHolder = (PurchasedOrderViewHolder) holder;
        purchasedOrderViewHolder.drawViewHolder(purchasedOrder);
    }

    @Override
    public int getItemCount() {
        if (purchasedOrders == null) {
            return 0;
        }
        return purchasedOrders.size();
    }

    /**
     * A non-static inner class, so holders can reach the adapter's activity and book.
     */
    public class PurchasedOrderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.row_purchased_order_thumbnail)
        protected SimpleDraweeView bookImageView;

        @BindView(R.id.row_purchased_order_created_at)
        protected TextView createdAtTextView;

        @BindView(R.id.row_purchased_order_id)
        protected TextView orderIdTextView;

        @BindView(R.id.row_purchased_order_recipient)
        protected TextView recipientTextView;

        @BindView(R.id.row_purchased_order_status)
        protected TextView statusTextView;

        /**
         * Set on each bind, so a recycled holder's click sends the order it currently shows.
         */
        private PurchasedOrder purchasedOrder;

        public PurchasedOrderViewHolder(View view) {
            super(view);
            // Fills the @BindView fields and the @OnClick wiring from the inflated row.
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.row_purchase_order)
        protected void viewHolderOnClicked() {
            orderStatusActivity.openPurchasedOrderDetail(purchasedOrder);
        }

        private void drawViewHolder(PurchasedOrder purchasedOrder) {
            this.purchasedOrder = purchasedOrder;
            drawBookAvatar();
            // Parses the stored creation-time string into a Date, then formats it again for
            // display.
            Date date = TimeUtil.getDateFromStringTime(purchasedOrder.getCreatedAt());
            createdAtTextView.setText(TimeUtil.getStringTimeFromDate(date));
            statusTextView.setText(purchasedOrder.getOrderStateText());
            // The primary key is shown as the order id, turned into text with String.valueOf.
            orderIdTextView.setText(String.valueOf(purchasedOrder.getPk()));
            recipientTextView.setText(purchasedOrder.getRecipients());
        }

        private void drawBookAvatar() {
            // Always page 0 of the book; this assumes the book has at least one page.
            Page page = book.getPage(0);
            ImageViewUtil.drawImageOfPageWithFresco(bookImageView, page);
        }
    }
}
