package me.taldenex.simpleprints.task;

import com.stripe.android.compat.AsyncTask;

import java.util.ArrayList;

import me.taldenex.simpleprints.activity.BookEditorActivity;
import me.taldenex.simpleprints.business.PageBusiness;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.database.table.Session;
import me.taldenex.simpleprints.registry.ServiceRegistry;

/**
 * An asyntask that handles the verification and synchronization of all book pages after changes made by the book editor
 */
public class SynchronizePagesTask extends AsyncTask<Void, Void, Void> {
    private BookEditorActivity mActivity;
    private Book mBook;
    private PageBusiness pageBusiness = (PageBusiness)ServiceRegistry.getService(PageBusiness.TAG);
    private static final String TAG = SynchronizePagesTask.class.getSimpleName();
    private int mNumberOfReUploadPages = 0;

    public SynchronizePagesTask(BookEditorActivity activity, Book book) {
        mActivity = activity;
        mBook = book;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ArrayList<Page> pages = mBook.getPages();
        // The session id must be non-null, because it is dereferenced in the comparison below.
        String sessionId = Session.getInstance().getId();

        if (pages != null && pages.size() > 0) {
            for (Page page: pages) {
                if (page != null) {
                    // only synchronize pages whose session differs from the current session
                    String eachSessionId = page.getSessionId();
                    // updatePage stamps each page it touches with the current session, so pages
                    // already handled in this session are skipped on a later run.
                    if (! sessionId.equals(eachSessionId))
                        synchronizePage(page);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        // Reloads and uploads only if at least one page was reset for upload. Finishing or
        // deleting pages on their own triggers nothing.
        if (mActivity != null && mNumberOfReUploadPages > 0) {
            mActivity.reloadBookLayout();
            mActivity.uploadNewPagesToS3();
        }
    }

    /**
     * Utilities to set page to the finish state
     * @param page  The page to update
     */
    private void setPageIsFinishState(Page page) {
        page.setState(Page.State.FINISH);

        // update to local database
        updatePage(page);
    }

    /**
     * Utilities to set page to is upload to s3 again
     * @param page  The page to update
     */
    private void setPageToUploadAgain(Page page) {
        page.setState(Page.State.WAITING_TO_UPLOAD_TO_S3);

        // update to local database
        updatePage(page);

        // count the number of pages that need to be re-upload
        mNumberOfReUploadPages++;
    }

    /**
     * Utilities to process synchronize the page
     * @param page  The page to synchronize
     */
    private void synchronizePage(Page page) {
        // Every upload state, including one interrupted mid-upload, restarts from
        // WAITING_TO_UPLOAD_TO_S3.
        switch (page.getState()) {
            case WAITING_TO_UPLOAD_TO_S3:
                setPageToUploadAgain(page);
                break;
            case IS_UPLOADING_TO_S3:
                setPageToUploadAgain(page);
                break;
            case UPLOADING_TO_S3_FAILED:
                setPageToUploadAgain(page);
                break;
            // A page that was only waiting for its thumbnail is marked finished without reloading
            // the thumbnail.
            case WAITING_TO_RELOAD_GENERATED_THUMBNAIL:
                setPageIsFinishState(page);
                break;
            case IS_DELETED:
                // Deleted pages go through PageBusiness and are not stamped with the session.
                pageBusiness.deletePage(page);
                break;
            case FINISH:
                // ignore this state
                break;
            default:
                break;
        }
    }

    private void updatePage(Page page) {
        // Stamping the session id marks the page as handled, so doInBackground skips it on a later
        // run in the same session.
        page.setSessionId(Session.getInstance().getId());
        PageBusiness.updatePage(mActivity, page);
    }


}
