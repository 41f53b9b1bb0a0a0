/*
 * Grid screen where the user picks photos from one album for a given page of a book, keeping the
 * picks in the shared list Config.extra.SELECTED_LOCAL_IMAGES rather than in this fragment.
 * onCreateView reads services, saved preferences and the arguments from newInstance. Each onResume
 * builds a fresh adapter, restores the saved scroll position when the same book and album were
 * last open, updates the page warning and footer counter, and for a Google Photos album installs a
 * scroll listener that fetches further pages. The host must be an AlbumsActivity, since onAttach
 * casts to it.
 */
package me.taldenex.simpleprints.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.Config;
import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.AlbumsActivity;
import me.taldenex.simpleprints.activity.base.BaseActivity;
import me.taldenex.simpleprints.adapter.ThumbnailsAdapter;
import me.taldenex.simpleprints.business.GalleryBusiness;
import me.taldenex.simpleprints.business.ImageBusiness;
import me.taldenex.simpleprints.business.InternetAlbumBusiness;
import me.taldenex.simpleprints.data.repository.AnalyticsRepository;
import me.taldenex.simpleprints.database.table.Album;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.LocalImage;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.listener.GalleryImageClickListener;
import me.taldenex.simpleprints.listener.OnGetGooglePhotoImagesListener;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.SharedPreferencesUtil;

public class SelectGalleryImagesFragment extends Fragment implements GalleryImageClickListener {

    private static final String TAG = "SelectGalleryImagesFragment";

    /**
     * Page index within the book that the picks are for; 0 is the cover, see COVER_PAGE_POSITION.
     */
    private int position = 0;

    private Album album;

    private Book book;

    /**
     * Set only through setGooglePhotoAlbum; while null, no paging listener is installed.
     */
    private Album googlePhotoAlbum;

    private AlbumsActivity albumsActivity;

    private ArrayList<LocalImage> images;

    private ThumbnailsAdapter adapter;

    private GalleryBusiness galleryBusiness;

    private ImageBusiness imageBusiness;

    private InternetAlbumBusiness internetAlbumBusiness;

    private AnalyticsRepository analyticsRepository;

    @BindView(R.id.select_multi_images_gallery)
    protected RecyclerView galleryRecyclerView;

    @BindView(R.id.fragment_select_multi_images_warning)
    protected TextView warningTextView;

    @BindView(R.id.select_multi_images_footer_layout_counter)
    protected TextView counterTextView;

    private String lastAlbumId;

    private long lastBookPK;

    private GridLayoutManager layoutManager;

    /**
     * Read from preferences with -1 meaning no saved position, and overwritten with the grid index
     * of each tapped image.
     */
    private int lastScrollPosition;

    public static final int COVER_PAGE_POSITION = 0;

    private int lastVisibleItem, totalItemCount;

    /**
     * Blocks further page requests until the pending request's success or failure callback clears
     * it.
     */
    private boolean isLoading;

    /**
     * A next page is requested once the last visible item is within this many items of the total
     * count.
     */
    private int visibleThreshold = 5;

    /**
     * A negative value, including the default -1 when the preference is unset, hands the limit to
     * galleryBusiness; otherwise it is a fixed cap on selected images.
     */
    private int maxSelectedImages;

    private RecyclerView.OnScrollListener scrollListener;

    public SelectGalleryImagesFragment() {}

    public static SelectGalleryImagesFragment newInstance(final Album album, final Book book, final int position) {
        SelectGalleryImagesFragment fragment = new SelectGalleryImagesFragment();
        Bundle args = new Bundle();
        args.putSerializable("album", album);
        args.putSerializable("book", book);
        // putSerializable stores the position as an Integer, which getInt still reads back in
        // initParamsFromBundle.
        args.putSerializable("selected_position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_multi_images, container, false);
        // Views must be bound before setupRecyclerView sets the grid manager; the adapter itself
        // is attached only in onResume.
        ButterKnife.bind(this, view);
        initData();
        setupRecyclerView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume creates a new adapter and scrolls again, so the order matters: the adapter
        // and arguments must be in place before the warning and listener steps use book and
        // layoutManager.
        setGallerySelection();
        setVisibilityOfWarning();
        drawFooter();
        setPullToRefreshListener();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Both overloads can run; the Activity overload assigns only below API 23, while this one
        // assigns on every level.
        albumsActivity = (AlbumsActivity) super.getActivity();
    }

    //Deprecated in API 23 (6.0).
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            albumsActivity = (AlbumsActivity) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Relies on albumsActivity set in onAttach to reset the host's first-click flag.
        albumsActivity.setFirstClick(true);
    }

    /**
     * Counts the selection as it would be after adding one more. Example: with 4 chosen and
     * maxSelectedImages 5, 5 <= 5 allows it; with 5 chosen, 6 > 5 refuses it. With a negative cap,
     * the book and page position decide through isOverLimit.
     */
    @Override
    public boolean canAddImage() {
        int selectedImages = Config.extra.SELECTED_LOCAL_IMAGES.size() + 1;

        if (maxSelectedImages < 0) {
            return !galleryBusiness.isOverLimit(book, selectedImages, position);
        }
        else {
            return selectedImages <= maxSelectedImages;
        }
    }

    @Override
    public void onGalleryImageClick(LocalImage image) {

        // indexOf gives -1 when the image is not in this album's list.
        lastScrollPosition = images.indexOf(image);

        calculateBlurryInfo(image);
        sendPhotosEvent(image);
        // isChosen already holds the new state here; the contains checks keep each image in the
        // shared list at most once.
        if (image.isChosen()) {
            if (!Config.extra.SELECTED_LOCAL_IMAGES.contains(image))
                Config.extra.SELECTED_LOCAL_IMAGES.add(image);
        } else {
            if (Config.extra.SELECTED_LOCAL_IMAGES.contains(image))
                Config.extra.SELECTED_LOCAL_IMAGES.remove(image);
        }
        drawFooter();

    }

    @OnClick(R.id.select_multi_images_footer_layout_remove_all)
    protected void removeAllSelectedPhotosOnClick() {

        // Flags are cleared both on this album's images and on every image in the shared list,
        // which can hold images not in this album, before the list is emptied and the grid
        // redrawn.
        for (LocalImage image : images) {
           image.setIsChosen(false);
        }

        for (LocalImage image : Config.extra.SELECTED_LOCAL_IMAGES) {
            image.setIsChosen(false);
        }

        Config.extra.SELECTED_LOCAL_IMAGES.removeAll(Config.extra.SELECTED_LOCAL_IMAGES);
        adapter.notifyDataSetChanged();

        counterTextView.setText(super.getString(R.string.no_photos_selected));

    }

    public String getAlbumId() {
        return album.getAlbumId();
    }

    public int getLastScrollPosition() {
        return lastScrollPosition;
    }

    private void initData() {
        galleryBusiness = (GalleryBusiness) ServiceRegistry.getService(GalleryBusiness.TAG);
        imageBusiness = (ImageBusiness)ServiceRegistry.getService(ImageBusiness.TAG);
        internetAlbumBusiness = (InternetAlbumBusiness)ServiceRegistry.getService(InternetAlbumBusiness.TAG);
        analyticsRepository = Injection.provideAnalyticsRepository(super.getActivity());
        lastAlbumId = SharedPreferencesUtil.getString(super.getActivity(), "LAST_ALBUM_ID", "");
        // Unset preferences yield "", 0 and -1, so with nothing saved the scroll restore is
        // skipped and the cap falls back to the book rule.
        lastBookPK = SharedPreferencesUtil.getLong(super.getActivity(), "LAST_BOOK_PK", 0);
        lastScrollPosition = SharedPreferencesUtil.getInt(super.getActivity(), "LAST_SCROLL_POSITION", -1);
        maxSelectedImages = SharedPreferencesUtil.getInt(super.getActivity(), "MAX_IMAGES_OF_TOP_BAR", -1);
        initParamsFromBundle();
    }

    private void initParamsFromBundle() {
        Bundle bundle = super.getArguments();
        if (bundle != null) {
            this.album = (Album) bundle.getSerializable("album");
            this.book = (Book) bundle.getSerializable("book");
            // The bundle must carry an album, since its image list is read straight away.
            images = this.album.getListOfImages();
            position = bundle.getInt("selected_position");
        }
    }

    private void setupRecyclerView() {
        // Three columns; the manager is kept in a field for the scroll restore and the paging
        // listener.
        layoutManager = new GridLayoutManager(super.getActivity(), 3);
        galleryRecyclerView.setLayoutManager(layoutManager);
    }

    private void setGallerySelection() {
        // With a null or empty image list no adapter is built and no scroll happens.
        if (images != null && images.size() > 0) {
            adapter = new ThumbnailsAdapter(albumsActivity, images, this);

            if (galleryRecyclerView != null) {
                galleryRecyclerView.setAdapter(adapter);
                // When book is still null, the arguments are read again before the restore check.
                if (book == null) {
                    initParamsFromBundle();
                }
                int positionToScroll = 0;
                // Restores only when a position was saved and both the saved book pk and album id
                // match. Example: saved album "A", book pk 7, position 42; opening album "A" of
                // book 7 scrolls to 42, while book 8 scrolls to 0.
                if (lastScrollPosition >= 0) {
                    if (book != null && album != null) {
                        if (lastAlbumId != null) {
                            if (lastBookPK == book.getPk()) {
                                if (album != null && lastAlbumId.equals(album.getAlbumId())) {
                                    positionToScroll = lastScrollPosition;
                                }
                            }
                        }
                    }
                }
                // An offset of 0 puts the target item at the top edge of the grid.
                layoutManager.scrollToPositionWithOffset(positionToScroll, 0);
            }
        }
    }

    private void sendPhotosEvent(LocalImage image) {
        // Queues a select or unselect event in the analytics batch according to the image's new
        // state.
        if (image.isChosen()) {
            analyticsRepository.addEventToBatch(R.string.event_select_images, null);
        } else {
            analyticsRepository.addEventToBatch(R.string.event_unselect_images, null);
        }
    }

    private void calculateBlurryInfo(LocalImage image) {
        if (image.isChosen()) {
            // Blur is computed only when an image becomes chosen, not when it is unchosen.
            imageBusiness.calculateBlurryOfImage(image.getImage());
        }
    }

    private void setVisibilityOfWarning() {
        // With a null book the warning keeps its visibility from the layout.
        if (book != null) {
            // Books under 21 pages show the warning on every page except the cover. Example: 20
            // pages at position 3 shows it, at position 0 hides it; a 21-page book always hides
            // it.
            if (book.getPageCount() < 21) {
                if (position != COVER_PAGE_POSITION) {
                    warningTextView.setVisibility(View.VISIBLE);
                }
                else {
                    warningTextView.setVisibility(View.GONE);
                }
            } else {
                warningTextView.setVisibility(View.GONE);
            }
        }
    }

    private void drawFooter() {
        int size = 0;
        if (Config.extra.SELECTED_LOCAL_IMAGES != null) {
            size = Config.extra.SELECTED_LOCAL_IMAGES.size();
        }
        // Example: 3 selected formats selected_n_photos with "3"; 0 and 1 use their own fixed
        // strings.
        if (size == 0) {
            counterTextView.setText(super.getString(R.string.no_photos_selected));
        } else if (size == 1) {
            counterTextView.setText(super.getString(R.string.selected_1_photo));
        } else {
            counterTextView.setText(String.format(super.getString(R.string.selected_n_photos), String.valueOf(size)));
        }
    }

    /**
     * Must be called before onResume for the paging listener to be installed.
     */
    public void setGooglePhotoAlbum(final Album album) {
        this.googlePhotoAlbum = album;
    }
    /* Loads the next page of Google Photos images when scrolling near the end */
    private void setPullToRefreshListener() {
        // Removing the previous listener keeps repeated resumes from stacking several listeners.
        if (scrollListener != null) {
            galleryRecyclerView.removeOnScrollListener(scrollListener);
        }
        if (googlePhotoAlbum != null) {
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // Example: with 30 items, last visible position 25 gives 30 <= 30 and loads;
                    // position 24 gives 30 <= 29 and waits. When loadImagesMore makes no request,
                    // isLoading stays true and no later scroll triggers another load.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        loadImagesMore();
                        isLoading = true;
                    }
                }
            };
            galleryRecyclerView.addOnScrollListener(scrollListener);
        }
    }

    private void loadImagesMore() {
        String accessToken = SharedPreferencesUtil.getInstance(super.getActivity()).getString(super.getString(R.string.google_photo_access_token), "");
        final BaseActivity baseActivity = (BaseActivity) super.getActivity();
        String nextPageToken = googlePhotoAlbum.getNextPageToken();
        // Nothing is requested when the stored access token or the album's next page token is
        // empty.
        if (!TextUtils.isEmpty(accessToken)) {
            if (!TextUtils.isEmpty(nextPageToken)) {
                // The loading dialog shown here is hidden in both the success and the failure
                // callback.
                baseActivity.showLoadingDialog(baseActivity);
                internetAlbumBusiness.getImagesOfGooglePhotoAlbum(googlePhotoAlbum, accessToken, nextPageToken, new OnGetGooglePhotoImagesListener() {
                    @Override
                    public void onSuccess(List<LocalImage> images, String nextPageToken) {
                        baseActivity.hideLoadingDialog();
                        isLoading = false;
                        // Appends the new page to the album and stores the token for the one after
                        // it; an empty token ends paging.
                        googlePhotoAlbum.addImages(images);
                        googlePhotoAlbum.setNextPageToken(nextPageToken);
                        notifyDataSetChanged();
                    }
                    @Override
                    public void onFailed(Throwable tr) {
                        Log.e(TAG, "loadImagesMore", tr);
                        analyticsRepository.sendCrashToFirebase(tr);
                        baseActivity.hideLoadingDialog();
                        isLoading = false;
                    }
                });
            }
        }
    }

    private void notifyDataSetChanged() {
        // Posts the refresh to a Handler on the current thread's Looper, so it runs after this
        // callback returns and passes the album's full, grown image list.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged(googlePhotoAlbum.getListOfImages());

            }
        });
    }
}
