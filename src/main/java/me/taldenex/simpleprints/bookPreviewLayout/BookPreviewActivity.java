/*
 * Runs the book preview screen. onCreate reads the Book passed in the "book" intent extra, sets
 * the share and preview titles on the nav bar, places the preview fragment in its container and
 * then builds the presenter around that fragment and the injected repositories. Each onResume
 * passes the book to the presenter again, and the right button sends the same book on to
 * ShareActivity.
 */
package me.taldenex.simpleprints.bookPreviewLayout;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.TwoButtonNavBarActivity;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.shareLayout.ShareActivity;
import me.taldenex.simpleprints.util.ActivityUtils;

public class BookPreviewActivity extends TwoButtonNavBarActivity {

    private static final String TAG = BookPreviewActivity.class.getSimpleName();

    private BookPreviewContract.Presenter presenter;
    private BookPreviewFragment view;

    private Book book;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_book_preview);
        ButterKnife.bind(this);
        initData();
        setupComponentViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, not just the first, so the presenter is handed the
        // book again after each pause; book is null if the intent carried no "book" extra.
        presenter.setBook(book);
    }

    @Override
    protected void onDestroy() {
        presenter = null;
        // The fragment's onDestroy is called directly here, before the reference is dropped and
        // before the activity's own teardown.
        this.view.onDestroy();
        this.view = null;
        super.onDestroy();
    }

    @Override
    protected void onRightButtonClick() {
        Intent intent = new Intent(BookPreviewActivity.this, ShareActivity.class);
        intent.putExtra("book", book);
        super.startActivity(intent);
    }

    private void initData() {
        book = (Book) super.getIntent().getSerializableExtra("book");
    }

    private void setupComponentViews() {
        super.setRightButtonTitle(super.getString(R.string.share));
        super.setTitleOfActionBar(super.getString(R.string.preview));

        // The fragment must exist before createPresenter, because the presenter is built with view
        // as an argument and would otherwise get null.
        drawBookPreviewFragment();
        createPresenter();
    }

    private void drawBookPreviewFragment() {
        // Keeps an already placed fragment; otherwise takes the shared instance from getInstance,
        // which may be one still alive from an earlier screen.
        if (view == null) {
            view = BookPreviewFragment.getInstance();
        }
        ActivityUtils.replaceFragmentToActivity(super.getSupportFragmentManager(), view, R.id.book_preview_container);
    }

    private void createPresenter() {
        // Screen height comes from this activity, while the repositories are built from the
        // application context.
        presenter = new BookPreviewPresenter(super.getApplicationContext(), view, Injection.provideHeightOfScreen(BookPreviewActivity.this),
                Injection.provideBooksRepository(super.getApplicationContext()),
                Injection.providePagesRepository(super.getApplicationContext()),
                Injection.provideAnalyticsRepository(super.getApplicationContext()));
    }
}
