/*
 * Lets the user pick one image from an album's thumbnail grid to fill one frame of a page, while a
 * small, disabled preview of that page is shown in a second container. setData must run before the
 * view is created, because onCreateView builds the preview from the stored type, position, page
 * and component images, and the host must be an AlbumsActivity. onResume attaches the thumbnail
 * adapter. If setGooglePhotoAlbum supplied an album, onResume also adds a scroll listener that
 * fetches the next page of images near the end of the grid and refreshes the adapter when they
 * arrive. A thumbnail click hands the image, the frame position and the page type to
 * GalleryBusiness.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.AlbumsActivity;
import me.taldenex.simpleprints.activity.base.BaseActivity;
import me.taldenex.simpleprints.adapter.ThumbnailsAdapter;
import me.taldenex.simpleprints.business.GalleryBusiness;
import me.taldenex.simpleprints.business.InternetAlbumBusiness;
import me.taldenex.simpleprints.business.PageEditorBusiness;
import me.taldenex.simpleprints.database.table.Album;
import me.taldenex.simpleprints.database.table.ComponentImage;
import me.taldenex.simpleprints.database.table.LocalImage;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorBaseFragment;
import me.taldenex.simpleprints.listener.GalleryImageClickListener;
import me.taldenex.simpleprints.listener.OnGetGooglePhotoImagesListener;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.SharedPreferencesUtil;

public class SelectOneGalleryImageFragment extends Fragment implements GalleryImageClickListener {

    public static final String TAG = "SelectOneGalleryImageFragment";

    /**
     * Index of the frame being filled; it is highlighted in the preview and passed back with the
     * chosen image.
     */
    private int position;
    private Page.Type type;
    private Page page;
    private ArrayList<ComponentImage> componentImages;
    private AlbumsActivity albumsActivity;
    private Album googlePhotoAlbum;

    private GalleryBusiness galleryBusiness;
    /**
     * Stays null if setData gets an album without an image list; drawGallery then leaves the grid
     * empty.
     */
    private ArrayList<LocalImage> images;
    private ThumbnailsAdapter adapter;
    /**
     * Page preview, added to the activity's fragment manager in setFragment and removed again in
     * onDestroyView.
     */
    private PageEditorBaseFragment fragment;
    private GridLayoutManager layoutManager;
    private InternetAlbumBusiness internetAlbumBusiness;

    /**
     * Stops the scroll listener from starting a second page request while one is pending; both
     * request callbacks clear it.
     */
    private boolean isLoading;
    /**
     * visibleThreshold is how close, in items, the last visible thumbnail must be to the end
     * before the next page is requested.
     */
    private int lastVisibleItem, totalItemCount, visibleThreshold = 5;

    @BindView(R.id.select_one_image_gallery)
    protected RecyclerView galleryRecyclerView;

    public static SelectOneGalleryImageFragment newInstance() {
        return new SelectOneGalleryImageFragment();
    }

    /**
     * The album must not be null, since its list is read unconditionally; a null list keeps
     * whatever images an earlier call stored.
     */
    public void setData(Album album, int position, Page page, Page.Type type, ArrayList<ComponentImage> componentImages) {
        if (album.getListOfImages() != null) {
            this.images = album.getListOfImages();
        }
        this.position = position;
        this.page = page;
        this.type = type;
        this.componentImages = componentImages;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_one_image, container, false);

        ButterKnife.bind(this, view);
        // albumsActivity is already set here because onAttach runs before onCreateView.
        albumsActivity.setTitleOfActionBar(getString(R.string.select_image));
        albumsActivity.hideRightButton();
        // Services are looked up by tag, and the casts assume the registry holds these types under
        // those tags.
        galleryBusiness = (GalleryBusiness) ServiceRegistry.getService(GalleryBusiness.TAG);
        internetAlbumBusiness = (InternetAlbumBusiness) ServiceRegistry.getService(InternetAlbumBusiness.TAG);
        // The layout manager must exist before onResume, where drawGallery and the scroll listener
        // use it.
        setupRecyclerView();
        setFragment(type);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run several times for one view, so old listeners are dropped first;
        // otherwise each would call loadImagesMore on its own.
        galleryRecyclerView.clearOnScrollListeners();
        setPullToRefreshListener();
        drawGallery();
    }

    @Override
    public void onDestroyView() {
        // The preview was added to the activity's fragment manager, so it must be removed
        // explicitly or it would stay in its container after this view is gone;
        // commitAllowingStateLoss lets the removal go through even after state has been saved.
        if (fragment != null) {
            albumsActivity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        images = null;
        adapter = null;
        galleryRecyclerView = null;
        if (fragment != null) {
            fragment.stopDisplayTask();
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host other than AlbumsActivity makes this cast throw ClassCastException.
        albumsActivity = (AlbumsActivity) super.getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // On M and later the field is set by onAttach(Context); this branch covers earlier
        // versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            albumsActivity = (AlbumsActivity) activity;
        }
    }

    @Override
    public boolean canAddImage() {
        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        albumsActivity.setFirstClick(true);
    }

    @Override
    public void onGalleryImageClick(LocalImage clickedImage) {
        // Uses the page's own type, not the type field given to setData.
        galleryBusiness.returnSelectedImage(albumsActivity, clickedImage, position, page.getType());
    }

    private void setupRecyclerView() {
        // Three thumbnails per row.
        layoutManager = new GridLayoutManager(super.getActivity(), 3);
        galleryRecyclerView.setLayoutManager(layoutManager);
    }

    private void drawGallery() {
        if (images != null && images.size() > 0) {
            adapter = new ThumbnailsAdapter(albumsActivity, images, this);
            galleryRecyclerView.setAdapter(adapter);
            // Targets position images.size(), one past the last index (40 for 40 images), so the
            // grid opens at the end of the list.
            layoutManager.scrollToPositionWithOffset(images.size(), 0);
        }
    }

    private void setFragment(Page.Type type) {
        try {
            // Any exception while building, configuring or adding the preview is only logged, and
            // the screen then shows no preview.
            fragment = PageEditorBusiness.getPageEditorFragmentByType(type);
            fragment.setIsSmallPreview(true);
            fragment.setYellowBorderFramePosition(position);
            fragment.setEnable(false);
            fragment.setPage(page);
            fragment.addComponentImages(componentImages);

            // A plain commit throws if the activity has already saved its state; that exception is
            // caught and logged below.
            albumsActivity.getSupportFragmentManager().beginTransaction().add(R.id.select_one_image_stitch, fragment).commit();
        } catch (Exception e) {
            Log.e(TAG, "setFragment", e);
        }
    }

    /**
     * Must be called before onResume, because that is where the paging scroll listener is
     * installed.
     */
    public void setGooglePhotoAlbum(Album googlePhotoAlbum) {
        this.googlePhotoAlbum = googlePhotoAlbum;
    }

    private void setPullToRefreshListener() {
        if (googlePhotoAlbum != null) {
            galleryRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // Example: with 30 items and last visible position 25, 30 <= 30 holds, so a
                    // load starts; at position 24, 30 <= 29 fails and nothing happens.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        loadImagesMore();
                        isLoading = true;
                    }
                }
            });
        }
    }

    private void loadImagesMore() {
        // The access token comes from shared preferences, with an empty default when none is
        // stored.
        final String accessToken = SharedPreferencesUtil.getInstance(super.getActivity()).getString(super.getString(R.string.google_photo_access_token), "");
        final BaseActivity baseActivity = (BaseActivity) super.getActivity();
        final String nextPageToken = googlePhotoAlbum.getNextPageToken();

        // No request is made when either token is empty; isLoading has still been set by the
        // caller.
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(nextPageToken)) {
            baseActivity.showLoadingDialog(baseActivity);
            internetAlbumBusiness.getImagesOfGooglePhotoAlbum(googlePhotoAlbum, accessToken, nextPageToken, new OnGetGooglePhotoImagesListener() {
                @Override
                public void onSuccess(List<LocalImage> appendedImages, String pageToken) {
                    baseActivity.hideLoadingDialog();
                    isLoading = false;

                    // The new images are appended to the album, and the page token is replaced so
                    // the next scroll asks for the following page.
                    googlePhotoAlbum.addImages(appendedImages);
                    googlePhotoAlbum.setNextPageToken(pageToken);
                    notifyDataSetChanged();
                }

                @Override
                public void onFailed(Throwable throwable) {
                    Log.e(TAG, "loadImagesMore", throwable);
                    baseActivity.hideLoadingDialog();
                    isLoading = false;
                }
            });
        }
    }

    private void notifyDataSetChanged() {
        // Posts to the looper of the thread running the callback; the adapter may already be null
        // if onDestroy has run.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    // Passes the album's full, grown list rather than only the appended images.
                    adapter.notifyDataSetChanged(googlePhotoAlbum.getListOfImages());
                }
            }
        });
    }
}
