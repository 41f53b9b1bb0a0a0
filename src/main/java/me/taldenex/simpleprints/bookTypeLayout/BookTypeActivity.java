/*
 * Hosts the book-type selection screen for one stored book. It looks the book up by the long extra
 * "book_pk", places BookTypeFragment in R.id.book_type_container, and builds a SpineDialog for the
 * same book. It then passes the fragment, the dialog, both repositories and the book to a new
 * BookTypePresenter. onCreate runs these steps in a fixed order, because each step uses what the
 * one before it set.
 */
package me.taldenex.simpleprints.bookTypeLayout;

import android.os.Bundle;
import android.util.Log;

import butterknife.ButterKnife;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.LeftButtonNavBarActivity;
import me.taldenex.simpleprints.business.BookBusiness;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.network.volley.SimplePrintsVolley;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.ActivityUtils;

public class BookTypeActivity extends LeftButtonNavBarActivity {
    private static final String TAG = "BookTypeActivity";

    private Book book;

    private BookBusiness bookBusiness;

    private BookTypeFragment bookTypeFragment;

    private SpineDialog spineDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_book_type);
        ButterKnife.bind(this);
        
        // Services come first because initData reads through bookBusiness, which is null until
        // initServices runs.
        initServices();
        initData();
        drawComponentView();
    }

    @Override
    protected void onDestroy() {
        // Clears the activity's own references to the fragment and the dialog before the base
        // class tears down.
        bookTypeFragment = null;
        spineDialog = null;

        super.onDestroy();
    }

    /* Initialize services */
    private void initServices() {
        bookBusiness = (BookBusiness)ServiceRegistry.getService(BookBusiness.TAG);
    }

    private void initData() {
        // A missing extra gives key 0, which is passed to getBookByPk unchanged.
        long bookPk = super.getIntent().getLongExtra("book_pk", 0);
        book = bookBusiness.getBookByPk(bookPk);
    }

    /* Draw the views and create the presenter */
    private void drawComponentView() {
        super.setTitleOfActionBar(super.getString(R.string.select_book_type));

        drawBookTypeFragment();

        createSpineDialog();

        createPresenter();
    }

    private void drawBookTypeFragment() {
        Log.e(TAG, "drawBookTypeFragment");
        // An existing fragment is reused; a fresh instance is made only when the field is null,
        // before the replace.
        if (bookTypeFragment == null) {
            bookTypeFragment = BookTypeFragment.getInstance();
        }

        ActivityUtils.replaceFragmentToActivity(super.getSupportFragmentManager(), bookTypeFragment, R.id.book_type_container);
    }

    private void createSpineDialog() {
        spineDialog = new SpineDialog(this, book);
    }

    private void createPresenter() {
        SimplePrintsVolley volley = SimplePrintsVolley.getInstance(super.getApplicationContext());

        // The presenter gets the same fragment and dialog that this activity holds, and the
        // activity keeps no reference to the presenter.
        new BookTypePresenter(
                bookTypeFragment,
                spineDialog,
                Injection.provideBooksRepository(super.getApplicationContext()),
                Injection.provideProductsRepository(super.getApplicationContext(), volley),
                book);
    }
}
