/*
 * Hosts the "My Books" screen: onCreate sets the layout, places a new BooksArchiveLayoutFragment
 * into the content container, and then builds a BooksArchiveLayoutPresenter. The presenter
 * receives that fragment together with a context and the account, analytics and books repositories
 * from Injection.
 */
package me.taldenex.simpleprints.booksArchiveLayout;

import android.os.Bundle;

import butterknife.ButterKnife;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.BaseActivity;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.util.ActivityUtils;

/**
 * "My Books" activity
 */

public class BooksArchiveLayoutActivity extends BaseActivity {

    private static final String TAG = BooksArchiveLayoutActivity.class.getSimpleName();

    private BooksArchiveLayoutFragment fragment;
    private BooksArchiveLayoutPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_books_archive_layout);
        ButterKnife.bind(this);
        // The fragment must exist before createPresenter runs, because the presenter constructor
        // is handed the fragment field, which would still be null if these two calls were swapped.
        drawFragment();
        createPresenter();
    }

    private void drawFragment() {
        fragment = BooksArchiveLayoutFragment.newInstance();
        ActivityUtils.replaceFragmentToActivity(super.getSupportFragmentManager(), fragment, R.id.books_archive_layout_content);
    }

    private void createPresenter() {
        presenter = new BooksArchiveLayoutPresenter(Injection.provideContext(super.getApplicationContext())
        ,fragment
        , Injection.provideAccountRepository(super.getApplicationContext())
        , Injection.provideAnalyticsRepository(super.getApplicationContext())
        , Injection.provideBooksRepository(super.getApplicationContext()));
    }

}
