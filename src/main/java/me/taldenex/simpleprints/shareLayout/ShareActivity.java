/*
 * Hosts the book-sharing screen. It reads the Book passed in the launching intent, shows the share
 * fragment, and wires that fragment to a presenter along with the Facebook share dialog and
 * callback manager it creates. Every activity result is passed on to the callback manager, which
 * is how the Facebook share flow hands back its outcome.
 */
package me.taldenex.simpleprints.shareLayout;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.LeftButtonNavBarActivity;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.util.ActivityUtils;

public class ShareActivity extends LeftButtonNavBarActivity {
    private static final String TAG = ShareActivity.class.getSimpleName();

    private ShareDialog shareDialog;
    private CallbackManager callbackManager;

    private ShareContract.Presenter presenter;

    private Book book;
    private ShareFragment view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_share);

        ButterKnife.bind(this);

        // initData must run first, because drawComponentView hands the share dialog, callback
        // manager and book it sets to the presenter.
        initData();

        bindComponentViews();

        drawComponentView();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void initData() {
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(ShareActivity.this);
        this.book = (Book) getIntent().getSerializableExtra("book");
        // finish only marks the activity to close, so onCreate carries on and builds the fragment
        // and presenter with a null book.
        if (book == null) {
            super.finish();
        }
    }

    private void bindComponentViews() {
        this.mRootView = (ViewGroup) super.findViewById(R.id.share_layout);
    }

    private void drawComponentView() {
        super.setTitleOfActionBar(getString(R.string.share));
        // The fragment is placed before the presenter is built, because the presenter receives it
        // as its view.
        drawFragment();
        createPresenter();
    }

    private void drawFragment() {
        if (view == null) {
            view = ShareFragment.getInstance();
        }
        ActivityUtils.replaceFragmentToActivity(super.getSupportFragmentManager(), view, R.id.share_container);
    }

    private void createPresenter() {
        presenter = new SharePresenter(
                Injection.provideContext(super.getApplicationContext()),
                view,
                shareDialog,
                callbackManager,
                Injection.provideBooksRepository(super.getApplicationContext()),
                Injection.provideAnalyticsRepository(super.getApplicationContext()),
                book
        );
    }
}
