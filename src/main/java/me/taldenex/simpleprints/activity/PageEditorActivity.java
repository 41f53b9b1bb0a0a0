/*
 * Hosts the page editor for one book: it loads the book's pages off the main thread, shows them in
 * a horizontal non-scrolling list with a page-style strip, bottom tabs and a top bar of added
 * images, and pages through them with previous/next buttons. User actions arrive as bus events
 * while the activity is resumed; each handler updates the adapter and fragments and shares
 * currentPagePosition, selectedTabType and droppedPageList. Every slow step runs in an AsyncTask
 * that shows and hides the loading dialog. Saving first asks for storage permission, then saves
 * the pages and ends through checkToShowDialog and returnResult, which hand the dropped and edited
 * pages back to the caller.
 */
package me.taldenex.simpleprints.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.TwoButtonNavBarActivity;
import me.taldenex.simpleprints.adapter.PageEditorAdapter;
import me.taldenex.simpleprints.bus.SimplePrintsBus;
import me.taldenex.simpleprints.bus.data.AddNewImagesToTopBarData;
import me.taldenex.simpleprints.bus.data.ChangePageTypeData;
import me.taldenex.simpleprints.bus.data.DropTopBarPageToCollage;
import me.taldenex.simpleprints.bus.data.DropTopBarUrlToCollage;
import me.taldenex.simpleprints.bus.data.PageEditorCaptionTabClickData;
import me.taldenex.simpleprints.bus.data.PageEditorCollageTabClickData;
import me.taldenex.simpleprints.bus.data.RemoveComponentImageOfCollage;
import me.taldenex.simpleprints.business.BookBusiness;
import me.taldenex.simpleprints.business.ComponentImageBusiness;
import me.taldenex.simpleprints.business.PageBusiness;
import me.taldenex.simpleprints.business.PageEditorBusiness;
import me.taldenex.simpleprints.data.repository.AddedImagesRepository;
import me.taldenex.simpleprints.data.repository.AnalyticsRepository;
import me.taldenex.simpleprints.data.repository.PagesRepository;
import me.taldenex.simpleprints.database.table.AddedImage;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.ComponentImage;
import me.taldenex.simpleprints.database.table.Image;
import me.taldenex.simpleprints.database.table.LocalImage;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorAddedPageListFragment;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorBottomTabsFragment;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorPageStyleListFragment;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.ApplicationUtil;
import me.taldenex.simpleprints.util.SharedPreferencesUtil;
import me.taldenex.simpleprints.widget.NonScrollableLinearLayoutManager;
import me.taldenex.simpleprints.widget.OnSingleClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageEditorActivity extends TwoButtonNavBarActivity {

    private static final String TAG = PageEditorActivity.class.getSimpleName();

    @BindView(R.id.page_editor_bottom_tab_container)
    protected FrameLayout bottomFrameLayout;
    @BindView(R.id.page_editor_previous)
    protected RelativeLayout previousImageView;
    @BindView(R.id.page_editor_next)
    protected RelativeLayout nextImageView;
    @BindView(R.id.page_editor_recycler_view)
    protected RecyclerView listPageRecyclerView;
    @BindView(R.id.page_editor_layout)
    protected RelativeLayout pageEditorLayout;

    private BookBusiness bookBusiness;
    private PageBusiness pageBusiness;
    private ComponentImageBusiness componentImageBusiness;
    private PageEditorBusiness pageEditorBusiness;
    private PagesRepository pagesRepository;
    private AnalyticsRepository analyticsRepository;

    private Book book;
    private List<Page> pageList;
    private long selectedPageId;
    /**
     * Edit mode of the bottom tabs. 0 is collage mode and 1 is caption mode, matching the values
     * set by collageTabOnClick and captionTabOnClick.
     */
    private int selectedTabType = 0;
    private PageEditorAdapter pageEditorAdapter;
    private NonScrollableLinearLayoutManager layoutManager;
    private PageEditorBottomTabsFragment bottomTabsFragment;
    private PageEditorPageStyleListFragment pageStyleListFragment;
    private PageEditorAddedPageListFragment addedPageListFragment;
    /**
     * Index into pageList after InitPageListTask pads it with a null at each end, so real pages
     * sit from 1 to size-2.
     */
    private int currentPagePosition;
    /**
     * Lowest position previousPageOnClick may move back to. It starts at 1, the first real page
     * after the leading null, until InitPageListTask asks pageEditorBusiness for the value.
     */
    private int startedPagePosition = 1;
    private boolean isEditingCoverPage = false;
    /**
     * Top-bar pages dropped onto the current collage, in drop order. The remove handler takes
     * entries out again, and checkToShowDialog filters it before it is returned as
     * DUPLICATED_PAGE_LIST.
     */
    private List<Page> droppedPageList = new ArrayList<>();
    private List<Page> editedPageList = new ArrayList<>();

    /**
     * Turns images picked in the albums screen into top-bar pages. Each page gets one component
     * image. The task is an inner class so it can reach the application context and
     * addedPageListFragment.
     */
    public class AddNewImagesToTopBarTask extends AsyncTask<Void, Void, Void> {

        private List<LocalImage> images;
        private List<Page> addedPage;
        private long bookId;

        public AddNewImagesToTopBarTask(List<LocalImage> images, long bookId) {
            this.images = images;
            this.bookId = bookId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The repository is fetched on the worker thread because saveAddedImage is called once
            // per image in the loop below.
            AddedImagesRepository addedImagesRepository = Injection.provideAddedImagesRepository(getApplicationContext());

            addedPage = new ArrayList<>();
            for (LocalImage localImage : images) {
                Image image = localImage.getImage();
                Page page = new Page();
                ComponentImage componentImage = new ComponentImage();
                // The component image keeps both the local file path and the S3 link, so either
                // source can feed the page later.
                componentImage.setLocalUrl(image.getAbsolutePath());
                componentImage.setServerUrl(image.getS3Link());
                List<ComponentImage> componentImages = new ArrayList<>();
                componentImages.add(componentImage);
                page.setComponentImages(componentImages);
                addedPage.add(page);

                // Each image is also stored as an AddedImage tied to the book. This lets the top
                // bar's contents be found again by book id.
                AddedImage addedImage = new AddedImage();
                addedImage.setUrl(image.getAbsolutePath());
                addedImage.setBookId(bookId);
                addedImagesRepository.saveAddedImage(addedImage);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread, after addedPageListFragment has been created by
            // InitPageListTask's onPostExecute.
            addedPageListFragment.addPageList(addedPage);
        }
    }

    /**
     * Reloads the book and prepares pageList for the adapter. After this runs, every index from 1
     * to size-2 holds a distinct page, with null at both ends.
     */
    private class InitPageListTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The book is read again by pk so the page list reflects what is stored, not the copy
            // loaded in initData.
            book = bookBusiness.getBookByPk(book.getPk());
            pageList = book.getPageListForPageEditor();
            if (pageList != null && pageList.size() > 0) {
                pageList = bookBusiness.sortPageList(pageList);
                for (Page page : pageList) {
                    if (page != null) {
                        // An id of 0 marks a page that has not been stored yet. It is linked to
                        // the book and created first. Stored pages instead get their component
                        // images loaded from the database.
                        if (page.getId() == 0) {
                            page.setBook(book);
                            pagesRepository.createPage(page);
                        }
                        else {
                            List<ComponentImage> componentImages = componentImageBusiness.getComponentImagesOfPage(page);
                            page.setComponentImages(componentImages);
                        }
                        // Every page starts in the not-editing state. checkToShowDialog later
                        // reads this flag back from storage.
                        page.setIsEditing(false);
                    }
                }

                drawBottomTabsFragment();

                // get correct index of selected page
                startedPagePosition = pageEditorBusiness.getStartedPagePosition(pageList, isEditingCoverPage);
                // Deduplication also drops nulls, so the two nulls added next are the only
                // placeholders. With three distinct pages the list becomes [null, p1, p2, p3,
                // null].
                pageList = removeDuplicatedPages(pageList);
                pageList.add(0, null);
                pageList.add(null);
                // The selected page is looked up only after padding, so the index returned already
                // fits the padded list.
                currentPagePosition = pageEditorBusiness.getSelectedPageById(pageList, selectedPageId);

                // The loop also visits the two null placeholders; restoreComponentPageFromMetadata
                // skips them.
                for (Page page : pageList) {
                    restoreComponentPageFromMetadata(page);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The cover page has no bottom tabs, so the container that drawBottomTabsFragment made
            // visible is hidden again.
            if (isEditingCoverPage) {
                bottomFrameLayout.setVisibility(View.GONE);
            }

            drawTitleOfPageEditor();
            drawAddedPageListFragment();
            drawPageList();
            // Tab 0 (collage) is the starting mode, matching the initial selectedTabType.
            bottomTabsFragment.setupPageEditorTabs(0);
            setupNavigationIcons();
        }
    }

    /**
     * Moves the editor one page left or right. The page at the old position is saved in the
     * background, then caption views, scroll position, navigation icons and title are refreshed.
     * It holds only weak references, so a finished activity can be collected while the task runs.
     */
    private static class ChangePageTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<PageEditorActivity> activityWeakReference;
        private final WeakReference<PageEditorAdapter> adapterWeakReference;
        /**
         * Snapshot of the position before the move. The caller changes the activity's own
         * currentPagePosition right after execute().
         */
        private final int currentPagePosition;
        private final int selectedTabType;
        private final boolean isNext;

        public ChangePageTask(PageEditorActivity activity, PageEditorAdapter adapter, int currentPagePosition, int selectedTabType, boolean isNext) {
            activityWeakReference = new WeakReference<>(activity);
            adapterWeakReference = new WeakReference<>(adapter);
            this.currentPagePosition = currentPagePosition;
            this.selectedTabType = selectedTabType;
            this.isNext = isNext;
        }

        @Override
        protected void onPreExecute() {
            PageEditorActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.showLoadingDialog(activity);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            PageEditorAdapter adapter =  adapterWeakReference.get();
            // Saves whatever the user changed on the page being left, at the old position.
            adapter.saveEditedPageOfFragmentAtPosition(currentPagePosition);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            PageEditorActivity activity = activityWeakReference.get();
            PageEditorAdapter adapter = adapterWeakReference.get();
            if (activity != null) {
                // Caption views are switched from the old page to its neighbour: +1 when moving
                // next and -1 when moving previous. For example, going next from position 2 erases
                // 2 and sets up 3.
                adapter.eraseCaptionTextView(currentPagePosition);
                adapter.setupCaptionTextView(isNext ? currentPagePosition + 1 : currentPagePosition - 1);
                // Scrolls to the activity's currentPagePosition, which the caller has already
                // moved by one.
                activity.setupCurrentPageEditorFragment();
                adapter.hideCaptionEditTexts();
                // captionTabOnClick is called again when the move started in caption mode, so the
                // new page's caption edit text is shown and caption mode is kept.
                if (selectedTabType == 1) {
                    activity.captionTabOnClick(new PageEditorCaptionTabClickData());
                }
                activity.setupNavigationIcons();
                activity.drawTitleOfPageEditor();
                activity.hideLoadingDialog();
            }
        }
    }

    /**
     * Handles leaving without saving. It clears the adapter's page list in the background, then
     * finishes with RESULT_CANCELED.
     */
    private static class ClearSavingCollagesTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<PageEditorActivity> activityWeakReference;
        private final WeakReference<PageEditorAdapter> adapterWeakReference;

        public ClearSavingCollagesTask(PageEditorActivity activity, PageEditorAdapter adapter) {
            activityWeakReference = new WeakReference<>(activity);
            adapterWeakReference = new WeakReference<>(adapter);
        }

        @Override
        protected void onPreExecute() {
            PageEditorActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.showLoadingDialog(activity);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            PageEditorAdapter adapter = adapterWeakReference.get();
            if (adapter != null) {
                adapter.clearPageList();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            PageEditorActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.hideLoadingDialog();

                activity.setResult(RESULT_CANCELED);
                activity.finish();
            }
        }
    }

    /**
     * Handles the save button once storage permission is granted. It saves the pages and fixes
     * page orders in the background, then hands off to checkToShowDialog to build the result.
     */
    private static class SaveCollagesTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<PageEditorActivity> activityWeakReference;
        private final WeakReference<PageEditorAdapter> adapterWeakReference;
        private final long bookId;
        private final long bookPk;
        private final WeakReference<List<Page>> editedPageListWeakReference;
        private final int currentPagePosition;

        public SaveCollagesTask(PageEditorActivity activity, PageEditorAdapter adapter, long bookId, long bookPk, List<Page> editedPageList, int currentPagePosition) {
            activityWeakReference = new WeakReference<>(activity);
            adapterWeakReference = new WeakReference<>(adapter);
            this.bookId = bookId;
            this.bookPk = bookPk;
            editedPageListWeakReference = new WeakReference<>(editedPageList);
            this.currentPagePosition = currentPagePosition;
        }

        @Override
        protected void onPreExecute() {
            PageEditorActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.showLoadingDialog(activity);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            PageEditorAdapter adapter = adapterWeakReference.get();
            List<Page> editedPageList = editedPageListWeakReference.get();
            if (adapter != null && editedPageList != null) {

                // The page list is saved before orders are changed. The order step can then work
                // on what was just written.
                adapter.savePageList(editedPageList, currentPagePosition);

                adapter.changeOrdersWhenRemovingPages(bookId, bookPk);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            PageEditorActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.hideLoadingDialog();

                // The loading dialog is hidden before checkToShowDialog may open the
                // duplicate-photos confirm dialog.
                activity.checkToShowDialog();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_editor);
        ButterKnife.bind(this);

        // initData starts InitPageListTask before drawComponentViews creates
        // pageStyleListFragment. The other fragments and the adapter are only built when that task
        // finishes.
        initData();
        drawComponentViews();
        setupListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1050 is the request code used by onAddNewImagesToTopBar when it opens AlbumsActivity.
        if (requestCode == 1050 && data != null) {
            List<LocalImage> imageList = (List<LocalImage>) data.getSerializableExtra
                    ("selected_image_urls");
            // The extras are removed once they have been read.
            data.removeExtra("selected_image_urls");
            data.removeExtra("selected_position");
            data.removeExtra("is_new_book");

            // An empty or missing selection adds nothing to the top bar.
            if (imageList != null && imageList.size() > 0) {
                new AddNewImagesToTopBarTask(imageList, book.getId()).execute();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Bus events only reach the @Subscribe handlers between onResume and onPause. Events
        // posted while paused are not handled here.
        SimplePrintsBus.getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        SimplePrintsBus.getBus().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 102 is the request code used in checkPermission. If the permission is denied,
            // nothing happens and the editor stays open.
            case 102: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new SaveCollagesTask(this, pageEditorAdapter, book.getId(), book.getPk(), editedPageList, currentPagePosition).execute();
                }
            }
        }
    }

    @Override
    protected void onLeftButtonClick() {
        // The left button discards the session. See ClearSavingCollagesTask.
        new ClearSavingCollagesTask(this, pageEditorAdapter).execute();
    }

    @Override
    protected void onRightButtonClick() {
        // The right button saves. If checkPermission throws, the error is logged and
        // RESULT_CANCELED is set, and the activity stays open.
        try {
            checkPermission();
        }
        catch (Exception e) {
            setResult(RESULT_CANCELED);
            Log.e(TAG, "onRightButtonClick", e);
        }
    }

    private void setupListeners() {
        // go to the page on the left of the selected page
        previousImageView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                previousPageOnClick();
            }
        });

        // go to the page on the right of the selected page
        nextImageView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                nextPageOnClick();
            }
        });
    }

    private void previousPageOnClick() {
        // Going back is allowed only above startedPagePosition. The position changes right after
        // the task is queued, so a second tap measures from the new page.
        if (currentPagePosition > startedPagePosition) {
            new ChangePageTask(this, pageEditorAdapter, currentPagePosition, selectedTabType, false).execute();
            currentPagePosition--;
        }
    }

    private void nextPageOnClick() {
        Log.e(TAG, "nextPageOnClick");
        // size-2 is the last real page, because the final entry is the null placeholder. With
        // [null, p1, p2, p3, null] the size is 5, so next works from positions 1 and 2 only.
        if (pageList != null && currentPagePosition < pageList.size() - 2) {
            new ChangePageTask(this, pageEditorAdapter, currentPagePosition, selectedTabType, true).execute();
            currentPagePosition++;
        }
    }

    @Subscribe
    public void collageTabOnClick(PageEditorCollageTabClickData pageEditorCollageTabClickData) {
        // Acts only when switching from caption mode. The current page is saved first so caption
        // edits are not lost, and the top bar is shown again because only collage mode uses it.
        if (selectedTabType != 0) {
            pageEditorAdapter.saveEditedPageOfFragmentAtPosition(currentPagePosition);
            selectedTabType = 0;
            bottomTabsFragment.setupPageEditorTabs(selectedTabType);
            pageStyleListFragment.setupStitchList(selectedTabType);
            pageEditorAdapter.hideCaptionEditTexts();
            addedPageListFragment.setVisibility(View.VISIBLE);
            analyticsRepository.addEventToBatch(R.string.event_multiphoto_editor_mode_changed, "{'prev':'caption', 'new':'collage'}");
        }
    }

    @Subscribe
    public void captionTabOnClick(PageEditorCaptionTabClickData pageEditorCaptionTabClickData) {
        // Unlike the collage handler, this runs even when caption mode is already on.
        // ChangePageTask depends on that to show the edit text on the newly shown page.
        pageEditorAdapter.saveEditedPageOfFragmentAtPosition(currentPagePosition);
        selectedTabType = 1;
        bottomTabsFragment.setupPageEditorTabs(selectedTabType);
        pageStyleListFragment.setupStitchList(selectedTabType);
        pageEditorAdapter.hideCaptionEditTexts();
        pageEditorAdapter.showCaptionEditText(currentPagePosition);
        // The top bar of added images is hidden in caption mode.
        addedPageListFragment.setVisibility(View.GONE);
        analyticsRepository.addEventToBatch(R.string.event_multiphoto_editor_mode_changed, "{'prev':'collage', 'new':'caption'}");
    }

    @Subscribe
    public void onChangePageType(ChangePageTypeData changePageTypeData) {

        // The event can arrive before InitPageListTask has built the adapter. The editor is then
        // closed instead of changing a page that does not exist yet.
        if (pageEditorAdapter == null) {
            super.finish();
            return;
        }

        // update page type
        pageEditorAdapter.changePageType(currentPagePosition, changePageTypeData.getType());

        // update view by new type
        RecyclerView.ViewHolder viewHolder = listPageRecyclerView.findViewHolderForAdapterPosition(currentPagePosition);
        // The visible holder is rebound by hand at the same position, so the new layout shows
        // without notifying the adapter.
        pageEditorAdapter.onBindViewHolder(viewHolder, currentPagePosition);
        pageStyleListFragment.setupPageStyleList(changePageTypeData.getType());
    }

    @Subscribe
    public void onDropTopBarPageToCollage(DropTopBarPageToCollage dropTopBarPageToCollage) {
        Page addedPage = dropTopBarPageToCollage.getAddedPage();
        // The page is remembered as dropped so it can be offered for deletion when saving. The
        // fragment is told with true that it was added to the collage.
        droppedPageList.add(addedPage);
        addedPageListFragment.notifyDataSetChanged(addedPage, true);
    }

    @Subscribe
    public void onDropTopBarUrlToCollage(DropTopBarUrlToCollage dropTopBarUrlToCollage) {
        String url = dropTopBarUrlToCollage.getUrl();
        // The URL and the book id go to the top bar fragment, which removes the matching entry
        // from its list.
        addedPageListFragment.removeDroppedUrl(url, book.getId());
    }

    @Subscribe
    public void onRemoveComponentImageOfCollage(RemoveComponentImageOfCollage removeComponentImageOfCollage) {
        // Finds the first dropped page whose image URL matches the removed component image. A page
        // with no local URL is compared by its base URL instead, and entries with no URL at all
        // never match.
        String componentImageUrl = removeComponentImageOfCollage.getComponentImageUrl();
        int position = -1;
        if (droppedPageList != null && droppedPageList.size() > 0) {
            for(int i = 0; i < droppedPageList.size(); i++) {
                Page page = droppedPageList.get(i);
                if (page != null) {
                    String url = page.getLocalUrl();
                    if (TextUtils.isEmpty(url)) {
                        url = page.getBaseURL();
                    }

                    if (!TextUtils.isEmpty(url) && url.equals(componentImageUrl)) {
                        position = i;
                        break;
                    }
                }
            }
        }

        // A position of -1 means no dropped page matched, so the list and the top bar stay as they
        // are.
        if (position >= 0) {
            Page page = droppedPageList.remove(position);
            // false tells the fragment the page is no longer on the collage, the reverse of the
            // drop handler.
            addedPageListFragment.notifyDataSetChanged(page, false);
        }
    }

    @Subscribe
    public void onAddNewImagesToTopBar(AddNewImagesToTopBarData addNewImagesToTopBarData) {
        // The fragment's count of images the top bar can still take. A value of 0 or less means
        // the top bar is full.
        int maxSelectedImages = addedPageListFragment.getMaxSelectedImages();

        if (maxSelectedImages > 0) {
            // The limit is saved under MAX_IMAGES_OF_TOP_BAR before AlbumsActivity opens, so it
            // can be read back under that key.
            SharedPreferencesUtil.putInt(getApplicationContext(), "MAX_IMAGES_OF_TOP_BAR", maxSelectedImages);

            Intent intent = new Intent(PageEditorActivity.this, AlbumsActivity.class);
            intent.putExtra("book_pk", book.getPk());
            startActivityForResult(intent, 1050);
        }
        else {
            showErrorDialog(R.string.simpleprints, R.string.error_over_limit_of_images_on_top_bar);
        }
    }

    /**
     * Services and repositories are set up first, because InitPageListTask, started at the end,
     * uses bookBusiness, pagesRepository and componentImageBusiness.
     */
    private void initData() {
        componentImageBusiness = (ComponentImageBusiness) ServiceRegistry.getService(ComponentImageBusiness.TAG);
        bookBusiness = (BookBusiness) ServiceRegistry.getService(BookBusiness.TAG);
        pageBusiness = (PageBusiness) ServiceRegistry.getService(PageBusiness.TAG);
        pageEditorBusiness = (PageEditorBusiness) ServiceRegistry.getService(PageEditorBusiness.TAG);
        pagesRepository = Injection.providePagesRepository(getApplicationContext());
        analyticsRepository = Injection.provideAnalyticsRepository(getApplicationContext());
        // The top bar fragment reaches this repository before it is attached, with no context.
        Injection.provideAddedImagesRepository(getApplicationContext());

        // A missing extra reads as -1, so only a positive pk loads the book. Otherwise finish() is
        // called but this method carries on, and book stays null.
        long bookPk = getIntent().getLongExtra("book_pk", -1);
        if (bookPk > 0) {
            book = bookBusiness.getBookByPk(bookPk);
        } else {
            finish();
        }

        // A missing extra gives id 0. If no page is found for the id, the activity finishes and
        // returns before any task starts.
        selectedPageId = getIntent().getLongExtra("SELECTED_PAGE_ID", 0);

        Page page = pageBusiness.getPageById(selectedPageId);
        if (page == null) {
            finish();
            return;
        }

        // if cover page is selected, we set editing page at cover page
        if (page.isCoverPage()) {
            isEditingCoverPage = true;
        } else {
            isEditingCoverPage = false;
        }

        // Runs only when a book was loaded. The task then fills pageList and builds the fragments
        // and the adapter.
        if (book != null) {
            // get page list of book
            new InitPageListTask().execute();
        }
    }

    private void drawComponentViews() {
        drawPageStyleListFragment();
    }

    private void drawPageStyleListFragment() {
        pageStyleListFragment = PageEditorPageStyleListFragment.getInstance();
        // commitAllowingStateLoss lets the fragment be placed even after the activity state has
        // been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.
                page_editor_page_type_list_container, pageStyleListFragment).commitAllowingStateLoss();
    }

    private void drawTitleOfPageEditor() {
        // The cover page always shows the fixed cover title. Other pages show their order minus
        // one, so a page with order 3 is titled with 2.
        String title = getString(R.string.cover_page);
        if (!isEditingCoverPage) {
            Page page = pageList.get(currentPagePosition);
            if (page != null) {
                // show selected page's order
                title = String.format(getString(R.string.page_editor_title), String.valueOf(page.getOrder() - 1));
            }
        }

        setTitleOfActionBar(title);
    }

    /**
     * Called from InitPageListTask's background work, before onPostExecute calls
     * setupPageEditorTabs on bottomTabsFragment.
     */
    private void drawBottomTabsFragment() {
        // draw bottom tab layout
        bottomFrameLayout.setVisibility(View.VISIBLE);
        bottomTabsFragment = PageEditorBottomTabsFragment.getInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.page_editor_bottom_tab_container,
                bottomTabsFragment).commitAllowingStateLoss();
    }

    private void drawAddedPageListFragment() {
        // The fragment is built from the padded and deduplicated pageList and the book id.
        addedPageListFragment = PageEditorAddedPageListFragment.getInstance(pageList, book.getId());
        getSupportFragmentManager().beginTransaction().replace(R.id.page_editor_added_page_list_container, addedPageListFragment).commitAllowingStateLoss();
    }

    private void drawPageList() {
        // set height of layout of page editor
        int screenWidth = ApplicationUtil.getWidthOfScreen();
        ViewGroup.LayoutParams layoutParams = pageEditorLayout.getLayoutParams();
        layoutParams.height = screenWidth;
        pageEditorLayout.setLayoutParams(layoutParams);

        // instantiate new linear layout manager
        layoutManager = new NonScrollableLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);

        listPageRecyclerView.setLayoutManager(layoutManager);
        // The adapter gets the same pageList instance, nulls included, so positions in the adapter
        // and in currentPagePosition match.
        pageEditorAdapter = new PageEditorAdapter(this, getSupportFragmentManager(), pageList, isEditingCoverPage);
        listPageRecyclerView.setAdapter(pageEditorAdapter);
        setupCurrentPageEditorFragment();
    }

    private void setupCurrentPageEditorFragment() {
        // The current page is scrolled to with an inset of 7.5% of the screen width. For example,
        // 1080 pixels gives an offset of 81.
        int offset = (int) (ApplicationUtil.getWidthOfScreen() * 0.075);
        layoutManager.scrollToPositionWithOffset(currentPagePosition, offset);
        Page page = pageList.get(currentPagePosition);
        // The style strip and the adapter follow the page at currentPagePosition, which must be a
        // real page, not a null placeholder.
        setupStitchLayouts(PageEditorBusiness.getValueOfType(page.getType()));
        pageEditorAdapter.setCurrentPage(page);
    }

    /**
     * Rebuilds a page's component images from its stored metadata JSON when the stored images look
     * incomplete. It sets and persists the page type first, then attaches and saves the new images
     * under the page id.
     */
    private void restoreComponentPageFromMetadata(Page page) {
        if (page != null) {
            List<ComponentImage> componentImageList = componentImageBusiness.getComponentImagesOfPage(page);
            String metadata = page.getMetadata();
            if (isLosingDataOfComponentImages(page, componentImageList, metadata)) {
                List<ComponentImage> newComponentImageList = getComponentImagesFromMetadata(metadata);
                // A null result (bad JSON) or an empty one (no photos) leaves the page as it is.
                if (newComponentImageList != null && newComponentImageList.size() > 0) {
                    page.setType(getPageTypeFromMetadata(metadata));
                    pagesRepository.updatePageWithType(page, page.getType());
                    page.setComponentImages(newComponentImageList);
                    componentImageBusiness.saveComponentImagesOfPage(newComponentImageList, page.getId());
                }
            }
        }
    }

    /**
     * Returns true only when the metadata is not empty and the stored images are missing, empty,
     * or one image with no local URL. The metadata must then show a collage whose collage_type is
     * not 1 while the page is FIT_TO_PAGE, or a template specification with more than one entry.
     * For example, a page with no images whose template lists 3 slots returns true. Any JSON error
     * returns false.
     */
    private boolean isLosingDataOfComponentImages(Page page, List<ComponentImage> componentImageList, String metadata) {
        try {
            if (TextUtils.isEmpty(metadata)) {
                return false;
            }
            if (componentImageList != null && componentImageList.size() > 1) {
                return false;
            }
            // One image that has a local URL is treated as complete, so its data is kept as
            // stored.
            if (componentImageList != null && componentImageList.size() == 1 && !TextUtils.isEmpty(componentImageList.get(0).getLocalUrl())) {
                return  false;
            }

            JSONObject jsonObject = new JSONObject(metadata);
            if (jsonObject.has("collage")) {
                JSONObject collageObject = jsonObject.getJSONObject("collage");
                int collageType = collageObject.getInt("collage_type");
                if (page.getType() == Page.Type.FIT_TO_PAGE && collageType != 1) {
                    return true;
                }
            }

            if (jsonObject.has("template")) {
                JSONObject templateObject = jsonObject.getJSONObject("template");
                if (templateObject.has("specification") && templateObject.getJSONArray("specification").length() > 1) {
                    return true;
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, "isLosingDataOfComponentImages", e);
        }
        return false;
    }

    /**
     * Builds one ComponentImage per entry in the photos array. crop, target, url and rotate are
     * required: if any entry lacks one, the exception drops the whole list and null is returned.
     * Without a photos key, an empty list is returned.
     */
    private List<ComponentImage> getComponentImagesFromMetadata(String metadata) {
        try {
            List<ComponentImage> componentImageList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(metadata);
            if (jsonObject.has("photos")) {
                JSONArray photosJsonArray = jsonObject.getJSONArray("photos");
                for (int i = 0; i < photosJsonArray.length(); i++) {
                    JSONObject imageObj = photosJsonArray.getJSONObject(i);
                    ComponentImage componentImage = new ComponentImage();
                    componentImage.setCropRect(imageObj.getString("crop"));
                    componentImage.setPosition(imageObj.getInt("target"));
                    componentImage.setLocalUrl(imageObj.getString("url"));
                    // Metadata carries a single url, which is used as both the local and the
                    // server URL.
                    componentImage.setServerUrl(imageObj.getString("url"));
                    if (imageObj.has("source")) {
                        componentImage.setSource(imageObj.getString("source"));
                    }
                    if (imageObj.has("originalSize")) {
                        componentImage.setOriginalSize(imageObj.getString("originalSize"));
                    }
                    componentImage.setOrientation(imageObj.getInt("rotate"));
                    if (imageObj.has("pivotX")) {
                        componentImage.setPivotX((float) imageObj.getDouble("pivotX"));
                    }
                    if (imageObj.has("pivotY")) {
                        componentImage.setPivotY((float) imageObj.getDouble("pivotY"));
                    }
                    if (imageObj.has("zoom_factor")) {
                        componentImage.setZoomFactor((float) imageObj.getDouble("zoom_factor"));
                    }

                    componentImageList.add(componentImage);
                }
            }
            return componentImageList;
        }
        catch (Exception e) {
            Log.e(TAG, "getComponentImagesFromMetadata", e);
        }
        return null;
    }

    /**
     * Reads collage.collage_type as a Page.Type ordinal. A missing key or a parse error falls back
     * to FIT_TO_PAGE.
     */
    private Page.Type getPageTypeFromMetadata(String metadata) {
        try {
            JSONObject jsonObject = new JSONObject(metadata);
            if (jsonObject.has("collage")) {
                JSONObject collageObject = jsonObject.getJSONObject("collage");
                if (collageObject.has("collage_type")) {
                    return Page.Type.getTypeFromOrdinal(collageObject.getInt("collage_type"));
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, "getPageTypeFromMetadata", e);
        }
        return Page.Type.FIT_TO_PAGE;
    }

    /**
     * Starts SaveCollagesTask straight away when storage writing is already granted. Otherwise it
     * requests the permission, after the rationale dialog when the system asks for one, and the
     * save then continues in onRequestPermissionsResult.
     */
    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The rationale check and the request both use WRITE_EXTERNAL_STORAGE. Both branches
            // request with code 102, handled in
            // onRequestPermissionsResult.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.app_name), getString(R.string.permission_read_external_storage), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityCompat
                                .requestPermissions(
                                        PageEditorActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        102);
                    }
                });
            } else {
                ActivityCompat
                        .requestPermissions(
                                PageEditorActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                102);
            }
        } else {
            new SaveCollagesTask(PageEditorActivity.this, pageEditorAdapter, book.getId(), book.getPk(), editedPageList, currentPagePosition).execute();
        }
    }

    private void setupNavigationIcons() {
        // Both arrows stay hidden on the cover page. Otherwise they follow the same bounds as
        // previousPageOnClick and nextPageOnClick.
        if (currentPagePosition > startedPagePosition && !isEditingCoverPage) {
            previousImageView.setVisibility(View.VISIBLE);
        }
        else {
            previousImageView.setVisibility(View.GONE);
        }

        if (currentPagePosition < pageList.size() - 2 && !isEditingCoverPage) {
            nextImageView.setVisibility(View.VISIBLE);
        }
        else {
            nextImageView.setVisibility(View.GONE);
        }
    }

    /**
     * The fragment may be null here, so the call is skipped in that case.
     */
    private void setupStitchLayouts(int typeOfPage) {
        if (pageStyleListFragment != null) {
            pageStyleListFragment.setupStitchLayouts(typeOfPage);
        }
    }

    /**
     * Keeps only the dropped pages that still exist by id and are not being edited. The rest are
     * removed through the iterator, which allows removal during the loop. If any page remains, the
     * user is asked whether to delete the duplicated photos; otherwise the result is returned
     * without them.
     */
    private void checkToShowDialog() {
        boolean showDialog = false;
        if (droppedPageList != null && droppedPageList.size() > 0) {
            Iterator<Page> droppedPageIterator = droppedPageList.iterator();
            while (droppedPageIterator.hasNext()) {
                Page droppedPage = droppedPageIterator.next();
                Page page = pageBusiness.getPageById(droppedPage.getId());
                if (page != null && !page.isEditing()) {
                    showDialog = true;
                }
                else {
                    droppedPageIterator.remove();
                }
            }
        }
        if (showDialog) {
            showConfirmDialogToRemoveDuplicatedPhotos();
        }
        else {
            returnResult(false);
        }
    }

    private void showConfirmDialogToRemoveDuplicatedPhotos() {
        // The final false is passed on to showConfirmDialog. Both buttons end in returnResult,
        // with true only for the confirm button.
        showConfirmDialog(getString(R.string.page_editor_delete_duplicated_photos_title),
                getString(R.string.page_editor_delete_duplicated_photos_message),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        returnResult(true);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        returnResult(false);
                    }
                },
                false);
    }

    /**
     * Always finishes with RESULT_OK. DUPLICATED_PAGE_LIST is added only when the user confirmed
     * and pages remain, and EDITED_PAGE_LIST only when it is non-empty. The ArrayList casts hold
     * because both fields are created as ArrayLists and never reassigned.
     */
    private void returnResult(boolean isOkButton) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (isOkButton) {
            if (droppedPageList != null && droppedPageList.size() > 0) {
                bundle.putSerializable("DUPLICATED_PAGE_LIST", (ArrayList<Page>) droppedPageList);
            }
        }

        if (editedPageList != null && editedPageList.size() > 0) {
            bundle.putSerializable("EDITED_PAGE_LIST", (ArrayList<Page>) editedPageList);
        }

        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Keeps the first page for each pk, in original order, and drops every null. For example, [a,
     * null, b, a'] where a' has a's pk becomes [a, b]. Each page is compared with all kept pages,
     * so the cost grows with the square of the list size.
     */
    private List<Page> removeDuplicatedPages(List<Page> pageList) {
        List<Page> tmpPageList = new ArrayList<>();
        for (Page page : pageList) {
            boolean willAdd = true;
            for (Page tmpPage : tmpPageList) {
                if (page != null && tmpPage != null && page.getPk().equals(tmpPage.getPk())) {
                    willAdd = false;
                    break;
                }
            }

            if (willAdd && page != null) {
                tmpPageList.add(page);
            }
        }
        return tmpPageList;
    }
}
