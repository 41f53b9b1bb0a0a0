/*
 * Shows the device's photo albums so the user can pick images for a book or a replacement for one
 * page image. onCreate binds views, then initData gets the business services, checks the media
 * permission and reads the launching intent's extras before drawComponentView uses them. Once the
 * permission is granted, loadAlbums reads MediaStore rows into bucket albums and posts an
 * AlbumFragment. Opening an album sends it to Instagram login or loading, to internet-album
 * screens, or to local select fragments, with isFirstClick blocking a second open. The Done button
 * returns the shared selection in Config.extra.SELECTED_LOCAL_IMAGES and finishes.
 */
package me.taldenex.simpleprints.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.Config;
import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.TwoButtonNavBarActivity;
import me.taldenex.simpleprints.business.AccountBusiness;
import me.taldenex.simpleprints.business.BookBusiness;
import me.taldenex.simpleprints.business.GalleryBusiness;
import me.taldenex.simpleprints.business.ImageBusiness;
import me.taldenex.simpleprints.business.InternetAlbumBusiness;
import me.taldenex.simpleprints.data.repository.AnalyticsRepository;
import me.taldenex.simpleprints.database.table.Album;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.ComponentImage;
import me.taldenex.simpleprints.database.table.Image;
import me.taldenex.simpleprints.database.table.LocalImage;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.database.table.Session;
import me.taldenex.simpleprints.fragment.AlbumFragment;
import me.taldenex.simpleprints.fragment.SelectGalleryImagesFragment;
import me.taldenex.simpleprints.fragment.SelectOneGalleryImageFragment;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.listener.OnGetGooglePhotoImagesListener;
import me.taldenex.simpleprints.listener.OnGetInternetImagesListener;
import me.taldenex.simpleprints.loginInstagramLayout.LoginInstagramActivity;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.ServerUtil;
import me.taldenex.simpleprints.util.SharedPreferencesUtil;

public class AlbumsActivity extends TwoButtonNavBarActivity {

    @BindView(R.id.activity_albums_layout)
    protected RelativeLayout albumsLayout;
    @BindView(R.id.selected_images_count)
    public TextView selectedImagesCountView;

    /**
     * Created once by drawAlbumFragment; while it is non-null, later calls add no second fragment.
     */
    protected AlbumFragment albumFragment;

    /**
     * Last multi-select fragment opened for a normal album; read by
     * saveAlbumDataInSharedPreferences to remember the album id and scroll position.
     */
    private SelectGalleryImagesFragment selectFragment;
    private GalleryBusiness galleryBusiness;
    /**
     * File paths of images already on the book's pages, passed to imageBusiness and
     * internetAlbumBusiness when they build LocalImage objects.
     */
    private List<String> localUrls = new ArrayList<>();
    private Book book;
    private Page page;
    private Page.Type pageType;
    private ImageBusiness imageBusiness;
    private AccountBusiness accountBusiness;
    private BookBusiness bookBusiness;
    private AnalyticsRepository analyticsRepository;
    private List<Album> albums;
    public static final String MAX_IMAGES_OF_TOP_BAR = "MAX_IMAGES_OF_TOP_BAR";
    public static final String LAST_ALBUM_ID = "LAST_ALBUM_ID";
    public static final String LAST_BOOK_PK = "LAST_BOOK_PK";
    public static final String LAST_SCROLL_POSITION = "LAST_SCROLL_POSITION";
    protected InternetAlbumBusiness internetAlbumBusiness;
    /**
     * Read from the intent extra "is_show_done_button", which defaults to true, and used by
     * drawComponentView to show or hide the right button.
     */
    public boolean isShowDoneButton;
    /**
     * True when one page image is being replaced; picks single-select screens and the page,
     * pageType and componentImages extras instead of a book.
     */
    private boolean isEditingImage = false; // Should open selected image
    private boolean isNewBook;
    /**
     * Index from the intent extra "selected_position", passed unchanged to every galleryBusiness
     * open and return call.
     */
    private int position;
    private ArrayList<ComponentImage> componentImages;
    private final static String TAG = AlbumsActivity.class.getSimpleName();
    /**
     * Blocks a second album open until onResume, a failed load or setFirstClick sets it back to
     * true.
     */
    private boolean isFirstClick = true;

    private static final int GALLERY_LOADER = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed child results are ignored, so a closed picker or login screen leaves
        // the activity as it was.
        if (resultCode != RESULT_OK) {
           return;
        }

        switch (requestCode) {
            case 10000:
                @SuppressWarnings("unchecked")
                ArrayList<LocalImage> selectedImages = (ArrayList<LocalImage>) data.getSerializableExtra("selected_image_urls");
                // Multi-select result: the picked images go back through galleryBusiness with the
                // book, new-book flag and position from the intent.
                galleryBusiness.returnSelectedImages(this, book, selectedImages, isNewBook, position);
                break;
            case 1050:
                LocalImage selectedLocalImage = (LocalImage) data.getSerializableExtra("selected_local_image");
                galleryBusiness.returnSelectedImage(this, selectedLocalImage, position, pageType);
                break;
            case 1060:
                // Result of the Instagram login started by getTokenOfInstagram; a successful login
                // goes straight on to loading the Instagram images.
                getImagesOfInstagram();
                break;
            default:
                break;
        }
    }

    /**
     * Groups image rows into one Album per BUCKET_ID, keeping the cursor's DATE_TAKEN ascending
     * order inside each album. For example, rows A1, B1, A2 give album A with A1 then A2 and album
     * B with B1. A null or closed cursor gives an empty sorted list. Rows without a bucket id, and
     * later rows whose LocalImage is null, are skipped.
     */
    private List<Album> getAlbumsFromCursor(Cursor cursor) {
        List<Album> list = new ArrayList<Album>();
        List<String> bucketIds = new ArrayList<>();
        if (cursor == null || cursor.isClosed()) return galleryBusiness.sortAlbums(list);
        while (cursor.moveToNext()) {
            String bucketId = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.BUCKET_ID));
            // Rows with no bucket id cannot be grouped and would otherwise create an album under
            // an empty key.
            if (TextUtils.isEmpty(bucketId)) continue;

            // if new album, create album
            if (!bucketIds.contains(bucketId)) {
                Album album = getAlbumFromCursor(cursor, bucketId);
                list.add(album);
                bucketIds.add(bucketId);
            } else { // update album
                Image image = imageBusiness.getImageFromCursor(cursor, bucketId);
                LocalImage localImage = imageBusiness.getLocalImageFromImage(localUrls, image);
                if (localImage == null) {
                    continue;
                }
                Album album = galleryBusiness.getAlbumById(list, bucketId);
                if (album != null) {
                    album.addImage(localImage);
                    // If the bucket's first row gave no LocalImage, the album was created without
                    // a cover, so the first usable later image becomes the cover.
                    if (album.getCoverImage() == null) {
                        album.setCoverImage(localImage);
                    }
                }
            }
        }
        // Closed here, after the loop, so callers must not use the cursor afterwards.
        cursor.close();
        return galleryBusiness.sortAlbums(list);
    }

    /**
     * Builds a new album from the cursor's current row. If that row has no LocalImage, the album
     * is kept but stays empty and has no cover.
     */
    private Album getAlbumFromCursor(Cursor cursor, String bucketId) {
        String bucketName = cursor.getString(cursor.getColumnIndex(Images.ImageColumns.BUCKET_DISPLAY_NAME));
        Image image = imageBusiness.getImageFromCursor(cursor, bucketId);
        LocalImage localImage = imageBusiness.getLocalImageFromImage(localUrls, image);
        Album album = new Album(bucketId, bucketName);
        if (localImage != null) {
            album.setCoverImage(localImage);
            album.addImage(localImage);
        }
        return album;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albums);

        ButterKnife.bind(this);
        // Must run before drawComponentView, because isShowDoneButton is set from the intent
        // inside initData.
        initData();
        drawComponentView();
    }

    /**
     * On API level 33 exactly, READ_MEDIA_IMAGES is requested; every other level uses
     * READ_EXTERNAL_STORAGE.
     */
    private String mediaPermission = (Build.VERSION.SDK_INT==33?
            Manifest.permission.READ_MEDIA_IMAGES: Manifest.permission.READ_EXTERNAL_STORAGE) ;

    /**
     * Queries all external images on the calling thread, sorted by DATE_TAKEN ascending, turns
     * them into albums, adds the extra albums from galleryBusiness, then posts the album fragment.
     */
    private void loadAlbums() {
        String[] projection = new String[]{Images.ImageColumns.BUCKET_ID, Images.ImageColumns.BUCKET_DISPLAY_NAME,
                Images.ImageColumns.DATE_TAKEN, Images.ImageColumns._ID,
                Images.ImageColumns.ORIENTATION, Images.ImageColumns.DISPLAY_NAME,
                Images.ImageColumns.DATA};

        Cursor cursor = getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                Images.ImageColumns.DATE_TAKEN + " ASC");

        albums = getAlbumsFromCursor(cursor);

        // Add other Albums
        galleryBusiness.addOtherAlbums(albums);
        drawAlbumFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the activity allows a new album to be opened.
        isFirstClick = true;

        if (super.getAccount().isFirstLogin()) {
            createFacebookFirstPhotoEvent();
        }
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        // Remember the last opened album in shared preferences
        saveAlbumDataInSharedPreferences();

        // Empty selection only shows a toast and the activity stays open; prefs have already been
        // saved.
        if (Config.extra.SELECTED_LOCAL_IMAGES.size() == 0) {
            Toast.makeText(AlbumsActivity.this, getString(R.string.error_add_image), Toast.LENGTH_SHORT).show();
        } else {
            String metadataFormat = getString(R.string.event_select_images_meta_data);
            // Default label for the analytics event, kept when the first selected image has no
            // source.
            String source = "Camera";
            Page.Source imageSource = Config.extra.SELECTED_LOCAL_IMAGES.iterator().next().getSource();
            if (imageSource != null) {
                source = imageSource.toString();
            }
            String metaData = String.format(metadataFormat, Config.extra.SELECTED_LOCAL_IMAGES.size(), source);
            analyticsRepository.addEventToBatch(R.string.event_select_images, metaData);

            onSelectMultiplePhotos(Config.extra.SELECTED_LOCAL_IMAGES);
            // Cleared only after the images are handed to galleryBusiness, so the return call sees
            // the whole selection.
            Config.extra.SELECTED_LOCAL_IMAGES.clear();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                // An empty grantResults, as when the request is interrupted, counts as a denial
                // and closes the activity.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadAlbums();
                }  else {
                    super.finish();
                }
                break;
        }
    }

    protected void initData() {
        // Services must be fetched first, because initSpecificData may call loadAlbums right away,
        // and that uses galleryBusiness and imageBusiness.
        initServices();
        initSpecificData();
        getDataFromIntent();
    }

    protected void initSpecificData() {
        // Without permission, albums load later from onRequestPermissionsResult with request code
        // 101. When a rationale is needed, the request is only made after the user confirms the
        // dialog.
        if (ContextCompat.checkSelfPermission(this, mediaPermission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, mediaPermission)) {
                super.showConfirmDialog(super.getString(R.string.app_name), super.getString(R.string.permission_read_external_storage), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(AlbumsActivity.this, new String[]{mediaPermission},
                                101);
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{mediaPermission},
                        101);
            }
        } else { // Android has permission
                loadAlbums();
        }
    }

    private void initServices() {
        galleryBusiness = (GalleryBusiness) ServiceRegistry.getService(GalleryBusiness.TAG);
        internetAlbumBusiness = (InternetAlbumBusiness) ServiceRegistry.getService(InternetAlbumBusiness.TAG);
        imageBusiness = (ImageBusiness) ServiceRegistry.getService(ImageBusiness.TAG);
        accountBusiness = (AccountBusiness) ServiceRegistry.getService(AccountBusiness.TAG);
        bookBusiness = (BookBusiness) ServiceRegistry.getService(BookBusiness.TAG);
        analyticsRepository = Injection.provideAnalyticsRepository(super.getApplicationContext());
    }

    private void createFacebookFirstPhotoEvent() {
        // The Facebook event is logged only against the non-staging server.
        if (!ServerUtil.getInstance().isStagingServer()) {
            appEventsLogger.logEvent(super.getString(R.string.fb_event_first_photo_added));
        }
    }

    private void drawAlbumFragment() {
        if (albumFragment == null) {
            // Posted through mHandler so the fragment transaction runs later through that handler,
            // not inside the current call.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    albumFragment = AlbumFragment.newInstance();
                    albumFragment.setListOfAlbums(albums);

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    int albumsContainer = R.id.albums_container;
                    transaction.replace(albumsContainer, albumFragment);
                    // Allows the commit even if the activity's state is already saved, so a late
                    // load does not throw.
                    transaction.commitAllowingStateLoss();

                    hideLoadingDialog();
                }
            });
        }
    }

    protected void drawComponentView () {
        super.setTitleOfActionBar(super.getString(R.string.albums));
        super.setRightButtonTitle(super.getString(R.string.done));

        super.setLeftAndRightOfTitle();

        // Show or hide right button
        if (isShowDoneButton) {
            super.showRightButton();
        } else {
            super.hideRightButton();
        }

        // Add Test Mode button layout for Testing
        super.addTestModeButton(albumsLayout);
    }

    private void getDataFromIntent() {
        Intent intent = getIntent();
        isShowDoneButton = intent.getBooleanExtra("is_show_done_button", true);
        isEditingImage = intent.getBooleanExtra("is_editing_image", false);
        isNewBook = intent.getBooleanExtra("is_new_book", false);
        position = intent.getIntExtra("selected_position", 0);

        if (isEditingImage) {
            page = (Page) intent.getSerializableExtra("page");
            pageType = (Page.Type) intent.getSerializableExtra("page_type");
            componentImages = (ArrayList<ComponentImage>) intent.getSerializableExtra("component_images");
        } else {
            // Without a book_pk extra the default is -1, so no book is loaded and book stays null.
            long bookPk = intent.getLongExtra("book_pk", -1);
            Log.e(TAG, "getDataFromIntent: " + bookPk + " -- " + book);
            if (bookPk > 0) {
                book = bookBusiness.getBookByPk(bookPk);
            }
            // Collects the paths of images already in the book, so loaders can mark or exclude
            // images already used.
            localUrls = galleryBusiness.getLocalUrlsOfPagesFromBook(book);
        }
    }

    private void getImagesOfInstagram() {
        new GetInstagramImagesTask().execute();

        // Get images of Instagram
        showLoadingDialog(this);
        internetAlbumBusiness.getImagesOfInstagram(localUrls, new OnGetInternetImagesListener() {
            @Override
            public void onSuccess(List<LocalImage> localImages) {
                // Received images are wrapped in a new album and opened with the same routing as
                // albums from the list.
                Album instagramAlbum = new Album("1", "Instagram");
                instagramAlbum.setImages(localImages);
                openContentOfAlbum(instagramAlbum, false);
                hideLoadingDialog();
            }

            @Override
            public void onFailed(Throwable error) {
                showErrorDialog(getString(R.string.instagram), getString(R.string.error_network_exception_general));
                hideLoadingDialog();
                // Re-enables album clicks so the user can retry after a failed load.
                isFirstClick = true;
            }
        });
    }

    private void getTokenOfInstagram() {
        Log.e(TAG, "getInstagramToken: " + (TextUtils.isEmpty(Session.getInstance().getInstagramToken()) ? "empty" : "present"));
        // Without a stored token, the login screen opens with request code 1060, and images load
        // after it returns RESULT_OK.
        if (TextUtils.isEmpty(Session.getInstance().getInstagramToken())) {
            Intent intent = new Intent(this, LoginInstagramActivity.class);
            startActivityForResult(intent, 1060);
        } else {
            getImagesOfInstagram();
        }
    }

    /**
     * Saves the open album id, the book pk and the scroll position under the LAST_* keys. Without
     * a selectFragment it stores "" and -1.
     */
    private void saveAlbumDataInSharedPreferences() {
        // Remember the last opened album and scroll position for this book
        if (book == null) {
            return;
        }
        String selectedAlbumId = selectFragment == null ? "" : selectFragment.getAlbumId();
        int lastScrollPosition = selectFragment == null ? -1 : selectFragment.getLastScrollPosition();

        SharedPreferencesUtil.putString(super.getApplicationContext(), LAST_ALBUM_ID, selectedAlbumId);
        SharedPreferencesUtil.putLong(super.getApplicationContext(), LAST_BOOK_PK, book.getPk());
        SharedPreferencesUtil.putInt(super.getApplicationContext(), LAST_SCROLL_POSITION, lastScrollPosition);
    }

    /**
     * Routes by album type: INSTAGRAM goes through the token check, other non-NORMAL types open
     * galleryBusiness internet-album screens, and NORMAL opens local fragments. Each path chooses
     * single or multiple selection from isEditingImage. The multiple-selection internet path reads
     * book.getPk(), so it needs a book.
     */
    private void openContentOfAlbum(Album album, boolean isGooglePhotoAlbum) {
        if (album.getType() == Album.Type.INSTAGRAM) {
            getTokenOfInstagram();
        } else if (album.getType() != Album.Type.NORMAL) {
            if (isEditingImage) {
                galleryBusiness.openInternetAlbumSelectOne(this, album, position, page, pageType, componentImages);
            } else {
                galleryBusiness.openInternetAlbumSelectMultiple(this, album, position, book.getPk(), isNewBook);
            }
        } else {
            if (isEditingImage) {
                SelectOneGalleryImageFragment selectFragment = galleryBusiness.openAlbumSelectOne(this, album, position, page, pageType, componentImages);
                if (isGooglePhotoAlbum) {
                    selectFragment.setGooglePhotoAlbum(album);
                }
            } else {
                // Synchronizing thread;
                new Thread(() -> imageBusiness.synchronizeAlbum(album)).start();
                // Stored in the field, unlike the single-select fragment above, so
                // saveAlbumDataInSharedPreferences can read its album id and scroll position.
                selectFragment = galleryBusiness.openAlbumSelectMultiple(this, album, position, book);
                if (isGooglePhotoAlbum) {
                    selectFragment.setGooglePhotoAlbum(album);
                }
            }
        }
    }

    /**
     * Ignores clicks while isFirstClick is false, so tapping twice quickly opens only one album
     * screen. Only NORMAL albums change the action bar title.
     */
    public void openAlbum(Album album) {
        if (isFirstClick) {
            accountBusiness.setIsFirstLogin(false);
            isFirstClick = false;
            openContentOfAlbum(album, false);
            if (album.getType() == Album.Type.NORMAL) {
                super.setTitleOfActionBar(album.getName());
            }
        }
    }

    public void openGooglePhotoAlbum(Album album) {
        // Open API
        SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(super.getApplicationContext());
        String accessToken = sharedPreferencesUtil.getString(this.getString(R.string.google_photo_access_token), "");

        // With no saved access token nothing happens and isFirstClick stays as it was.
        if (!TextUtils.isEmpty(accessToken)) {
            isFirstClick = false;
            showLoadingDialog(this);
            // A null page token asks for the first page. The returned images are appended, and
            // nextPageToken is stored on the album for later pages.
            internetAlbumBusiness.getImagesOfGooglePhotoAlbum(album, accessToken, null, new OnGetGooglePhotoImagesListener() {
                @Override
                public void onSuccess(List<LocalImage> localImages, String nextPageToken) {
                    hideLoadingDialog();
                    album.addImages(localImages);
                    album.setNextPageToken(nextPageToken);
                    openContentOfAlbum(album, true);
                }

                @Override
                public void onFailed(Throwable error) {
                    Log.e(TAG, "openGooglePhotoAlbum", error);
                    hideLoadingDialog();
                    isFirstClick = true;
                    showErrorDialog(getString(R.string.app_name), getString(R.string.error_network_exception_general));
                }
            });
        }
    }

    /**
     * Returns the chosen images through galleryBusiness and then always closes this activity.
     */
    public void onSelectMultiplePhotos(List<LocalImage> localImages) {
        galleryBusiness.returnSelectedImages(AlbumsActivity.this, book, localImages, isNewBook, position);
        AlbumsActivity.this.finish();
    }

    public void setFirstClick (boolean firstClick) {
        isFirstClick = firstClick;
    }

    /**
     * Started by getImagesOfInstagram. The only work it does is to show the loading dialog in
     * onPreExecute.
     */
    public class GetInstagramImagesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog(AlbumsActivity.this);

        }
        @Override
        protected Void doInBackground(Void... voids) {

            return null;
        }
    }
}
