package me.taldenex.simpleprints.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.LeftButtonNavBarActivity;
import me.taldenex.simpleprints.business.AccountBusiness;
import me.taldenex.simpleprints.business.AnalyticsBusiness;
import me.taldenex.simpleprints.business.BookBusiness;
import me.taldenex.simpleprints.business.BookEditorBusiness;
import me.taldenex.simpleprints.business.PageBusiness;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Image;
import me.taldenex.simpleprints.database.table.LocalImage;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.fragment.BookEditorFragment;
import me.taldenex.simpleprints.listener.HomeWatcher;
import me.taldenex.simpleprints.listener.OnCreateNewPageListener;
import me.taldenex.simpleprints.listener.OnDeletePageListener;
import me.taldenex.simpleprints.listener.OnHomePressedListener;
import me.taldenex.simpleprints.listener.OnModifyPageListener;
import me.taldenex.simpleprints.listener.OnUploadImageToS3Listener;
import me.taldenex.simpleprints.network.ExperimentBusiness;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.task.AddNewImagesToBookTask;
import me.taldenex.simpleprints.task.SynchronizePagesTask;
import me.taldenex.simpleprints.task.UploadImageTask;
import me.taldenex.simpleprints.task.UploadOrdersOfBookTask;
import me.taldenex.simpleprints.widget.TutorialView;

public class BookEditorActivity extends LeftButtonNavBarActivity {

    private static final String TAG = BookEditorActivity.class.getSimpleName();
    private Book mBook;
    private BookEditorFragment mBookEditorFragment;
    private ExecutorService mUploadImagesExecutor;
    private TutorialView mTutorialView;
    private HomeWatcher homeWatcher;

    /**
     * Bounded to 2 on purpose: it caps how many layout reloads can pile up behind the running one.
     */
    BlockingQueue<Runnable> reloadingQueue = new ArrayBlockingQueue<Runnable>(2);
    private ExecutorService reloadBookExecutor;
    private AnalyticsBusiness analyticsBusiness;
    private AccountBusiness accountBusiness;
    private BookEditorBusiness bookEditorBusiness;
    private PageBusiness pageBusiness;
    private ExperimentBusiness experimentBusiness;
    private boolean isActive = true;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. Cancelled returns leave the book unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10000:
                    addNewImageToBook(data);
                    break;

                case 10010:
                    editLocalPageComplete(data);
                    break;

                case 10030:
                    changeCaptions();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished. It stays on the back stack under
        // the books list.
        Intent intent = new Intent(this, MyBooksActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_editor);
        bindComponentViews();
        initData();
        drawComponentView();
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // The book's page orders are uploaded on every pause. Exceptions are logged so the
            // pause still completes.
            new UploadOrdersOfBookTask(getApplicationContext(), mBook).execute();
        } catch (Exception e) {
            Log.e(TAG, "onPause", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setAllListeners();

        // Re-read on every resume so changes made by other screens are picked up. This relies on
        // onCreate having set mBook.
        mBook = BookBusiness.getBookByPk(this, mBook.getPk());

        new SynchronizePagesTask(this, mBook).execute();

        analyticsBusiness.createAnalyticEvent(mAccount, getString(R.string.book_layout_event), mBook.getPk());

        // The tutorial is dropped once the book has pages, for example after images were added in
        // another screen.
        if (mTutorialView != null && mBook != null && mBook.getPageCount() > 0) {
            hideTutorialView();
        }

        // Set before reloading so the queued task is allowed to update the fragment.
        isActive = true;
        reloadBookLayout();
    }

    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUploadImagesExecutor.shutdown();
        reloadBookExecutor.shutdown();
    }

    public void addCaption(int position) {
        // Position is 0-based
        Page page = mBook.getPageByOrderLocal(position + 1);
        if (page != null) {
            // The caption screen's result comes back through onActivityResult, which calls
            // changeCaptions.
            BookEditorBusiness.launchAddingCaption(this, mBook, page.getOrderLocal());
        }
    }

    /**
     * Update the newly images from album to the exist book.
     * @param data
     */
    private void addNewImageToBook(Intent data) {
        @SuppressWarnings("unchecked")
        ArrayList<LocalImage> images = (ArrayList<LocalImage>) data.getSerializableExtra("selected_image_urls");
        int startPosition = data.getIntExtra("selected_position", 0);

        if (images != null && images.size() > 0) {
            hideTutorialView();
            new AddNewImagesToBookTask(this, mBook, images, startPosition).execute();
        }
    }

    /**
     * Add row into Book Editor.
     */
    public void addRow() {
        mBookEditorFragment.addRow();
    }

    /**
     * Called when user tap plus on wedge to add page.
     * After confirming, we will add the page to the book.
     */
    public void confirmAddPageFromWedge(final int rightPage) {
        // The row limit is checked before asking, so the user is never shown a confirmation that
        // cannot be honored.
        if (!mBookEditorFragment.canAddRow()) {
            showErrorDialog(R.string.too_many_pages); // TOO many rows, we need to disallow add more row.
        } else {
            View.OnClickListener yesOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBookEditorFragment.addPageFromWedge(rightPage);
                    hideConfirmPopup();
                }
            };

            View.OnClickListener noOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideConfirmPopup();
                }
            };

            showConfirmPopup(getString(R.string.add_page_wedge_title),
                    getString(R.string.add_page_wedge_message), yesOnClickListener, noOnClickListener, false);
        }
    }

    /**
     * Asking user before delete the empty page.
     * @param position the index of the page
     */
    public void confirmDeleteEmptyPage(final int position) {
        // Two events are logged: one when the delete button is tapped and one when the user
        // confirms.
        analyticsBusiness.createAnalyticEvent(mAccount,
                getString(R.string.event_remove_individual_page_tapped), mBook.getPk());
        showConfirmPopup(getString(R.string.delete_page_title), getString(R.string.delete_page_message),
                new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analyticsBusiness.createAnalyticEvent(mAccount, getString(R.string.event_remove_individual_page_confirmation_tapped), mBook.getPk());

                mBookEditorFragment.deleteEmptyPage(position);
                hideConfirmPopup();
            }
        });
    }

    private void bindComponentViews() {
        mRootView = (ViewGroup) findViewById(R.id.book_editor_layout);
    }

    /**
     * Forward to {@link me.taldenex.simpleprints.fragment.BookEditorFragment#canAddRow()}
     */
    public boolean canAddRow() {
        return mBookEditorFragment.canAddRow();
    }

    /**
     * Forward to {@link me.taldenex.simpleprints.fragment.BookEditorFragment#canRemoveLastRow()}
     */
    public boolean canRemoveLastRow() {
        return mBookEditorFragment.canRemoveLastRow();
    }

    private void changeCaptions() {
        // The reload is queued first. The fresh copy of the book is then scanned for pages whose
        // captions still need sending.
        reloadBookLayout();
        if (!BookBusiness.isEmptyBook(mBook)) {
            mBook = BookBusiness.getBookByPk(this, mBook.getPk());
            List<Page> pages = mBook.getPages();

            for (Page page : pages) {
                if (pageBusiness.isNeedingModifyPage(page)) {
                    modifyPage(page);
                }
            }
        }
    }

    /**
     * Replaces the page at the given position with a new editing page
     * built from the generating image, then uploads it.
     *
     * @param position  The position of the "editing" page
     * @param generatingImage   The image used to generate the page
     * @param oldPage   The original page
     */
    private void createAndUploadNewMultiplePhoto(int position, Image generatingImage, Page oldPage) {

        // Simple removing the old page and insert new page based on editing page data
        removePage(position, true);
        // The old page is removed first, then the new one is created at the same position. The
        // book is re-read afterward because both steps changed its pages in the database.
        Page page = BookEditorBusiness.createNewEditingPage(this, oldPage, generatingImage, position, mBook);
        mBook = BookBusiness.getBookByPk(this, mBook.getPk());
        reloadBookLayout();
        uploadNewPageToS3(page);
    }

    /**
     * Creating a new page to the Book in the Backbone Server.
     * @param newPage
     */
    public void createNewPage(final Page newPage) {
        // Update the state
        PageBusiness.updatePageWithState(this, mBook, newPage, Page.State.IS_CREATING_NEW_PAGE);

        if (mBook != null) {
            bookEditorBusiness.createNewPage(mAccount.getAuthKey(), newPage, new OnCreateNewPageListener() {
                @Override
                public void onSuccess(Page resultPage) {
                    // Process the result page
                    processResultPage(newPage.getId(), resultPage);
                }

                @Override
                public void onFailed(Throwable error) {
                    createNewPageError(newPage);
                }
            });
        }
    }

    private void createNewPageError(Page page) {
        if (mBook != null) {
            PageBusiness.updatePageWithState(this, mBook, page, Page.State.WAITING_TO_UPLOAD_TO_S3);
        }
    }

    private void drawBookEditorFragment() {
        if (mBookEditorFragment == null) {
            // Posted to the handler, so the fragment exists only after onCreate returns. Until
            // then isDragging reports true and drags are refused.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBookEditorFragment = BookEditorFragment.newInstance();
                    mBookEditorFragment.setBook(mBook);
                    getFragmentManager().beginTransaction()
                            .replace(R.id.book_editor_container, mBookEditorFragment).commit();

                    // Called after the fragment is set, because showTutorialView needs it to be
                    // non-null.
                    showTutorialView();
                }
            });
        }
    }

    private void showTutorialView() {
        if (mAccount.isFirstLogin() && mBookEditorFragment != null) {

            if (mBook.getPostsCount() == 0) { // global tutorial
                mTutorialView = (TutorialView) findViewById(R.id.book_editor_tutorial_view);
                mTutorialView.attachToBookEditorActivity(this);

                mBookEditorFragment.isDisplayedWithTutorial(true);

                analyticsBusiness.createAnalyticEvent(mAccount, getString(R.string.tutorial_shown_event), mBook.getPk());
            }

            // The tutorial is only offered on the first login.
            mAccount.setIsFirstLogin(false);
            accountBusiness.updateAccount(mAccount);

        }
    }

    private void hideTutorialView() {
        if (mBookEditorFragment != null) {
            mBookEditorFragment.isDisplayedWithTutorial(false);
        }

        if (mTutorialView != null) {
            mTutorialView.removeFromWindowManager();
            mTutorialView = null;
        }
    }

    public void tutorialTapToAdd() {
        BookEditorBusiness.launchAlbum(this, mBook, 0);
    }

    private void drawComponentView() {
        if (experimentBusiness.isExperimentEnabled(mAccount, getString(R.string.feature_save_and_exit))) {
            setLeftButtonTitle(getString(R.string.save_and_exit_button));
        } else {
            setLeftButtonTitle(getString(R.string.my_albums));
        }

        setTitleOfActionBar(getString(R.string.app_name));
        hideLeftImage();
        drawBookEditorFragment();
    }

    public void dropImage(int position) {
        mBookEditorFragment.dropImage(position);
    }

    public void editLocalPageComplete(Intent data) {
        // Get the page from the photo editor result
        int position = data.getIntExtra("selected_position", 0);
        boolean isNewImage = data.getBooleanExtra("is_new_photo", false);
        Page page = (Page) data.getSerializableExtra("page");

        if (isNewImage) {
            Image generatingImage = (Image) data.getSerializableExtra("generating_image");
            createAndUploadNewMultiplePhoto(position, generatingImage, page);
        } else {
            modifyPage(page);
        }
    }

    private void initData() {
        mBook = (Book) getIntent().getSerializableExtra("book");
        // The book passed in the intent is replaced by its stored copy, so any stale fields in the
        // extra are discarded.
        mBook = BookBusiness.getBookByPk(this, mBook.getPk());
        // The launching intent may already carry images picked from the album. Without any, this
        // does nothing.
        addNewImageToBook(getIntent());

        analyticsBusiness = (AnalyticsBusiness) ServiceRegistry.getService(AnalyticsBusiness.TAG);
        accountBusiness = (AccountBusiness) ServiceRegistry.getService(AccountBusiness.TAG);
        bookEditorBusiness = (BookEditorBusiness) ServiceRegistry.getService(BookEditorBusiness.TAG);
        pageBusiness = (PageBusiness) ServiceRegistry.getService(PageBusiness.TAG);
        experimentBusiness = (ExperimentBusiness) ServiceRegistry.getService(ExperimentBusiness.TAG);

        // Leaves two cores free for the other work. For example, 8 cores give 6 upload threads,
        // and 2 or fewer cores give 1.
        int threadPoolSize = Math.max(1, Runtime.getRuntime().availableProcessors() - 2);
        mUploadImagesExecutor = Executors.newFixedThreadPool(threadPoolSize);
        // Single worker with a 10-second keep-alive over the bounded reloadingQueue. See
        // reloadBookLayout for what happens when the queue is full.
        reloadBookExecutor = new ThreadPoolExecutor(1, 1,
                10000L, TimeUnit.MILLISECONDS, reloadingQueue);

        homeWatcher = new HomeWatcher(this);
    }

    /**
     * True if user is drag or drop image.
     * Avoid to drag or drop at the same time.
     * @return true if dragging or the editor is not ready yet, false otherwise.
     */
    public boolean isDragging() {
        // A missing fragment counts as dragging, which blocks drag and drop until the editor is
        // ready.
        return mBookEditorFragment != null ? mBookEditorFragment.isDragging() : true;
    }

    /**
     * User is editing the photo, it requests modify the photo to the server.
     * @param page
     */
    private void modifyPage(final Page page) {
        // Local pages are not on the server yet. Their pending edits go out after creation,
        // through processResultPage.
        if (!PageBusiness.isLocalPage(page)) {
            PageBusiness.updatePageWithState(this, mBook, page, Page.State.IS_EDITING);

            bookEditorBusiness.modifyPage(mAccount.getAuthKey(), page, new OnModifyPageListener() {
                @Override
                public void onSuccess(Page result) {
                    processResultPage(page.getId(), result);
                }

                @Override
                public void onFailed(Throwable error) {
                    error.printStackTrace();
                    PageBusiness.updatePageWithState(BookEditorActivity.this, mBook, page, Page.State.FINISH);
                    showErrorDialog(R.string.error_network_exception_general);
                    reloadBookLayout();
                }
            });
        }
    }

    /**
     * After receiving the result from the server, we need to map pages from local to the server.
     *
     * @param oldId the local id of the page.
     * @param resultPage the resultPage from the server.
     */
    private void processResultPage(long oldId, Page resultPage) {
        // A page deleted locally while its request was in flight is removed here instead of being
        // overwritten by the server copy.
        if (mBook != null) {
            Page localPage = PageBusiness.getPageById(this, oldId);
            if (localPage != null && localPage.getState() == Page.State.IS_DELETED) {
                pageBusiness.deletePage(localPage);
            } else {
                Page finalPage = PageBusiness.copyDataFromLocalPageToServerPage(localPage, resultPage);
                // Edits made while the create or modify call ran (for example, captions) are sent
                // again before the page is marked FINISH.
                if (pageBusiness.isNeedingModifyPage(finalPage)) {
                    modifyPage(finalPage);
                } else {
                    finalPage.setState(Page.State.FINISH);
                    PageBusiness.updatePage(this, finalPage);
                    reloadBookLayout();
                }
            }
        }
    }

    /**
     * Reload the book layout in background thread.
     */
    public void reloadBookLayout() {
        if (mBook != null) {
            try {
                ReloadBookLayoutTask task = new ReloadBookLayoutTask();
                reloadBookExecutor.execute(task);
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    /**
     * Remove the page locally or from Backbone Server.
     * @param position its index in the book.
     * @param isReloaded Reload the book layout if needed.
     */
    public void removePage(int position, boolean isReloaded) {
        long bookPk = mBook.getPk();
        mBook = BookBusiness.getBookByPk(this, bookPk);
        // Positions are 0-based and orderLocal is 1-based, so position 0 maps to orderLocal 1.
        Page page = mBook.getPageByOrderLocal(position + 1);
        if (page != null) {
            // Re-read by id so the local-or-server decision uses the stored state, not the copy
            // held inside the book.
            page = PageBusiness.getPageById(this, page.getId());
            if (PageBusiness.isLocalPage(page)) {
                removeLocalPage(page, isReloaded);
            } else {
                removePageOnServer(page, isReloaded);
            }
        }
    }

    /**
     * Local page will be removed immediately.
     * @param page the page will be removed.
     * @param isReloaded Reload the book layout if needed.
     */
    private void removeLocalPage(final Page page, boolean isReloaded) {
        pageBusiness.deletePage(page);
        if (isReloaded) {
            reloadBookLayout();
        }
    }

    /**
     * Remove the page on server.
     * @param page the page will be removed.
     * @param isReloaded Reload the book layout if needed.
     */
    private void removePageOnServer(final Page page, final boolean isReloaded) {
        // The page is marked deleting and redrawn before the request, so it shows as deleting
        // while the call runs.
        PageBusiness.updatePageWithState(this, mBook, page, Page.State.IS_DELETING);

        if (isReloaded) {
            reloadBookLayout();
        }

        bookEditorBusiness.deletePage(mAccount.getAuthKey(), page, new OnDeletePageListener() {
            @Override
            public void onSuccess(Boolean result) {
                PageBusiness.updatePageWithState(BookEditorActivity.this, mBook, page, Page.State.IS_DELETED);
                analyticsBusiness.createAnalyticEvent(mAccount, getString(R.string.event_delete_page_successful), null);
                if (isReloaded) {
                    reloadBookLayout();
                }
            }

            @Override
            public void onFailed(Throwable t) {
                // On failure the page goes back to FINISH and the layout is always reloaded,
                // whatever isReloaded says.
                PageBusiness.updatePageWithState(BookEditorActivity.this, mBook, page, Page.State.FINISH);
                t.printStackTrace();
                showErrorDialog(R.string.error_network_exception_general);
                reloadBookLayout();
            }
        });
    }

    /**
     * Remove row from Book Editor.
     */
    public void removeRow() {
        mBookEditorFragment.removeRow();
    }

    /**
     * Forward call to {@link me.taldenex.simpleprints.fragment.BookEditorFragment#reorderPages(int, int)}
     * @param startPage old page id.
     * @param endPage new page id.
     */
    public void reorderPages(int startPage, int endPage) {
        mBookEditorFragment.reorderPages(startPage, endPage);
    }

    /**
     * Init all listeners for this activity.
     */
    private void setAllListeners() {
        // Set again on every resume. A Home press stops any drag in progress so an image is not
        // left mid-drag.
        homeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                mBookEditorFragment.stopDragImage();
            }

            @Override
            public void onHomeLongPressed() {
                mBookEditorFragment.stopDragImage();
            }
        });
        homeWatcher.startWatch();
    }

    /**
     * Start uploading every page of the book that still needs its base image uploaded to S3.
     */
    public void uploadNewPagesToS3() {
        // Re-read so that pages added since the last load are included.
        mBook = BookBusiness.getBookByPk(this, mBook.getPk());
        for (int i = 0; i < mBook.getPageCount(); i++) {
            final Page page = mBook.getPage(i);
            // Only pages that still need uploading are sent. The others are skipped.
            if (PageBusiness.isNeededUploadingPage(page)) {
                uploadNewPageToS3(page);
            }
        }
    }

    /**
     * Create 1 TW for uploading a page to s3
     * => After finishing, we need to create a new page into for Backbone Server
     * @param page
     */
    private void uploadNewPageToS3(final Page page) {
        if (mBook != null) {
            // The state is set on the object as well as in storage, because the same object is
            // passed on to the upload callbacks.
            page.setState(Page.State.IS_UPLOADING_TO_S3);// Update the state of page
            PageBusiness.updatePageWithState(this, mBook, page, Page.State.IS_UPLOADING_TO_S3);

            // An empty base URL means the image is not on S3 yet. Otherwise the upload is skipped
            // and the page is created on the server directly.
            if (TextUtils.isEmpty(page.getBaseURL())) { // uploading it to S3
                UploadImageTask uploadImageTask = new UploadImageTask(this, page, new OnUploadImageToS3Listener() {
                    @Override
                    public void onUploadPhotoToS3Complete(Image image) {
                        uploadNewPageToS3Complete(page, image);
                    }

                    @Override
                    public void onUploadPhotoToS3Error(Image image) {
                        uploadNewPageToS3Error(page);
                    }
                });
                if (!mUploadImagesExecutor.isShutdown()) {
                    mUploadImagesExecutor.execute(uploadImageTask);
                }

            } else { // The image has already been uploaded. => create a new page action to server
                createNewPage(page);
            }
        }
    }

    private void uploadNewPageToS3Complete(Page page, Image image) {
        // First check if the page is deleted or not.
        Page localPage = PageBusiness.getPageById(this, page.getId());
        if (localPage != null) {
            localPage = pageBusiness.copyDataFromBaseImage(localPage, image);
            // The state is saved before createNewPage so the merged image data is stored even if
            // the create call never returns.
            localPage.setState(Page.State.WAITING_TO_UPLOAD_TO_S3);
            PageBusiness.updatePage(this, localPage);
            createNewPage(localPage);   // When success, create new page at Backbone Server
        }
    }

    private void uploadNewPageToS3Error(Page page) {
        // First check if the page is deleted or not.
        Page localPage = PageBusiness.getPageById(this, page.getId());

        // The upload is queued again at once for as long as the page still exists locally. No
        // retry limit is kept here.
        if (localPage != null) {
            PageBusiness.updatePageWithState(this, mBook, page, Page.State.WAITING_TO_UPLOAD_TO_S3);
            uploadNewPageToS3(page);
        }
    }

    public class ReloadBookLayoutTask implements Runnable {

        @Override
        public void run() {
            // Runs on the single reload thread, so reloads never overlap. The book is re-read at
            // run time, so one queued task covers any requests dropped after it.
            mBook = BookBusiness.getBookByPk(BookEditorActivity.this, mBook.getPk());

            // isActive is false after onStop, so a reload that finishes in the background leaves
            // the fragment untouched.
            if (mBook != null && mBookEditorFragment != null && isActive) {
                mBookEditorFragment.reloadBookLayout(mBook);
            }
        }
    }

}
