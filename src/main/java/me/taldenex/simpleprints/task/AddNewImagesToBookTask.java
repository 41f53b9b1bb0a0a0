package me.taldenex.simpleprints.task;

import com.stripe.android.compat.AsyncTask;

import java.util.ArrayList;

import me.taldenex.simpleprints.activity.BookEditorActivity;
import me.taldenex.simpleprints.business.BookBusiness;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.LocalImage;

/**
 *  Asynchronous execution of adding image pages to book
 */
public class AddNewImagesToBookTask extends AsyncTask<Void, Void, Void> {
    private BookEditorActivity mActivity;
    private Book mBook;
    private int mStartPosition;
    private ArrayList<LocalImage> mImages;
    private static final String TAG = AddNewImagesToBookTask.class.getSimpleName();

    /**
     * Constructor
     * @param activity  The book editor showing the book
     * @param book  The book to add the images to
     * @param images    The images to add
     * @param startPosition The position of the first new page
     */
    public AddNewImagesToBookTask(BookEditorActivity activity, Book book, ArrayList<LocalImage> images, int startPosition) {
        mActivity = activity;
        mBook = book;
        mImages = images;
        mStartPosition = startPosition;
    }

    @Override
    protected void onPreExecute() {
        // Shown on the UI thread before the background work starts; onPostExecute hides it.
        mActivity.showLoadingDialog(mActivity);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Runs off the UI thread and replaces mBook with the book that is returned.
        mBook = BookBusiness.addImagesToBookFromPosition(mActivity, mBook, mImages, mStartPosition);
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        mActivity.hideLoadingDialog();
        // Runs on the UI thread after the images are added; the upload starts only after the
        // layout is reloaded.
        mActivity.reloadBookLayout();
        mActivity.uploadNewPagesToS3();
    }
}
