/*
 * Lists the user's books, keeps the list in sync with the server, and starts creating, opening or
 * deleting a book. Each onResume reloads books from the local database on a background task and
 * draws them. The first time, it then shows a loading dialog and fetches the server list, stores
 * it locally and redraws. A failed fetch shows an error layout whose retry button fetches again.
 * UI changes from callbacks go through mHandler.post, and the mIsCreatingBook and
 * isGotBooksFromServer flags keep a book from being created twice and the automatic fetch from
 * repeating.
 */
package me.taldenex.simpleprints.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.stripe.android.compat.AsyncTask;

import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.LeftButtonNavBarActivity;
import me.taldenex.simpleprints.adapter.BooksAdapter;
import me.taldenex.simpleprints.business.AccountBusiness;
import me.taldenex.simpleprints.business.AnalyticsBusiness;
import me.taldenex.simpleprints.business.BookBusiness;
import me.taldenex.simpleprints.business.MyBooksBusiness;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.listener.OnBookDeleteListener;
import me.taldenex.simpleprints.listener.OnCreateBookListener;
import me.taldenex.simpleprints.listener.OnGetBooksFromServerListener;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.ImageLoaderUtil;

public class MyBooksActivity extends LeftButtonNavBarActivity {

    public static final String TAG = MyBooksActivity.class.getSimpleName();

    private AnalyticsBusiness mAnalyticsBusiness;
    private BookBusiness bookBusiness;

    private Button mCreateNewBookButton;
    private Button mTapToRetryButton;
    private RelativeLayout mMainLayout;
    private RelativeLayout mErrorLayout;
    private ListView mList;

    /**
     * The current list shown by the adapter, replaced wholesale from the database after each load,
     * delete or server sync.
     */
    private List<Book> mBooks;
    private BooksAdapter mAdapter;

    /**
     * Set when the create button is tapped and cleared in both createBook callbacks, so repeated
     * taps while a request is pending are ignored.
     */
    private boolean mIsCreatingBook = false;
    /**
     * Set at the start of every server fetch. Once true, later resumes only redraw from the
     * database, without a loading dialog or a new fetch.
     */
    private boolean isGotBooksFromServer = false;

    private void bindComponentViews() {
        mRootView = (ViewGroup) findViewById(R.id.my_book_layout);
        mCreateNewBookButton = (Button) findViewById(R.id.my_books_create_new_book);
        mList = (ListView) findViewById(R.id.my_books_list);
        mMainLayout = (RelativeLayout) findViewById(R.id.my_books_main_layout);

        mErrorLayout = (RelativeLayout) findViewById(R.id.my_books_can_not_connected_to_internet);
        mTapToRetryButton = (Button) findViewById(R.id.my_books_tap_to_retry);
    }

    private void checkAccountIsActive(String errorMessage) {
        // Only an error message exactly equal to this string logs the user out and replaces this
        // screen with SplashActivity; any other message leaves the user signed in.
        if ("deactived account".equals(errorMessage)) {
            AccountBusiness.logout(this);

            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void checkBeforeShowing() {
        checkOrderedComplete();
    }

    private void checkOrderedComplete() {
        Intent intent = getIntent();

        // The popup shows only when the extra is true. The extra is then overwritten with false,
        // so later fetches in this activity do not show it again.
        if (intent.hasExtra("is_ordered_complete")) {
            boolean isOrderedComplete = intent.getBooleanExtra("is_ordered_complete", false);
            if (isOrderedComplete) {
                // The book travels as a Serializable extra; "view book" opens it in the editor.
                final Book book = (Book) intent.getSerializableExtra("book");
                showConfirmPopup(getString(R.string.thanks_for_your_order),
                        getString(R.string.order_placed),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideConfirmPopup();
                                // Open book.
                                MyBooksBusiness.launchBookEditor(MyBooksActivity.this, book);
                            }
                        },
                        getString(R.string.view_book),
                        getString(R.string.done));
            }

            intent.putExtra("is_ordered_complete", false);
        }
    }

    public void confirmDeleteBook(final Book book) {
        Log.i(TAG, "Delete: " + book);
        OnClickListener yesOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteBook(book);
                hideConfirmPopup();
            }
        };

        // The confirm_delete string is a format string that takes the book name.
        String confirmMessage = String.format(getString(R.string.confirm_delete), book.getName());
        showConfirmPopup(getString(R.string.delete_book), confirmMessage, yesOnClickListener);
    }

    private void createNewBook() {
        showLoadingDialog(this);
        bookBusiness.createBook(mAccount.getAuthKey(), mAccount.getName(), new OnCreateBookListener() {
            @Override
            public void onSuccess(Book book) {
                hideLoadingDialog();
                MyBooksBusiness.launchAlbum(MyBooksActivity.this, book);
                mIsCreatingBook = false;
                mAnalyticsBusiness.createAnalyticEvent(mAccount, getString(R.string.book_created_event), book.getPk());
            }

            @Override
            public void onFailed(Throwable error) {
                hideLoadingDialog();
                showErrorDialog(error);
                mIsCreatingBook = false;
            }
        });
    }

    private void deleteBook(Book book) {
        // Deletion is local first. The book is marked deleted, the list is reloaded and redrawn,
        // and the server request follows. A server failure is only logged, so the local mark
        // stays.
        bookBusiness.markBookAsDeleted(book);
        mBooks = bookBusiness.getAllBooks(MyBooksActivity.this);
        drawListOfBooks();
        sendDeleteBookRequestToServer(book);
    }

    /**
     * Posted to mHandler because callers include network callbacks. It toggles the main and error
     * layouts as a pair.
     */
    private void displayErrorLayout(final boolean isError) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isError) {
                    mMainLayout.setVisibility(View.GONE);
                    mErrorLayout.setVisibility(View.VISIBLE);
                } else {
                    mMainLayout.setVisibility(View.VISIBLE);
                    mErrorLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void drawComponentView() {
        setLeftButtonTitle(getString(R.string.settings));
        setTitleOfActionBar(getString(R.string.my_albums));
        hideLeftImage();
    }

    private void drawListOfBooks() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The first draw creates the adapter and attaches it to the list view; later draws
                // hand the new list to the existing adapter.
                if (mAdapter == null) {
                    mAdapter = new BooksAdapter(MyBooksActivity.this, mBooks, mAccount);
                    mList.setAdapter(mAdapter);
                } else {
                    Log.i(TAG, "drawListOfBooks: " + mBooks.size());
                    mAdapter.updateListOfBooks(mBooks);
                }
            }
        });
    }

    private void getBooksFromServer() {
        // The flag is set before the request, so a resume that happens while the request is in
        // flight does not start another.
        isGotBooksFromServer = true;
        checkBeforeShowing();
        bookBusiness.getBooksFromServer(mAccount.getAuthKey(), new OnGetBooksFromServerListener() {
            @Override
            public void onSuccess(List<Book> books) {

                // A null server list leaves the local data untouched, but the dialog is still
                // hidden and the main layout shown.
                if (books != null) {
                    List<Book> listOfSortedBooks = BookBusiness.sortListOfBooks(books);
                    Log.i(TAG, listOfSortedBooks.toString());

                    updateAndRedrawMyBooks(listOfSortedBooks);
                }

                hideLoadingDialog();
                displayErrorLayout(false);
                mAnalyticsBusiness.createAnalyticEvent(mAccount, MyBooksActivity.this.getString(R.string.book_archive_event), null);
            }

            @Override
            public void onFailed(Throwable error) {
                // May log out and finish before the error layout is shown; the stack trace is
                // printed either way.
                checkAccountIsActive(error.getMessage());
                hideLoadingDialog();
                displayErrorLayout(true);
                error.printStackTrace();
            }
        });

    }

    private void initData() {
        mBooks = bookBusiness.getAllBooks(MyBooksActivity.this);
    }

    private void loadServices() {
        mAnalyticsBusiness = (AnalyticsBusiness) ServiceRegistry.getService(AnalyticsBusiness.TAG);
        bookBusiness = (BookBusiness) ServiceRegistry.getService(BookBusiness.TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_books);
        bindComponentViews();
        drawComponentView();
        setAllListeners();
        loadServices();
    }

    @Override
    public void onLeftButtonClick() {
        Intent intent = new Intent(MyBooksActivity.this, SettingActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs a new task on every resume, so books changed on other screens are redrawn.
        new DrawListOfBooksInDatabase().execute();
    }

    private void redrawMyBooks() {
        // Reads from the database on the calling thread, then swaps the list into the adapter on
        // the handler.
        mBooks = bookBusiness.getAllBooks(this);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.updateListOfBooks(mBooks);
            }
        });
    }

    private void sendDeleteBookRequestToServer(final Book book) {
        bookBusiness.deleteBook(mAccount.getAuthKey(), book, new OnBookDeleteListener() {
            @Override
            public void onSuccess(Boolean isSuccess) {
                // Do nothing
            }

            @Override
            public void onFailed(Throwable error) {
                Log.e(TAG, "sendDeleteBookRequestToServer", error);
            }
        });
    }

    private void setAllListeners() {
        setCreateNewBookListener();
        setTapToRetryListener();
    }

    private void setCreateNewBookListener() {
        mCreateNewBookButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsCreatingBook) {
                    mIsCreatingBook = true;
                    // Image loading is stopped before the create request starts.
                    ImageLoaderUtil.stopImageLoader();
                    createNewBook();
                }
            }
        });
    }

    private void setTapToRetryListener() {
        mTapToRetryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getBooksFromServer();
            }
        });
    }

    private void updateAndRedrawMyBooks(List<Book> listOfSortedBooks) {
        // Stores the sorted server list through bookBusiness, then redraws from the database
        // rather than from the server list directly.
        bookBusiness.updateMyBooks(MyBooksActivity.this, listOfSortedBooks);
        redrawMyBooks();
    }

    private class DrawListOfBooksInDatabase extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // The loading dialog appears only before the first server fetch; onPostExecute starts
            // that fetch under the same check.
            if (!isGotBooksFromServer) {
                showLoadingDialog(MyBooksActivity.this);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only the database read runs off the main thread. Drawing and the server fetch start
            // in onPostExecute.
            initData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            drawListOfBooks();

            if (!isGotBooksFromServer) {
                getBooksFromServer();
            }
            super.onPostExecute(aVoid);
        }

    }


}
