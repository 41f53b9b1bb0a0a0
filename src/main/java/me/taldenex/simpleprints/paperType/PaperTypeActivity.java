/*
 * Screen where the user picks a paper type for a book before checkout. It reads the book, book
 * type and credits from the launching Intent, places the PaperTypeFragment in its container and
 * creates a PaperTypeDialog. It then builds a PaperTypePresenter wired to both views and to the
 * book and order repositories. When the right nav button is pressed, it forwards the same extras,
 * plus the presenter's selected paper type, to CheckoutActivity.
 */
package me.taldenex.simpleprints.paperType;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.TwoButtonNavBarActivity;
import me.taldenex.simpleprints.checkoutLayout.CheckoutActivity;
import me.taldenex.simpleprints.data.model.BookType;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.network.volley.SimplePrintsVolley;
import me.taldenex.simpleprints.util.ActivityUtils;

public class PaperTypeActivity extends TwoButtonNavBarActivity {

    private static final String TAG = PaperTypeActivity.class.getSimpleName();

    private Book book;
    private BookType bookType;
    private int credits;

    private PaperTypeFragment paperTypeFragment;
    private PaperTypeDialog paperTypeDialog;

    private PaperTypePresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_paper_type);

        ButterKnife.bind(this);

        // initData must run first, because createPresenter, reached through drawComponentView,
        // passes book and bookType into the presenter's constructor.
        initData();
        drawComponentView();
    }

    @Override
    protected void onDestroy() {
        // Drops the activity's references to the presenter, fragment and dialog so it no longer
        // holds them once destroyed.
        presenter = null;
        paperTypeFragment.onDestroy();
        paperTypeFragment = null;
        paperTypeDialog = null;

        super.onDestroy();
    }

    @Override
    protected void onRightButtonClick() {
        Intent intent = new Intent(this, CheckoutActivity.class);
        // These extras mirror the keys initData reads, with the chosen paper type added under
        // PAPER_TYPE.
        intent.putExtra("book", book);
        intent.putExtra("BOOK_TYPE", bookType);
        intent.putExtra("PAPER_TYPE", presenter.getSelectedPaperType());
        intent.putExtra("CREDITS", credits);
        super.startActivity(intent);
    }

    private void initData() {
        book = (Book) super.getIntent().getSerializableExtra("book");
        bookType = (BookType) super.getIntent().getSerializableExtra("BOOK_TYPE");
        // Credits default to 0 when the launching Intent has no CREDITS extra.
        credits = super.getIntent().getIntExtra("CREDITS", 0);
    }

    private void drawComponentView() {
        super.setTitleOfActionBar(super.getString(R.string.paper_type));
        super.setRightButtonTitle(super.getString(R.string.next));
        // Order matters: the fragment and dialog must exist before createPresenter, which hands
        // both of them to the presenter.
        drawPaperTypeFragment();
        createPaperTypeDialog();
        createPresenter();
    }

    private void createPaperTypeDialog() {
        paperTypeDialog = new PaperTypeDialog();
    }

    private void drawPaperTypeFragment() {
        // getInstance may return an earlier fragment that is still reachable through its weak
        // cache, not always a fresh one.
        if(paperTypeFragment == null) {
            paperTypeFragment = PaperTypeFragment.getInstance();
        }

        ActivityUtils.replaceFragmentToActivity(super.getSupportFragmentManager(), paperTypeFragment, R.id.paper_type_container);
    }

    private void createPresenter() {
        presenter = new PaperTypePresenter(Injection.provideContext(super.getApplicationContext()),
                Injection.provideSharedPreferencesUtil(super.getApplicationContext()),
                Injection.provideFragmentManager(super.getSupportFragmentManager()),
                paperTypeFragment,
                paperTypeDialog,
                Injection.provideBooksRepository(super.getApplicationContext()),
                Injection.provideOrdersRepository(super.getApplicationContext(), SimplePrintsVolley.getInstance(super.getApplicationContext())),
                book,
                bookType
        );
    }
}
