/*
 * Shows the user's archive of books, switching between a scrollable list and an error layout with
 * a retry tap, as the view half of a presenter contract. The presenter is injected through
 * setPresenter, restarted on every resume, and calls back into this fragment to draw or alter the
 * list, show dialogs and open other screens. The fragment forwards user actions back to it:
 * create, retry, and the permission result. The RecyclerView adapter is built on the first draw
 * and reused for later list changes, so changes posted before that first draw find no adapter.
 * Dialogs and navigation go through the host activity, which is cast to BaseActivity.
 */
package me.taldenex.simpleprints.booksArchiveLayout;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import angtrim.com.fivestarslibrary.FiveStarsDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.base.Preconditions;

import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.OrderStatusActivity;
import me.taldenex.simpleprints.activity.base.BaseActivity;
import me.taldenex.simpleprints.bookLayout.BookLayoutActivity;
import me.taldenex.simpleprints.bookTypeLayout.BookTypeActivity;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.shareLayout.ShareActivity;
import me.taldenex.simpleprints.util.ResourceUtil;
import me.taldenex.simpleprints.util.TimeUtil;
import me.taldenex.simpleprints.widget.HamburgerListMenu;
import me.taldenex.simpleprints.widget.OnSingleClickListener;

/**
 * Holds no list data of its own; the book list lives in the adapter and is replaced whenever the
 * presenter pushes a new one.
 */
public class BooksArchiveLayoutFragment extends Fragment implements BooksArchiveLayoutContract.View {
    private static final String TAG = "BooksArchiveLayoutFragment";

    @BindView(R.id.hamburger_drawer_layout)
    protected DrawerLayout hamburgerDrawerLayout;

    @BindView(R.id.hamburger_menu_left_drawer)
    protected ListView hamburgerDrawerList;

    @BindView(R.id.toolbar)
    protected Toolbar toolbar;

    @BindView(R.id.more_options_for_book)
    protected ImageView moreOptions;

    @BindView(R.id.fragment_books_archive_layout_content)
    protected CoordinatorLayout bookListLayout;

    @BindView(R.id.fragment_books_archive_layout_error)
    protected RelativeLayout errorLayout;

    @BindView(R.id.fragment_books_archive_layout_content_books_list)
    protected RecyclerView booksRecyclerView;

    @BindView(R.id.fragment_books_archive_layout_content_create_new_book)
    protected FloatingActionButton createNewBookButton;

    /**
     * Must be set through setPresenter before onResume, which calls it without a null check.
     */
    private BooksArchiveLayoutContract.Presenter presenter;

    /**
     * Stays null until the first drawBooksList call creates it.
     */
    private BooksArchiveLayoutAdapter booksArchiveAdapter;

    private HamburgerListMenu hamburgerListMenu;

    public BooksArchiveLayoutFragment() {}
    public static BooksArchiveLayoutFragment newInstance() {
        return new BooksArchiveLayoutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, since the fragment manager
        // attaches the returned root itself.
        View root = inflater.inflate(R.layout.fragment_books_archive_layout, container, false);
        // Binding has to come before the two setup calls below, because both read fields that the
        // binding fills in.
        ButterKnife.bind(this, root);

        setUpHamburgerMenu();

        createNewBookOnClick();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the drawer menu and the presenter's loading
        // both restart each time, not only on first creation.
        hamburgerListMenu.updateHamburgerListMenu();
        presenter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only request code 101 is handled; the first page of books is loaded only when the
            // first permission in the result was granted, and an empty result (a cancelled
            // request) does nothing.
            case 101: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter.getFirstPageOfBookList();
                }
                break;
            }
        }
    }

    @Override
    public void setPresenter(BooksArchiveLayoutContract.Presenter presenter) {
        // Throws NullPointerException for a null presenter, so a bad injection fails at once
        // rather than on the next resume.
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void displayBooksList() {
        bookListLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        // A new vertical layout manager is installed on each call, replacing any previous one.
        setupRecyclerView();
    }

    @Override
    public void displayErrorLayout() {
        bookListLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void drawBooksList(final List<Book> books, final boolean isCompleted) {
        Activity activity = getActivity();
        if (activity != null && !activity.isDestroyed()) {
            // Posting to the UI thread lets the presenter call this from any thread; the activity
            // check above skips the draw when the fragment is detached or its activity is gone.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (booksArchiveAdapter == null) {
                        // On the first call the adapter is created with the presenter, so rows can
                        // send their actions straight to it; on later calls the same adapter only
                        // swaps its data.
                        booksArchiveAdapter = new BooksArchiveLayoutAdapter(BooksArchiveLayoutFragment.this.getActivity(),
                                presenter, books, isCompleted);
                        booksRecyclerView.setAdapter(booksArchiveAdapter);
                    } else {
                        booksArchiveAdapter.updateListOfBooks(books, isCompleted);
                    }
                }
            });
        }
    }

    @Override
    public void showLoadingDialog() {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null) {
            baseActivity.showLoadingDialog(baseActivity);
        }
    }

    @Override
    public void hideLoadingDialog() {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null) {
            baseActivity.hideLoadingDialog();
        }
    }

    @Override
    public void showErrorDialog(Throwable error) {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null) {
            baseActivity.showErrorDialog(error);
        }
    }

    @Override
    public void enquireAboutHolidayDelivery() {
        openEmailToContactUsIntent(getString(R.string.email_title_for_holiday_delivery));
    }

    @Override
    public void enquireAboutCompletedOrder() {
        // The subject template gets the ordered book's key as a string.
        openEmailToContactUsIntent(String.format(getString(R.string.email_title_after_purchased),
                String.valueOf(ResourceUtil.getOrderedBookPk())));
    }

    @Override
    public void dismissHolidayDeliveryNotificationItem(final List<Book> bookList) {
        // Handler() binds to the calling thread's looper, so the adapter change runs on a later
        // pass of that loop rather than inline.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                booksArchiveAdapter.dismissHolidayDeliveryNotification(bookList);
            }
        });
    }

    @Override
    public void dismissOrderCompletedNotificationItem(final List<Book> bookList) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                booksArchiveAdapter.updateListOfBooks(bookList, false);
            }
        });
    }

    @Override
    public void deleteBook(final List<Book> bookList, final int deletedPosition) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // With deletedPosition 2, row 2 is marked removed and rows 2 up to the adapter's
                // current count are marked changed, so they rebind with their new positions. The
                // adapter's list is replaced only after these notifications.
                booksArchiveAdapter.notifyItemRemoved(deletedPosition);
                booksArchiveAdapter.notifyItemRangeChanged(deletedPosition, booksArchiveAdapter.getItemCount());
                booksArchiveAdapter.setBooksList(bookList);
            }
        });
    }

    @Override
    public void changeBookList(final List<Book> bookList) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Replaces the whole list and redraws every row without item animations.
                booksArchiveAdapter.setBooksList(bookList);
                booksArchiveAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void recoverBookWhenDeletingFail(Book book, String cause) {
        // Skipped when the fragment is not attached to an activity, because getString and the
        // activity cast both need one.
        if (isAdded()) {
            // An empty cause gets the default message; a cause that mentions java.net, such as
            // "java.net.UnknownHostException: ...", gets the general network message; any other
            // cause is shown as it is.
            if (TextUtils.isEmpty(cause)) {
                cause = getString(R.string.can_not_delete_book_message);
            } else {
                if (cause.contains("java.net")) {
                    cause = getString(R.string.error_network_exception_general);
                }
            }
            ((BaseActivity) getActivity()).showErrorDialog(getString(R.string.can_not_delete_book), cause);

            // The book goes back into the list after the dialog is shown, so it reappears even
            // though the delete failed.
            presenter.recoverBooksListAfterDeleting(book);
        }
    }

    @Override
    public void openBookLayout(Book book) {
        Intent intent = new Intent(getActivity(), BookLayoutActivity.class);
        // Only the book's key is passed; the book screen works from that key.
        intent.putExtra("book_pk", book.getPk());
        ((BaseActivity) getActivity()).startActivity(intent);
    }

    @Override
    public void purchaseBook(Book book) {
        Intent intent = new Intent(getActivity(), BookTypeActivity.class);
        intent.putExtra("book_pk", book.getPk());
        intent.putExtra("is_from_editor", false);
        ((BaseActivity) getActivity()).startActivity(intent);
    }

    @Override
    public void openShareBookScreen(Book book) {
        Intent intent = new Intent(getActivity(), ShareActivity.class);
        // The whole Book is put in the extra, which needs Book to be Parcelable or Serializable;
        // the order status screen below uses the same "book" key.
        intent.putExtra("book", book);
        ((BaseActivity) getActivity()).startActivity(intent);
    }

    @Override
    public void openStatusOfOrderScreen(Book book) {
        Intent intent = new Intent(getActivity(), OrderStatusActivity.class);
        intent.putExtra("book", book);
        ((BaseActivity) getActivity()).startActivity(intent);
    }

    @Override
    public void show5StarsDialog() {
        final FiveStarsDialog fiveStarsDialog = new FiveStarsDialog(getActivity(),
                getString(R.string.email_to_contact_simple_prints));

        // The dialog is built at once but configured and shown on a later pass of the current
        // looper.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                fiveStarsDialog.setRateText(getString(R.string.tap_a_star_to_rate_it_on_the_google_play))
                        .setTitle(getString(R.string.enjoying_simple_prints))
                        .setForceMode(false)
                        .setUpperBound(3)
                        .showAfter(0);
            }
        });
    }

    @Override
    public void displayMessageForValidPromoCode(String promoCode, long expiredDate) {
        // The message is formatted before the check, but the dialog is shown only when the expiry
        // date formats to a non-empty string; otherwise nothing is shown.
        String formatDate = TimeUtil.convertTimestampToString(expiredDate);
        String message = String.format(getString(R.string.coupon_code_applied_message), promoCode, formatDate);
        if (!TextUtils.isEmpty(formatDate)) {
            ((BaseActivity) getActivity()).showErrorDialog(getString(R.string.coupon_code_applied), message);
        }
    }

    @Override
    public void displayMessageForInvalidPromoCode(String promoCode) {
        // The deep-link coupon is reset before the message is shown.
        presenter.resetCouponCodeOfDeepLink();
        String message = String.format(getString(R.string.error_expired_promo_code_message), promoCode);
        ((BaseActivity) getActivity()).showErrorDialog(getString(R.string.expired_promo_code), message);
    }

    @OnClick(R.id.hamburger_icon)
    protected void hamburgerIconOnClick() {
        hamburgerDrawerLayout.openDrawer(Gravity.LEFT);
    }

    @OnClick(R.id.fragment_books_archive_layout_error_tap_to_retry)
    protected void tapToRetryOnClick() {
        presenter.retryToLoadListOfBooks();
    }

    private void createNewBookOnClick() {
        // The click goes to the presenter through the project's own single-click listener rather
        // than through @OnClick.
        createNewBookButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                presenter.createNewBook();
            }
        });
    }

    private void setUpHamburgerMenu() {
        // The more-options icon is hidden on this screen; the drawer menu is built against the
        // host activity, the list and the drawer.
        moreOptions.setVisibility(View.GONE);
        hamburgerListMenu = new HamburgerListMenu((BaseActivity) getActivity(), hamburgerDrawerList,
                hamburgerDrawerLayout);
        hamburgerListMenu.setUpHamburgerMenu();
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        booksRecyclerView.setLayoutManager(layoutManager);
        // False because the list's size can change with its content.
        booksRecyclerView.setHasFixedSize(false);
    }

    private void openEmailToContactUsIntent(String subject) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type narrows the chooser to apps that handle email.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {getString(R.string.email_to_contact_simple_prints)});
            startActivity(Intent.createChooser(intent, getString(R.string.contact_us)));
        } catch(Exception e) {
            Log.e(TAG, "contactToSimplePrints", e);
            ((BaseActivity) getActivity()).showErrorDialog(R.string.error_no_email_client);
        }
    }
}
