package me.taldenex.simpleprints.task;

import android.os.AsyncTask;
import android.os.SystemClock;

import me.taldenex.simpleprints.business.BookBusiness;
import me.taldenex.simpleprints.checkoutLayout.CheckoutActivity;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.widget.dialog.ProgressBarDialog;

/**
 * Runs after an order is placed. While pages of the book are still only on the device, it waits
 * for their uploads and shows how far they got; then it opens the confirmation screen. It stops
 * waiting when no page has gone up for MAX_CHECKS_WITHOUT_PROGRESS checks.
 */
public class CheckPagesTask extends AsyncTask<Void, Integer, Void> {
    private static final long CHECK_INTERVAL = 1000;
    private static final int MAX_CHECKS_WITHOUT_PROGRESS = 10;

    private final CheckoutActivity activity;
    private final long bookPk;
    private final BookBusiness bookBusiness = (BookBusiness) ServiceRegistry.getService(BookBusiness.TAG);
    private ProgressBarDialog progressBarDialog;

    public CheckPagesTask(CheckoutActivity activity, Book book) {
        this.activity = activity;
        this.bookPk = book.getPk();
    }

    @Override
    protected Void doInBackground(Void... params) {
        int lastLocalPages = -1;
        int checksWithoutProgress = 0;
        while (checksWithoutProgress < MAX_CHECKS_WITHOUT_PROGRESS) {
            Book book = bookBusiness.getBookByPk(bookPk);
            int localPages = bookBusiness.getNumberOfLocalPages(book);
            if (localPages == 0) {
                break;
            }
            publishProgress(localPages, book.getPageCount());
            checksWithoutProgress = localPages < lastLocalPages ? 0 : checksWithoutProgress + 1;
            lastLocalPages = localPages;
            SystemClock.sleep(CHECK_INTERVAL);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (progressBarDialog == null) {
            progressBarDialog = new ProgressBarDialog(activity, values[0], values[1]);
            progressBarDialog.show();
        } else {
            progressBarDialog.setProgress(values[0], values[1]);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        if (progressBarDialog != null) {
            progressBarDialog.dismiss();
        }
        activity.showConfirmationLayoutAfterOrderComplete();
    }
}
