/*
 * Hosts the book layout screen. It places the layout fragment, builds its presenter from
 * repositories, and passes intent extras and activity results on to that presenter. On each resume
 * it reloads the book named by the "book_pk" extra. For a new book it adds the photos chosen
 * beforehand. The extras it consumes are then removed, so later resumes do not add the same photos
 * again.
 */
package me.taldenex.simpleprints.bookLayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.Config;
import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.TwoButtonNavBarActivity;
import me.taldenex.simpleprints.database.table.LocalImage;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.util.ActivityUtils;

public class BookLayoutActivity extends TwoButtonNavBarActivity {
    private static final String TAG = "BookLayoutActivity";

    private BookLayoutPresenter presenter;
    private BookLayoutFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_book_layout);

        ButterKnife.bind(this);

        // drawFragment must run first, because createPresenter passes this.fragment to the
        // presenter; in the reverse order the presenter would receive null.
        this.drawFragment();
        this.createPresenter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10000: // photos added from the book editor
                    this.addNewImagesToBook(intent);
                    break;
                case 10010: // pages edited
                    this.presenter.editPages(intent);
                    break;
                // The last case needs no break, and the caption change does not read the result
                // intent.
                case 10031: // cover page edited
                    this.presenter.changeCaptionOfCoverPage();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = super.getIntent();
        // Falls back to 0 when the launching intent has no "book_pk" extra.
        long bookPK = intent.getLongExtra("book_pk", 0);
        this.presenter.setBook(bookPK);
        // Runs after setBook, so the book is set on the presenter before any new photos are added
        // to it.
        this.checkAddImagesToNewBook();
    }

    private void drawFragment() {
        this.fragment = BookLayoutFragment.newInstance();
        ActivityUtils.replaceFragmentToActivity(super.getSupportFragmentManager(), this.fragment, R.id.book_layout_content);
    }

    private void createPresenter() {
        this.presenter = new BookLayoutPresenter(Injection.provideContext(super.getApplicationContext()),
                this.fragment,
                Injection.provideAccountRepository(super.getApplicationContext()),
                Injection.provideBooksRepository(super.getApplicationContext()),
                Injection.providePagesRepository(super.getApplicationContext()),
                Injection.providePageStylesRepository(super.getApplicationContext()),
                Injection.provideAnalyticsRepository(super.getApplicationContext()));
    }

    private void checkAddImagesToNewBook() {
        Intent intent = super.getIntent();
        if (intent != null) {
            if (intent.getBooleanExtra("is_new_book", false)) {
                this.addNewImagesToBook(intent);
            } else {
                // A book that is not new resets the shared selection list to empty.
                Config.extra.SELECTED_LOCAL_IMAGES = new ArrayList<>();
            }
        }
    }

    private void addNewImagesToBook(Intent intent) {
        // The unchecked cast assumes the serialized extra is a List of LocalImage; a null extra
        // stays null and is skipped below.
        List<LocalImage> localImages = (List<LocalImage>) intent.getSerializableExtra("selected_image_urls");
        // Without a "selected_position" extra, photos start at position 1.
        int position = intent.getIntExtra("selected_position", 1);
        intent.removeExtra("selected_image_urls");
        intent.removeExtra("selected_position");
        // Clearing these extras, including "is_new_book", makes the next onResume take the else
        // branch, so the same photos are not added again.
        intent.removeExtra("is_new_book");
        if (localImages != null && localImages.size() > 0) {
            this.presenter.addNewPhotos(localImages, position);
        }
    }
}
