/*
 * Feeds a RecyclerView with notification rows (holiday delivery, completed order and whatever
 * MyBooksBusiness counts for referrals) followed by one row per book. MyBooksBusiness, fetched
 * from ServiceRegistry in the constructor, decides the total count and the view type at each
 * position from the dismissed-holiday flag, isCompleted and isReferralEnable. onCreateViewHolder
 * and onBindViewHolder then branch on that type. Book positions become list indexes by subtracting
 * getNotificationItemCount, so that count must agree with where the business class places
 * notifications. Every user action on a row is forwarded to the presenter.
 */
package me.taldenex.simpleprints.booksArchiveLayout;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import me.taldenex.simpleprints.Config;
import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.business.ExperimentBusiness;
import me.taldenex.simpleprints.business.MyBooksBusiness;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.ImageViewUtil;
import me.taldenex.simpleprints.util.TimeUtil;
import me.taldenex.simpleprints.widget.OnSingleClickListener;
import me.taldenex.simpleprints.widget.SquareLinearLayout;

/**
 * Adapter for recyclerview
 * which display list of all user's books
 */

public class BooksArchiveLayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = BooksArchiveLayoutAdapter.class.getSimpleName();

    // Services
    private ExperimentBusiness experimentBusiness;
    /**
     * Decides item count and per-position view type; it is looked up in the constructor, so it is
     * set before RecyclerView asks for either.
     */
    private MyBooksBusiness myBooksBusiness;

    /**
     * Kept as an Activity: it anchors each PopupMenu and supplies the holiday strings read by
     * NotificationViewHolder.
     */
    private Activity context;
    private BooksArchiveLayoutContract.Presenter presenter;

    /**
     * Held by reference, not copied. setBooksList, updateListOfBooks and
     * dismissHolidayDeliveryNotification replace it, and only the last two call
     * notifyDataSetChanged.
     */
    private List<Book> books;
    private boolean isCompleted;
    /**
     * While false, the holiday delivery row is counted and shown. It starts from the config flag,
     * and dismissHolidayDeliveryNotification can only set it to true.
     */
    private boolean hasDismissedHolidayDeliveryNotification;

    public BooksArchiveLayoutAdapter(
            Activity context
            , BooksArchiveLayoutContract.Presenter presenter
            , List<Book> books
            , boolean isCompleted) {

        this.context = context;
        this.presenter = presenter;
        this.books = books;
        this.isCompleted = isCompleted;
        this.hasDismissedHolidayDeliveryNotification = Config.activity.HIDE_HOLIDAY_DELIVERY_NOTIFICATION;

        initServices();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        View view;

        // View type 2 is a book item, everything else is a notification item
        if (viewType != MyBooksBusiness.BOOK_TYPE) {
            view = LayoutInflater.from(context).inflate(R.layout.row_book_notification, parent, false);
            return new NotificationViewHolder(view, viewType);
        }

        view = LayoutInflater.from(context).inflate(R.layout.row_book, parent, false);
        return new BookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        // The type is recomputed from the position, and the casts below rely on it naming the same
        // holder class that onCreateViewHolder built for this position.
        int viewType = getItemViewType(position);

        switch (viewType) {
            // Completed order notification or holiday delivery notification
            case MyBooksBusiness.ORDER_COMPLETED_NOTIFICATION_TYPE:
            case MyBooksBusiness.HOLIDAY_DELIVERY_NOTIFICATION_TYPE:
                NotificationViewHolder notificationViewHolder = (NotificationViewHolder) viewHolder;
                onContactUsButtonOnClick(notificationViewHolder, viewType);
                onDismissButtonOnClick(notificationViewHolder, viewType);
                break;


            // Book item
            case MyBooksBusiness.BOOK_TYPE:

                // Get book item
                int itemCount = getNotificationItemCount();
                // Books sit below the notification rows, so the notification count is subtracted:
                // with a count of 2, position 2 reads books.get(0) and position 5 reads
                // books.get(3).
                final Book book = books.get(position - itemCount);

                BookViewHolder bookViewHolder = (BookViewHolder) viewHolder;

                // Set config for each book layout
                bookViewHolder.drawComponentView(book);

                // Setup item menu
                PopupMenu popup = setupBookMenu(bookViewHolder, book, position);

                // Set on click listener for each book item layout
                onRowViewOnClick(bookViewHolder, book);

                // Set on click listener for menu icon
                onMenuIconButtonOnClick(bookViewHolder, popup);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Counting is delegated with the same flags getItemViewType uses, so the number of rows
        // and the type at each position come from one source.
        return myBooksBusiness.getItemCountOnBooksArchive(
                  hasDismissedHolidayDeliveryNotification
                , isCompleted
                , isReferralEnable()
                , books);
    }

    @Override
    public int getItemViewType(int position) {

        // The business class has separate mappings for layouts with and without the holiday row;
        // choosing by the flag keeps types aligned with positions after a dismissal.
        if (hasDismissedHolidayDeliveryNotification) return myBooksBusiness.getViewHolidayDeliveryNotificationOff(position, isCompleted, isReferralEnable());
        else return myBooksBusiness.getViewHolidayDeliveryNotificationOn(position, isCompleted, isReferralEnable());
    }

    // Update new book list
    public void setBooksList(List<Book> books) { this.books = books; }

    private void initServices() {
        // Services are looked up by TAG and cast; a registry entry of another type would throw
        // ClassCastException here, in the constructor.
        this.myBooksBusiness = (MyBooksBusiness) ServiceRegistry.getService(MyBooksBusiness.TAG);
        this.experimentBusiness = (ExperimentBusiness) ServiceRegistry.getService(ExperimentBusiness.TAG);
    }

    private void onRowViewOnClick(BookViewHolder holder, final Book book) {
        // Each bind sets a fresh listener on the row, replacing the one left by the previous book
        // so a click opens the book currently bound.
        holder.rowViewContentLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                presenter.openBookLayout(book);
            }
        });
    }

    private void onMenuIconButtonOnClick(BookViewHolder holder, final PopupMenu popup) {
        holder.menuImageView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                popup.show();
            }
        });
    }

    private PopupMenu setupBookMenu(BookViewHolder holder, final Book book, final int position) {

        PopupMenu popup = new PopupMenu(context, holder.menuImageView);
        MenuInflater menuInflater = popup.getMenuInflater();

        // If book was ordered once, that book can't be deleted
        if (book.getOrderCount() > 0) {
            menuInflater.inflate(R.menu.book_items_menu_without_delete_button, popup.getMenu());
            popup.getMenu().findItem(R.id.book_icon_menu_order_status).setVisible(true);
        } else {
            menuInflater.inflate(R.menu.book_items_menu, popup.getMenu());
            popup.getMenu().findItem(R.id.book_icon_menu_order_status).setVisible(false);
        }

        popup.setOnMenuItemClickListener(menuItem -> {
            switch (menuItem.getItemId()) {

                case R.id.book_icon_menu_delete_album:
                    presenter.deleteBook(book, position);
                    break;

                case R.id.book_icon_menu_order_status:
                    onStatusButtonOnClick(book);
                    break;

                case R.id.book_icon_menu_purchase:
                    onPurchaseButtonOnClick(book);
                    break;

                case R.id.book_icon_menu_share:
                    onShareButtonOnClick(book);
                    break;

            }
            return false;
        });

        return popup;
    }

    private void onPurchaseButtonOnClick(final Book book) {
        presenter.purchaseBook(book);
    }

    private void onStatusButtonOnClick(final Book book) {
        presenter.openStatusOfOrdersLayout(book);
    }

    // Open share layout
    private void onShareButtonOnClick(final Book book) {
        presenter.openShareBookLayout(book);
    }

    /**
     * Only called for the two notification types. Each type gets its own presenter enquiry, and a
     * recycled holder has its previous listener replaced.
     */
    private void onContactUsButtonOnClick(NotificationViewHolder viewHolder, int viewType) {

        switch(viewType) {
            // Completed order notification
            case MyBooksBusiness.ORDER_COMPLETED_NOTIFICATION_TYPE:
                viewHolder.rowNotificationContactUsTextView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        presenter.enquireAboutCompletedOrder();
                    }
                });
                break;

            // Holiday delivery notification
            case MyBooksBusiness.HOLIDAY_DELIVERY_NOTIFICATION_TYPE:
                viewHolder.rowNotificationContactUsTextView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        presenter.enquireAboutHolidayDelivery();
                    }
                });
                break;
        }
    }

    /**
     * Dismiss is routed to the presenter and changes no adapter flag here, so the row stays until
     * the adapter is updated through its public methods.
     */
    private void onDismissButtonOnClick(NotificationViewHolder viewHolder, int viewType) {

        switch(viewType) {

            // Completed order notification
            case MyBooksBusiness.ORDER_COMPLETED_NOTIFICATION_TYPE:
                viewHolder.rowNotificationDismissTextView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        presenter.dismissOrderCompletedNotificationItem();
                    }
                });
                break;

            // Holiday delivery notification
            case MyBooksBusiness.HOLIDAY_DELIVERY_NOTIFICATION_TYPE:
                viewHolder.rowNotificationDismissTextView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        presenter.dismissHolidayDeliveryNotificationItem();
                    }
                });
                break;
        }
    }

    /**
     * Holds one book row. The fields are protected, which in Java also makes them visible within
     * the package, so BookViewHolder_ViewBinding in this package can assign them.
     */
    public class BookViewHolder extends RecyclerView.ViewHolder {

        // View of each book row
        @BindView(R.id.row_book_content)
        protected RelativeLayout rowViewContentLayout;

        // Component view inside of each book row
        @BindView(R.id.row_book_title)
        protected TextView titleTextView;

        @BindView(R.id.row_book_created)
        protected TextView createdTextView;

        @BindView(R.id.row_book_menu)
        protected ImageView menuImageView;

        @BindViews({R.id.row_book_page_1, R.id.row_book_page_2, R.id.row_book_page_3, R.id.row_book_page_4})
        protected List<SimpleDraweeView> pageImageViewList;

        @BindViews({R.id.row_book_page_layout_1, R.id.row_book_page_layout_2, R.id.row_book_page_layout_3, R.id.row_book_page_layout_4})
        protected List<SquareLinearLayout> pagePreviewLayoutList;

        public BookViewHolder(View itemView) {
            super(itemView);
            // ButterKnife.bind locates the matching binding class and fills the fields, so they
            // are ready before drawComponentView runs.
            ButterKnife.bind(this, itemView);
        }

        /**
         * Fills in the title and creation time, then asks the presenter for preview pages; a null
         * or empty result falls back to a single placeholder tile.
         */
        private void drawComponentView(Book book) {

            titleTextView.setText(book.getName());
            createdTextView.setText(TimeUtil.getStringTimeFromDate(book.getCreated()));
            List<Page> pages = presenter.getPreviewPages(book);

            if (pages != null && pages.size() > 0) {
                drawListOfPages(pages);
            } else {
                drawNoPages();
            }
        }

        // Draw preview images for pages
        private void drawListOfPages(final List<Page> pages) {
            // The four slots match the four bound views, and slot i shows page i only if the book
            // has at least i+1 preview pages. With 2 pages, slots 0 and 1 load images and slots 2
            // and 3 are hidden; any pages beyond the fourth are ignored.
            for (int index = 0; index < 4; index++) {
                if (pages.size() >= index + 1) {
                    pagePreviewLayoutList.get(index).setVisibility(View.VISIBLE);
                    ImageViewUtil.drawImageOfPageWithFresco(pageImageViewList.get(index), pages.get(index));
                } else {
                    pagePreviewLayoutList.get(index).setVisibility(View.GONE);
                }
            }
        }

        /**
         * Hides every slot, then reuses the first one to show the no-images drawable in place of a
         * page preview.
         */
        private void drawNoPages() {
            for (SquareLinearLayout layout : pagePreviewLayoutList) {
                layout.setVisibility(View.GONE);
            }
            // Change background of container
            // We have no pages to use
            pagePreviewLayoutList.get(0).setVisibility(View.VISIBLE);
            pageImageViewList.get(0).setVisibility(View.VISIBLE);
            pageImageViewList.get(0).setImageResource(R.drawable.bg_no_images);
        }
    }

    /**
     * Holds a notification row. Only the holiday type replaces the text, so other notification
     * types keep whatever title and content the row layout defines.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {

        // On click contact us
        @BindView(R.id.row_book_notification_contact_us)
        protected TextView rowNotificationContactUsTextView;

        // On click dismiss notification
        @BindView(R.id.row_book_notification_dismiss)
        protected TextView rowNotificationDismissTextView;

        @BindView(R.id.book_notification_title)
        protected TextView rowNotificationTitleTextView;

        @BindView(R.id.book_notification_content)
        protected TextView rowNotificationContentTextView;

        public NotificationViewHolder(View itemView, int viewType) {

            super(itemView);
            ButterKnife.bind(this, itemView);

            // Holiday delivery notification
            if (viewType == MyBooksBusiness.HOLIDAY_DELIVERY_NOTIFICATION_TYPE) {
                rowNotificationTitleTextView.setText(context.getResources().getString(R.string.holiday_delivery_notification_title));
                rowNotificationContentTextView.setText(context.getResources().getString(R.string.holiday_delivery_notification_content));
            }
        }
    }

    // Number of items shown above the books
    private int getNotificationItemCount() {
        // Adds one for the holiday row until it is dismissed, one for the completed-order row when
        // isCompleted is set, plus the referral count. For example, an undismissed holiday row and
        // a completed order give 2 plus that count.
        return (!hasDismissedHolidayDeliveryNotification ? 1 : 0)
                + (isCompleted ? 1 : 0)
                + myBooksBusiness.getReferralNotificationItemCount(isReferralEnable());
    }

    /**
     * Replaces the list and the completed flag together and redraws every row, since both can
     * change the notification count and so every book's position.
     */
    public void updateListOfBooks(List<Book> books, boolean isCompleted) {
        this.books = books;
        this.isCompleted = isCompleted;
        notifyDataSetChanged();
    }

    /**
     * Setting the flag removes the holiday row from the count and the types, shifting every book
     * up one position, so the whole list is redrawn.
     */
    public void dismissHolidayDeliveryNotification(List<Book> books) {
        this.books = books;

        this.hasDismissedHolidayDeliveryNotification = true;

        notifyDataSetChanged();
    }

    private boolean isReferralEnable() {
        // Returns false every time, so every count and type lookup is made with referrals off.
        return false;
    }


}
