/*
 * Shows a list of pages in a RecyclerView where each normal row hosts a page editor fragment. Each
 * fragment is added to the FragmentManager under a tag built from its row position. The public
 * methods find a fragment again by that same tag to toggle captions, read edits or render images.
 * Saving runs in two stages: savePageList first copies the edits from the fragment at the given
 * position into its Page, then walks every page, deleting, marking or writing it through the
 * business services and repositories, and collecting the pages to keep in the caller's list.
 * currentPage is shared by changePageType, setCurrentPage and the fragments' listener check.
 */
package me.taldenex.simpleprints.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.business.ComponentImageBusiness;
import me.taldenex.simpleprints.business.ImageBusiness;
import me.taldenex.simpleprints.business.PageBusiness;
import me.taldenex.simpleprints.business.PageEditorBusiness;
import me.taldenex.simpleprints.business.PageStyleBusiness;
import me.taldenex.simpleprints.data.repository.BooksRepository;
import me.taldenex.simpleprints.data.repository.PagesRepository;
import me.taldenex.simpleprints.database.table.ComponentImage;
import me.taldenex.simpleprints.database.table.Image;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorBaseFragment;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorStitchFragmentFitToPage;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorStitchFragmentFullPage;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.listener.CheckCurrentFragmentAtPageEditorListener;
import me.taldenex.simpleprints.listener.OnDeletePageListener;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.ApplicationUtil;
import me.taldenex.simpleprints.util.ViewIdGenerator;

/**
 * Each fragment built by getFragment gets this adapter as its listener, so fragments can ask
 * whether they show the current page.
 */
public class PageEditorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        CheckCurrentFragmentAtPageEditorListener {

    private static final String TAG = "PageEditorAdapter";

    /**
     * onCreateViewHolder inflates the page row only for NORMAL_PAGE_TYPE and uses the header row
     * for every other value, and onBindViewHolder binds data only for NORMAL_PAGE_TYPE.
     */
    private static final int HEADER_TYPE = 0;
    private static final int NORMAL_PAGE_TYPE = 1;
    private static final int FOOTER_TYPE = 0;

    private BooksRepository booksRepository;
    private PagesRepository pagesRepository;

    private ComponentImageBusiness componentImageBusiness;
    private PageBusiness pageBusiness;
    private PageStyleBusiness pageStyleBusiness;
    private ImageBusiness imageBusiness;

    private Context context;
    /**
     * Adapter positions index this list directly, and fragment tags are built from the same
     * positions, so reordering the list changes which fragment a position finds.
     */
    private List<Page> pageList;

    private FragmentManager fragmentManager;
    /**
     * When true, getItemCount reports two rows regardless of the list size.
     */
    private boolean isEditingCoverPage;

    /**
     * context must be set before initServices, because the repositories are built from it.
     */
    public PageEditorAdapter(Context context, FragmentManager fragmentManager,
                             List<Page> pageList, boolean isEditingCoverPage) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.pageList = pageList;
        this.isEditingCoverPage = isEditingCoverPage;
        initServices();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == NORMAL_PAGE_TYPE) {

            View v1 = inflater.inflate(R.layout.row_page_editor, parent, false);
            viewHolder = new PageEditorViewHolder(v1);

        } else {
            View v = inflater.inflate(R.layout.row_page_editor_header, parent, false);
            viewHolder = new PageEditorHeaderViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == NORMAL_PAGE_TYPE) {
            Page page = pageList.get(position);
            ((PageEditorViewHolder) holder).drawViewHolder(page, position);
        }
    }

    @Override
    public int getItemCount() {
        int result = 0;
        if (pageList != null) {
            if (isEditingCoverPage) {
                result = 2;
            } else {
                result = pageList.size();
            }
        }
        return result;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER_TYPE;
        }
        if (position == pageList.size() - 1) {
            return FOOTER_TYPE;
        }
        return NORMAL_PAGE_TYPE;
    }

    @Override
    public boolean isCurrentFragmentAtPageEditor(Page page) {
        return currentPage != null && page != null && currentPage.getPk().equals(page.getPk());

    }

    /**
     * Fetches each business service from ServiceRegistry by its TAG key and casts it to the
     * expected type. The two repositories come from Injection.
     */
    private void initServices() {
        componentImageBusiness = (ComponentImageBusiness)
                ServiceRegistry.getService(ComponentImageBusiness.TAG);
        pageBusiness = (PageBusiness) ServiceRegistry.getService(PageBusiness.TAG);
        pageStyleBusiness = (PageStyleBusiness) ServiceRegistry.getService(PageStyleBusiness.TAG);
        imageBusiness = (ImageBusiness) ServiceRegistry.getService(ImageBusiness.TAG);

        booksRepository = Injection.provideBooksRepository(context);
        pagesRepository = Injection.providePagesRepository(context);

    }

    /**
     * Written by changePageType and setCurrentPage, and read by isCurrentFragmentAtPageEditor.
     */
    private Page currentPage;

    /**
     * Marks the page as current even if no fragment exists at the position. The fragment's
     * component images are copied before the type changes, so the images chosen under the old
     * layout carry over. Without a fragment the type stays unchanged. Nothing is redrawn here.
     */
    public void changePageType(int currentPosition, Page.Type newPageType) {
        currentPage = pageList.get(currentPosition);
        PageEditorBaseFragment pageEditorBaseFragment = getFragmentAtPosition(currentPosition);
        if (pageEditorBaseFragment != null) {
            currentPage.setComponentImages(pageEditorBaseFragment.getComponentImages());
            currentPage.setType(newPageType);
        }
    }

    /**
     * Creates a fresh fragment for the page type and configures it as an enabled full-size editor
     * at 80% of screen width, then hands it the page and its component images. A null page, or any
     * exception while building, gives null, and the exception is logged.
     */
    private PageEditorBaseFragment getFragment(Page page) {
        PageEditorBaseFragment fragment = null;
        try {
            if (page != null) {
                fragment = PageEditorBusiness.getPageEditorFragmentByType(page.getType());
                List<ComponentImage> componentImages = page.getComponentImages();
                fragment.setIsSmallPreview(false);
                fragment.setEnable(true);
                fragment.setFragmentWidth(getFragmentWidth());
                fragment.setPage(page);
                fragment.addComponentImages(componentImages);
                fragment.setListener(this);
            }
        } catch (Exception e) {
            Log.e(TAG, "setFragment", e);
            fragment = null;
        }
        return fragment;
    }

    public void showCaptionEditText(int currentPosition) {
        PageEditorBaseFragment pageEditorBaseFragment = getFragmentAtPosition(currentPosition);
        if (pageEditorBaseFragment != null) {
            pageEditorBaseFragment.showCaptionEditText();
        }
    }

    /**
     * Walks every list index, not only the visible rows. Positions without a fragment, or with one
     * that is not yet added, are skipped.
     */
    public void hideCaptionEditTexts() {
        for (int i = 0; i < pageList.size(); i++) {
            PageEditorBaseFragment fragment = getFragmentAtPosition(i);
            if (fragment != null && fragment.isAdded()) {
                fragment.hideCaptionEditText();
            }
        }
    }

    /**
     * The cast assumes anything stored under this tag is a PageEditorBaseFragment.
     * setupPageEditorStitchFragment only ever adds such fragments under these tags.
     */
    private PageEditorBaseFragment getFragmentAtPosition(int currentPosition) {
        String tag = getFragmentTag(currentPosition);
        return (PageEditorBaseFragment) fragmentManager
                .findFragmentByTag(tag);
    }

    /**
     * Position 3 gives "PageEditorAdapter - 3". A rebind of the same position reuses the tag, so
     * the old fragment must be removed first.
     */
    private String getFragmentTag(int currentPosition) {
        return TAG + " - " + currentPosition;
    }

    /**
     * For a 1080 px wide screen this gives 864, which is the row width and the width passed to
     * each fragment.
     */
    private int getFragmentWidth() {
        return (int) (ApplicationUtil.getWidthOfScreen() * 0.8);
    }

    /**
     * Does nothing when the list entry at the position is null or no fragment is attached there.
     */
    public void eraseCaptionTextView(int position) {

        Page page = pageList.get(position);

        if (page != null) {
            PageEditorBaseFragment fragment = getFragmentAtPosition(position);

            if (fragment != null) {
                fragment.eraseCaptionTextView();
            }
        }

    }

    public void setupCaptionTextView(int position) {

        PageEditorBaseFragment fragment = getFragmentAtPosition(position);
        if (fragment != null) {
            fragment.setupCaptionTextViewAndEditText();
        }

    }

    /**
     * The page at the given position is flushed from its fragment before the loop, so its edits
     * count as saved. For each non-null page, the first branch deletes a page that exists in the
     * database, has state EMPTY_PAGE and is empty. The second branch marks any other empty page
     * for image and page deletion. The last branch writes edits for non-empty pages.
     */
    public void savePageList(List<Page> cachedPages, int position) {
        saveEditedPageOfFragmentAtPosition(position);
        int itemCount = pageList.size();
        for (int i = 0; i < itemCount; i++) {
            Page page = pageList.get(i);
            if (page != null) {
                Page pageFromDatabase = pageBusiness.getPageById(page.getId());
                if (pageFromDatabase != null && page.getState() == Page.State.EMPTY_PAGE && page.isEmptyPage()) {
                    pagesRepository.deletePage(page);
                } else {
                    if (page.isEmptyPage()) {
                        pagesRepository.updatePageWithState(page, Page.State.NEED_TO_DELETE_IMAGE_AND_EMPTY_PAGE);
                    } else {
                        // A type that differs from the stored one counts as an edit even if the
                        // fragment reported none.
                        if (pageFromDatabase != null && pageFromDatabase.getType() != page.getType()) {
                            page.setIsEditing(true);
                        }
                        // The temporary caption and thumbnail held in the database become the
                        // page's real caption and thumbnail, both on the object and through
                        // pageBusiness.
                        if (pageFromDatabase != null && pageFromDatabase.isEditing()) {
                            page.setCaption(pageFromDatabase.getLocalTempCaption());
                            page.setLocalPreviewThumbnailUrl(pageFromDatabase.getLocalTempPreviewThumbnailUrl());
                            page.setIsEditing(true);
                            pageBusiness.updateCaption(page.getId(),
                                    pageFromDatabase.getLocalTempCaption());
                            pageBusiness.updateLocalPreviewThumbnailUrl(page.getId(),
                                    pageFromDatabase.getLocalTempPreviewThumbnailUrl());
                        }

                        if (page.isEditing()) {
                            // Either the new page built by the database save or, when none was
                            // created, the edited page itself goes into cachedPages.
                            Page newPage = saveEditedPageOfFragmentAtPositionToDatabase(i);
                            if (newPage != null) {
                                cachedPages.add(newPage);
                            } else {
                                if (page != null) {
                                    if (page.isEditing()) {
                                        cachedPages.add(page);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * For each empty page of the book, every layout page with a higher order moves down by one.
     * For example, with one empty page at order 2 among orders 1 to 4, orders 3 and 4 become 2 and
     * 3. The comparisons use the empty pages' own order values, which this loop does not change.
     * Every layout page's order is then written back, including unchanged ones.
     */
    public void changeOrdersWhenRemovingPages(long bookId, long bookPk) {
        List<Page> emptyPages = booksRepository.getEmptyPagesOfBook(bookId);
        List<Page> pages = booksRepository.getBookWithPages(bookPk).getListOfPagesOnBookLayout();
        if (emptyPages != null && emptyPages.size() > 0) {
            if (pages != null && pages.size() > 0) {
                for (Page page : emptyPages) {
                    Log.e(TAG, "NEED_TO_DELETE_IMAGE_AND_EMPTY_PAGE: " + page);
                    for (int i = 0; i < pages.size(); i++) {
                        Page page1 = pages.get(i);
                        if (page1 != null && page1.getOrder() > page.getOrder()) {
                            int newOrder = page1.getOrder() - 1;
                            page1.setOrder(newOrder);
                        }
                    }
                }
            }
        }

        for (Page page : pages) {
            if (page != null) {
                pagesRepository.updateOrderOfPage(page.getId(), page.getOrder());
            }
        }

    }

    /**
     * Runs only when the fragment reports edits. It then copies the type and images and marks the
     * page as editing. A preview image is rendered only when the stored temporary caption is
     * non-empty and differs from the saved caption. Otherwise an empty string is stored, which
     * clears any earlier temporary preview.
     */
    public void saveEditedPageOfFragmentAtPosition(int position) {

        Page page = pageList.get(position);

        PageEditorBaseFragment fragment = getFragmentAtPosition(position);

        if (fragment != null && fragment.isEdited()) {
            page.setType(fragment.getType());
            page.setComponentImages(fragment.getComponentImages());
            page.setIsEditing(true);
            Page pageFromDatabase = pageBusiness.getPageById(page.getId());

            String previewUrl = "";
            if (pageFromDatabase != null && !TextUtils.isEmpty(pageFromDatabase.getLocalTempCaption())) {
                if (!pageFromDatabase.getLocalTempCaption().equals(pageFromDatabase.getCaption())) {
                    previewUrl = fragment.createPreviewImageOfPage();
                }
            }
            page.setLocalTempPreviewThumbnailUrl(previewUrl);
            pageBusiness.updateLocalTempPreviewThumbnailUrl(page.getId(), previewUrl);
        }

        // This check is separate from the edited check, so base URL and base image are cleared for
        // an "other collage" fragment even when nothing was edited.
        if (fragment != null && fragment.isOtherCollage()) {
            page.setBaseURL(null);
            page.setBaseImage(null);
        }

    }

    /**
     * Saves the page style, then decides whether the images changed. It compares component images
     * when the page has them, and base URLs otherwise, which needs a stored page with a non-null
     * base URL. Changed images are rendered again. Unchanged fit-to-page and full-page layouts
     * only take the fragment's crop rectangle. The method returns the replacement page, or null
     * when none was created.
     */
    private Page saveEditedPageOfFragmentAtPositionToDatabase(int position) {

        Page page = pageList.get(position);
        Page localPage = pageBusiness.getPageById(page.getId());

        Page.Type pageType = page.getType();
        pageBusiness.updatePageStyle(page.getId(), pageType);

        List<ComponentImage> pageStyleComponentImages = page.getComponentImages();

        if (pageStyleComponentImages != null) {
            if (componentImageBusiness.isChangedComponentImages(localPage,
                    page, pageStyleComponentImages)) {
                page.setChangedComponentImages(true);

            } else {
                page.setChangedComponentImages(false);
            }

            componentImageBusiness.saveComponentImagesOfPage(pageStyleComponentImages,
                    page.getId());

        } else {
            if (localPage.getBaseURL().equals(page.getBaseURL())) {
                page.setChangedComponentImages(false);
            } else {
                page.setChangedComponentImages(true);
            }
        }

        page.setCustomPageStyle(pageStyleBusiness.getPageStyleByPageId(page.getId()));

        if (page.isChangedComponentImages()) {
            if (page.getType() != Page.Type.FIT_TO_PAGE) {

                createCollageImage(page, position);

            } else {
                // The cast assumes a FIT_TO_PAGE page at this position is hosted by the
                // fit-to-page stitch fragment. Without a fragment, no base image is set here.
                PageEditorStitchFragmentFitToPage stitchingFragment =
                        (PageEditorStitchFragmentFitToPage) getFragmentAtPosition(position);

                Image baseImage = stitchingFragment != null ? stitchingFragment.getBaseImage() : null;

                if (baseImage != null) {
                    page.setLocalUrl(baseImage.getAbsolutePath());
                    imageBusiness.createImage(baseImage);
                    page.setBaseImage(baseImage);
                }
            }
        } else {
            if (page.getType() == Page.Type.FIT_TO_PAGE) {
                PageEditorStitchFragmentFitToPage stitchingFragment =
                        (PageEditorStitchFragmentFitToPage) getFragmentAtPosition(position);
                if (stitchingFragment != null) {
                    page.setCropRect(stitchingFragment.getCropRect());
                }
            } else if (page.getType() == Page.Type.FULL_PAGE) {
                PageEditorStitchFragmentFullPage stitchingFragment =
                        (PageEditorStitchFragmentFullPage) getFragmentAtPosition(position);
                if (stitchingFragment != null) {
                    page.setCropRect(stitchingFragment.getCropRect());
                }
            }
        }

        Page newPage = null;

        // A base image set before this call also leads to a new page, not only one rendered just
        // now. The new page gets the old order minus one, the same book, the preview thumbnail and
        // the metadata.
        if (page.getBaseImage() != null) {
            newPage = pagesRepository.createNewEditingPage(
                    page,
                    page.getBaseImage(),
                    page.getOrder() - 1,
                    page.getBook(),
                    page.getLocalPreviewThumbnailUrl(),
                    page.getMetadata());
        }
        if (newPage != null) {
            // The old page is marked IS_DELETING before the server request, and the request runs
            // through a listener. The local row is removed only when the request succeeds, which
            // may happen after this method returns.
            pagesRepository.updatePageWithState(page, Page.State.IS_DELETING);
            pagesRepository.deletePageOnServer(page, new OnDeletePageListener() {
                @Override
                public void onSuccess(Boolean isSuccess) {
                    pagesRepository.deletePage(page);
                }

                @Override
                public void onFailed(Throwable t) {
                    pagesRepository.updatePageWithState(page, Page.State.IS_DELETING);
                }
            });

        }
        return newPage;
    }

    /**
     * Renders the page as a single image, registers it with imageBusiness, points the page's local
     * URL at the image file and stores the fragment's template metadata as a string. Without a
     * fragment the page keeps its previous base image.
     */
    private void createCollageImage(Page page, int position) {
        PageEditorBaseFragment pageEditorBaseFragment = getFragmentAtPosition(position);
        if (pageEditorBaseFragment != null) {
            Image image = pageEditorBaseFragment.createNewImageOfPage();
            page.setLocalUrl(image.getAbsolutePath());

            imageBusiness.createImage(image);
            page.setBaseImage(image);

            page.setMetadata(pageEditorBaseFragment.createTemplateMetadata().toString());

        }
    }

    /**
     * Leaves pageList itself untouched and only resets the editing state of each stored page.
     */
    public void clearPageList() {
        clearCaptionsOfPages();
    }

    /**
     * Only the editing flag is written through updateIsEditing. The temporary caption and
     * thumbnail are blanked on the object returned by getPageById.
     */
    private void clearCaptionsOfPages() {
        for (Page page : pageList) {
            if (page != null) {
                Page localPage = pageBusiness.getPageById(page.getId());
                if (localPage != null) {
                    localPage.setIsEditing(false);
                    localPage.setLocalTempCaption("");
                    localPage.setLocalTempPreviewThumbnailUrl("");
                    pageBusiness.updateIsEditing(localPage.getId(), false);
                }
            }
        }
    }

    public void setCurrentPage(Page currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * Each bind replaces the row's children with a new FrameLayout, and the page's editor fragment
     * is attached into it.
     */
    public class PageEditorViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.row_page_editor_layout)
        protected RelativeLayout containerLayout;

        private FrameLayout frameLayout;

        private Page page;

        public PageEditorViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            setupLayoutParams();
        }

        /**
         * For a 1000 px wide screen the row is 800 wide and 1200 high. The start and end margins
         * are 25 and the top margin is 50, so width plus side margins totals 850.
         */
        private void setupLayoutParams() {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) containerLayout.getLayoutParams();
            layoutParams.width = getFragmentWidth();

            int height = (int) (1.2 * ApplicationUtil.getWidthOfScreen());
            layoutParams.height = height;

            int marginStart = (int) (ApplicationUtil.getWidthOfScreen() * 0.025);
            int marginTop = (int) (ApplicationUtil.getWidthOfScreen() * 0.05);
            int marginEnd = (int) (ApplicationUtil.getWidthOfScreen() * 0.025);
            int marginBottom = 0;
            layoutParams.setMargins(marginStart, marginTop, marginEnd, marginBottom);

            containerLayout.setLayoutParams(layoutParams);
        }

        /**
         * The frame is built and given an id before the fragment transaction names it as a
         * container. The transaction is committed without waiting, so the frame is already
         * attached when the fragment manager looks up that id.
         */
        private void drawViewHolder(Page page, int position) {
            containerLayout.removeAllViews();
            setupFrameLayout();
            setupPageEditorStitchFragment(page, position);
            containerLayout.addView(frameLayout);
        }

        /**
         * Each bind gets a new generated id, so frames in different rows never share a container
         * id.
         */
        private void setupFrameLayout() {
            frameLayout = new FrameLayout(context);
            int id = ViewIdGenerator.generateViewId();
            frameLayout.setId(id);
        }

        /**
         * The fragment already stored under this position's tag is removed first, so a position
         * never keeps two editors. Committing while allowing state loss lets binding happen after
         * the host has saved its state. Any exception is logged, and the frame is still added,
         * empty.
         */
        private void setupPageEditorStitchFragment(Page page, int position) {
            try {
                this.page = page;
                String fragmentTag = getFragmentTag(position);
                Fragment existingFragment = fragmentManager.findFragmentByTag(fragmentTag);
                if (existingFragment != null && existingFragment instanceof PageEditorBaseFragment) {
                    fragmentManager.beginTransaction().remove(existingFragment).commitAllowingStateLoss();
                }
                PageEditorBaseFragment pageEditorBaseFragment = getFragment(this.page);
                fragmentManager.beginTransaction().add(frameLayout.getId(), pageEditorBaseFragment, fragmentTag)
                        .commitAllowingStateLoss();
            } catch (Exception e) {
                Log.e(TAG, "setupPageEditorStitchFragment", e);
            }
        }

    }

    /**
     * Sizes the header row as a narrow column: on a 1000 px wide screen it is 75 wide and 1000
     * high.
     */
    public class PageEditorHeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.row_page_editor_header_layout)
        protected RelativeLayout headerLayout;

        public PageEditorHeaderViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            setupLayoutParams();
        }

        private void setupLayoutParams() {
            ViewGroup.LayoutParams layoutParams = headerLayout.getLayoutParams();

            int width = (int) (ApplicationUtil.getWidthOfScreen() * 0.075);
            layoutParams.width = width;

            int height = ApplicationUtil.getWidthOfScreen();
            layoutParams.height = height;

            headerLayout.setLayoutParams(layoutParams);
        }
    }

}
