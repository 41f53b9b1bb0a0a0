/*
 * Drives the album picker and the screens it opens through Robolectric with a paused main looper,
 * checking how photos from the phone's media store, Google Photos, Facebook and Instagram are
 * picked and handed back to the book. setUp starts the local servers, stores an account with an
 * auth key and book 7, registers MediaStoreProvider under the "media" authority and empties the
 * static Config.extra.SELECTED_LOCAL_IMAGES list that the screens share; tearDown destroys the
 * injected instances. Tests seed photos with takePhoto or the photos service, open a screen, then
 * drive it with tapAlbum, tapPhotos and tapDone, each of which advances the main looper through
 * await. Results of child screens are passed back to the picker by hand with returnResult.
 */
package me.taldenex.simpleprints.pickers;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Images;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.login.FacebookLoginDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import localserver.PhotoServices;

import me.taldenex.simpleprints.Config;
import me.taldenex.simpleprints.LocalServers;
import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.TestScreens;
import me.taldenex.simpleprints.activity.AlbumsActivity;
import me.taldenex.simpleprints.activity.FacebookAlbumsActivity;
import me.taldenex.simpleprints.activity.GooglePhotoAlbumsActivity;
import me.taldenex.simpleprints.bookLayout.BookLayoutActivity;
import me.taldenex.simpleprints.database.datasource.AccountDataSource;
import me.taldenex.simpleprints.database.datasource.BookDataSource;
import me.taldenex.simpleprints.database.datasource.PageDataSource;
import me.taldenex.simpleprints.database.table.Album;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.LocalImage;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.database.table.Session;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.loginInstagramLayout.LoginInstagramActivity;
import me.taldenex.simpleprints.registry.ServiceRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking photos for a book: the phone's albums, one photo for a page slot, Google Photos, Facebook
 * and Instagram, against the photo services' replacements on the local server.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PhotoPickingTest {
    /**
     * The token type asked of the account manager; the renewal test caches and then peeks a token
     * under exactly this string, so it has to equal the type the app requests or the peek would
     * still see the old token.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/photoslibrary.readonly";
    /**
     * Handle on the local photo services; tests add albums through its googlePhotos, facebook and
     * instagram members before opening a screen.
     */
    private PhotoServices photos;
    private Context app;
    /**
     * Set by openGooglePhotos so returnResult can answer the very intent the picker started.
     */
    private Intent googleStarted;
    /**
     * Counter behind DATE_TAKEN: each takePhoto pre-increments it, so the first photo gets 1, the
     * second 2, and a later photo always sorts ahead when albums list newest first.
     */
    private long taken;

    /** The phone's media store: photos the test takes, queried as the system provider answers. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * One images table whose columns carry the MediaStore column names that takePhoto writes,
         * so its ContentValues map straight onto them.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // An in-memory database; setUp registers a new provider per test, so every test starts
            // with no photos.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, bucket_id TEXT, bucket_display_name TEXT,"
                    + " datetaken INTEGER, orientation INTEGER, _display_name TEXT, _data TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri is ignored: projection, selection, arguments and sort order go straight to
            // the table with no grouping, so whatever query the app builds runs as SQL on these
            // columns.
            return db.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the request uri; the first photo of a test gets id 1, so
            // its uri ends in "/1", and takePhoto returns that string as the photo's url.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            // Every row is reported as JPEG, the format takePhoto writes.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates likewise change nothing and report zero rows.
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Started first, so every screen opened later reaches the local servers.
        photos = LocalServers.start().photos();
        app = RuntimeEnvironment.getApplication();
        // Named in full because android.accounts.Account is imported too; the stored auth key
        // makes the device count as signed in.
        me.taldenex.simpleprints.database.table.Account account = new me.taldenex.simpleprints.database.table.Account();
        account.setAuthKey("key");
        ((AccountDataSource) ServiceRegistry.getService(AccountDataSource.TAG)).createAccount(account);
        // Pk 7 must match the book_pk the tests pass and the getBookByPk(7) lookup.
        Book book = new Book();
        book.setPk(7);
        book.setName("Summer");
        ((BookDataSource) ServiceRegistry.getService(BookDataSource.TAG)).createBook(book);
        // Registered under "media", the authority of MediaStore uris, so content-resolver calls on
        // Images.Media.EXTERNAL_CONTENT_URI reach MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Granted up front so the picker lists phone albums without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The selection is static and survives between tests; clearing it stops earlier picks from
        // being counted.
        Config.extra.SELECTED_LOCAL_IMAGES.clear();
    }

    @After
    public void tearDown() {
        // Lets the next test build the injected singletons afresh.
        Injection.destroyInstances();
    }

    /** Saves a JPEG of this size on the phone, in an album, as the camera app would; returns its uri. */
    private String takePhoto(String album, String name, int width, int height) throws Exception {
        // Written to the app's external files directory; its path goes into the DATA column.
        File file = new File(app.getExternalFilesDir(null), name);
        // A blank RGB image, so only the pixel size differs between photos; the first test expects
        // 400x300 to rate 1 and 800x800 to rate 10 for blur quality.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ContentValues values = new ContentValues();
        // The album name's hashCode is the bucket id, so photos given the same album name land in
        // one bucket.
        values.put(Images.ImageColumns.BUCKET_ID, album.hashCode());
        values.put(Images.ImageColumns.BUCKET_DISPLAY_NAME, album);
        values.put(Images.ImageColumns.DATE_TAKEN, ++taken);
        values.put(Images.ImageColumns.ORIENTATION, 0);
        values.put(Images.ImageColumns.DISPLAY_NAME, name);
        values.put(Images.ImageColumns.DATA, file.getPath());
        // The uri returned by the provider's insert; tests compare getImageUrl against it.
        return app.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values).toString();
    }

    /** The picker as the book layout opens it to add photos at a position. */
    private AlbumsActivity openPicker(int position) throws Exception {
        // book_pk 7 is setUp's book, is_show_done_button shows the action-bar button tapDone
        // clicks, and selected_position comes back in the result (3 in the tests).
        return (AlbumsActivity) TestScreens.open(new Intent(app, AlbumsActivity.class).putExtra("book_pk", 7L)
                .putExtra("is_show_done_button", true).putExtra("selected_position", position));
    }

    /** Runs the main looper until the condition holds: up to a minute, for a busy machine. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Calls TestScreens.waitUntil up to six times; the first true return ends the wait, and
        // fail is reached only after six false ones.
        for (int i = 0; i < 6; i++) {
            if (TestScreens.waitUntil(condition)) {
                return;
            }
        }
        fail("Timed out");
    }

    /** The activity the screen starts next (as TestScreens.waitForNextActivity, with more time). */
    private static Intent nextActivity(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable.
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static RecyclerView shownList(Activity activity, int id) throws InterruptedException {
        RecyclerView[] list = new RecyclerView[1];
        // Waits until the list exists, is shown and has at least one child, so callers get rows
        // that are laid out, not a list still loading.
        await(() -> (list[0] = activity.findViewById(id)) != null && list[0].isShown() && list[0].getChildCount() > 0);
        return list[0];
    }

    /**
     * Waits for a row of the albums list whose name equals this text exactly, then clicks it.
     */
    private static void tapAlbum(Activity activity, String name) throws InterruptedException {
        View[] row = new View[1];
        await(() -> {
            RecyclerView albums = activity.findViewById(R.id.fragment_albums_recycler_view);
            // The list is looked up again on each poll; while it is missing or hidden the loop
            // does nothing and the wait goes on.
            for (int i = 0; albums != null && albums.isShown() && i < albums.getChildCount(); i++) {
                // Only attached rows are searched; if two rows match, the later one is clicked.
                if (((TextView) albums.getChildAt(i).findViewById(R.id.row_album_name)).getText().toString().equals(name)) {
                    row[0] = albums.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        row[0].performClick();
        // The click handler re-arms itself on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the thumbnails at these positions of the grid (scrolling to each). */
    private static void tapPhotos(Activity activity, int gridId, int... positions) throws InterruptedException {
        // Positions are tapped in the order given; for each, the grid scrolls and the thumbnail
        // view inside its holder is clicked.
        RecyclerView grid = shownList(activity, gridId);
        for (int position : positions) {
            grid.scrollToPosition(position);
            // scrollToPosition only requests a layout; the holder exists once the looper has run
            // it.
            await(() -> grid.findViewHolderForAdapterPosition(position) != null);
            grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.holder_select_one_image_thumb).performClick();
        }
    }

    private static void tapDone(AppCompatActivity activity) {
        // The done button is found in the support action bar's custom view.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_right_button).performClick();
    }

    private static String footer(Activity activity) {
        // The counter text is compared with formatted strings such as selected_n_photos with "2".
        return ((TextView) activity.findViewById(R.id.select_multi_images_footer_layout_counter)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static List<LocalImage> picked(Intent result) {
        // The picks travel as a serializable list under "selected_image_urls"; the cast is
        // unchecked.
        return (List<LocalImage>) result.getSerializableExtra("selected_image_urls");
    }

    /**
     * Hands the result the finished screen set back to the screen that started it, as the system
     * does: with a copy of the picks made when it finished, before it cleared its shared selection.
     */
    private static void returnResult(Activity to, Intent started, Activity from, List<LocalImage> picks) {
        // A child screen sets its result as it finishes, so it must be finishing here.
        assertTrue(from.isFinishing());
        Intent result = shadowOf(from).getResultIntent();
        // The child's result code goes back unchanged; with picks given, a copy of its result
        // intent gets them as an ArrayList, leaving the child's own intent untouched.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), picks == null ? result : new Intent(result).putExtra("selected_image_urls", new ArrayList<>(picks)));
    }

    @Test
    public void phonePhotosPickedForANewBookOpenTheBookWithThem() throws Exception {
        // Taken first, small gets DATE_TAKEN 1 and large 2, so large sits at grid position 0.
        String small = takePhoto("Camera", "small.jpg", 400, 300);
        String large = takePhoto("Camera", "large.jpg", 800, 800);
        // is_new_book, unlike openPicker, makes done open the book screen instead of returning a
        // result.
        AlbumsActivity picker = (AlbumsActivity) TestScreens.open(new Intent(app, AlbumsActivity.class).putExtra("book_pk", 7L)
                .putExtra("is_show_done_button", true).putExtra("is_new_book", true));
        tapAlbum(picker, "Camera");
        tapPhotos(picker, R.id.select_multi_images_gallery, 0, 1);
        // Both taps counted: the footer reads the two-photo text.
        assertEquals(app.getString(R.string.selected_n_photos, "2"), footer(picker));
        // The album lists the newest first; the blur check marks the small photo as low quality.
        List<LocalImage> selection = new ArrayList<>(Config.extra.SELECTED_LOCAL_IMAGES);
        assertEquals(large, selection.get(0).getImageUrl());
        assertEquals(10, selection.get(0).getImage().getBlurryQuality());
        assertEquals(small, selection.get(1).getImageUrl());
        assertEquals(1, selection.get(1).getImage().getBlurryQuality());
        tapDone(picker);

        // Done starts BookLayoutActivity with book 7, the new-book flag and the picks.
        Intent book = nextActivity(picker);
        assertEquals(BookLayoutActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(7, book.getLongExtra("book_pk", 0));
        assertTrue(book.getBooleanExtra("is_new_book", false));
        assertTrue(book.hasExtra("selected_image_urls"));
        assertTrue(picker.isFinishing());
        // The selection, handed on, is cleared for the next pick.
        assertTrue(Config.extra.SELECTED_LOCAL_IMAGES.isEmpty());
    }

    @Test
    public void onePhotoPickedForAPageSlotIsReturnedToThePageEditor() throws Exception {
        // b is taken after a, so it is newer and shows at position 0, the one tapped below.
        takePhoto("Camera", "a.jpg", 400, 300);
        String chosen = takePhoto("Camera", "b.jpg", 400, 300);
        Page page = new Page();
        page.setType(Page.Type.SIDE_BY_SIDE);
        // is_editing_image with the done button hidden gives the single-image grid, where one tap
        // ends the pick.
        AlbumsActivity picker = (AlbumsActivity) TestScreens.open(new Intent(app, AlbumsActivity.class)
                .putExtra("selected_position", 1).putExtra("is_show_done_button", false).putExtra("page", page)
                .putExtra("page_type", Page.Type.SIDE_BY_SIDE).putExtra("is_editing_image", true)
                .putExtra("component_images", new ArrayList<>()));
        tapAlbum(picker, "Camera");
        tapPhotos(picker, R.id.select_one_image_gallery, 0);

        // A single tap finished the picker; no done tap was needed.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(chosen, ((LocalImage) result.getSerializableExtra("selected_local_image")).getImageUrl());
        // Position and page type come back so the page editor knows which slot of which layout to
        // fill.
        assertEquals(1, result.getIntExtra("selected_position", 0));
        assertEquals(Page.Type.SIDE_BY_SIDE, result.getSerializableExtra("page_type"));
    }

    /** Opens Google Photos from the picker and answers the account chooser with this Google account. */
    private GooglePhotoAlbumsActivity openGooglePhotos(AlbumsActivity picker, String email) throws Exception {
        // The "Google Photos" row starts GooglePhotoAlbumsActivity; its intent is kept in
        // googleStarted.
        tapAlbum(picker, "Google Photos");
        googleStarted = nextActivity(picker);
        GooglePhotoAlbumsActivity google = (GooglePhotoAlbumsActivity) TestScreens.open(googleStarted);
        // The Google screen first starts the account chooser, which must target the Play services
        // package.
        Intent chooser = shadowOf(google).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms", chooser.getPackage());
        // The account is added only when none exists, so one a test set up beforehand keeps its
        // cached token.
        if (AccountManager.get(app).getAccountsByType("com.google").length == 0) {
            shadowOf(AccountManager.get(app)).addAccount(new Account(email, "com.google"));
        }
        // Answers the chooser with the account name and type, as the chooser's result carries
        // them.
        shadowOf(google).receiveResult(chooser, Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, email).putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
        return google;
    }

    @Test
    public void googlePhotosPickedPageByPageAreReturnedToTheBook() throws Exception {
        takePhoto("Camera", "a.jpg", 400, 300);
        // 33 photos, three more than the first load holds.
        photos.googlePhotos.addAlbum("ana@example.com", "Trip", 33);
        AlbumsActivity picker = openPicker(3);
        GooglePhotoAlbumsActivity google = openGooglePhotos(picker, "ana@example.com");
        tapAlbum(google, "Trip");
        RecyclerView grid = shownList(google, R.id.select_multi_images_gallery);
        // The first load shows 30; the other 3 need another page.
        assertEquals(30, grid.getAdapter().getItemCount());
        // Scrolling to the end loads the album's next page.
        grid.scrollToPosition(29);
        // 30 + 3 = 33 once the second page arrives.
        await(() -> grid.getAdapter().getItemCount() == 33);
        // Position 32 is the last photo, from the second page.
        tapPhotos(google, R.id.select_multi_images_gallery, 32);
        // Copied before done, since done empties the shared selection.
        List<LocalImage> picks = new ArrayList<>(Config.extra.SELECTED_LOCAL_IMAGES);
        tapDone(google);

        assertEquals(Activity.RESULT_OK, shadowOf(google).getResultCode());
        assertEquals(1, picks.size());
        String url = picks.get(0).getImageUrl();
        // The url is the assertion message, so a mismatch prints it.
        assertTrue(url, url.startsWith(app.getString(R.string.google_photos_link) + "/media/") && url.endsWith("_32=w960-h720"));

        // The picker gets Google's result with the saved picks, as if Google Photos had returned.
        returnResult(picker, googleStarted, google, picks);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(url, picked(shadowOf(picker).getResultIntent()).get(0).getImageUrl());
        // The picker keeps the position 3 it was opened with.
        assertEquals(3, shadowOf(picker).getResultIntent().getIntExtra("selected_position", 0));
    }

    @Test
    public void aTokenRefusedByGooglePhotosIsRenewedAndTheAlbumsShow() throws Exception {
        takePhoto("Camera", "a.jpg", 400, 300);
        photos.googlePhotos.addAlbum("ana@example.com", "Trip", 2);
        Account account = new Account("ana@example.com", "com.google");
        shadowOf(AccountManager.get(app)).addAccount(account);
        // A cached token under SCOPE that the server never issued; after the albums load the cache
        // must hold something else, so the app has to drop it and fetch a new one.
        AccountManager.get(app).setAuthToken(account, SCOPE, "expired");

        GooglePhotoAlbumsActivity google = openGooglePhotos(openPicker(3), "ana@example.com");
        tapAlbum(google, "Trip");
        // peekAuthToken reads only the cache and fetches nothing, so a non-null value other than
        // "expired" shows a new token was stored.
        String token = AccountManager.get(app).peekAuthToken(account, SCOPE);
        assertNotNull(token);
        assertNotEquals("expired", token);
    }

    @Test
    public void anEmptyGooglePhotosAlbumIsNotListed() throws Exception {
        takePhoto("Camera", "a.jpg", 400, 300);
        // An album with no photos for this account.
        photos.googlePhotos.addAlbum("bo@example.com", "Nothing yet", 0);
        GooglePhotoAlbumsActivity google = openGooglePhotos(openPicker(3), "bo@example.com");
        // Waits for the no-album alert; with nothing to list, the albums list stays hidden.
        await(() -> {
            View alert = google.findViewById(R.id.fragment_albums_not_album_alert);
            return alert != null && alert.isShown();
        });
        assertFalse(google.findViewById(R.id.fragment_albums_recycler_view).isShown());
    }

    @Test
    public void facebookPhotosPickedAfterLogInAreReturnedToTheBook() throws Exception {
        // Two albums for member 1001, one empty; the list shown later has one row, so the empty
        // one is left out.
        photos.facebook.addAlbum("1001", "Beach", 7);
        photos.facebook.addAlbum("1001", "Empty", 0);
        AlbumsActivity picker = openPicker(3);
        Album facebookAlbum = new Album("0", "Facebook");
        facebookAlbum.setType(Album.Type.FACEBOOK);
        // Opened through openAlbum with a FACEBOOK album instead of tapping a row.
        picker.openAlbum(facebookAlbum);
        Intent started = nextActivity(picker);
        FacebookAlbumsActivity facebook = (FacebookAlbumsActivity) TestScreens.open(started);

        // The login dialog: the member signs in and the SDK's login screen answers with a token.
        Intent login = shadowOf(facebook).getNextStartedActivityForResult().intent;
        // The login request is answered with member 1001 and a token the local Facebook service
        // issued for them.
        shadowOf(facebook).receiveResult(login, Activity.RESULT_OK, FacebookLoginDialog.signIn(login, "1001", photos.facebook.signIn("1001")));

        RecyclerView albums = shownList(facebook, R.id.fragment_albums_recycler_view);
        assertEquals(1, albums.getAdapter().getItemCount());
        tapAlbum(facebook, "Beach");
        RecyclerView grid = shownList(facebook, R.id.select_multi_images_gallery);
        assertEquals(7, grid.getAdapter().getItemCount());
        // Position 6 is the last of the 7 photos.
        tapPhotos(facebook, R.id.select_multi_images_gallery, 6);
        List<LocalImage> picks = new ArrayList<>(Config.extra.SELECTED_LOCAL_IMAGES);
        tapDone(facebook);

        // The tallest of the photo's sizes.
        assertTrue(picks.get(0).getImageUrl(), picks.get(0).getImageUrl().endsWith("_6?height=720"));
        // The picker gets Facebook's result with the saved picks.
        returnResult(picker, started, facebook, picks);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(picks.get(0).getImageUrl(), picked(shadowOf(picker).getResultIntent()).get(0).getImageUrl());
    }

    @Test
    public void instagramPhotosPickedAfterLogInAreReturnedToTheBook() throws Exception {
        // Seven photos in member mia's feed.
        photos.instagram.addAlbum("mia", "feed", 7);
        AlbumsActivity picker = openPicker(3);
        Album instagramAlbum = new Album("1", "Instagram");
        instagramAlbum.setType(Album.Type.INSTAGRAM);
        picker.openAlbum(instagramAlbum);
        Intent started = nextActivity(picker);
        // Built here rather than with TestScreens.open so the test holds the controller and can
        // end the login screen itself.
        ActivityController<LoginInstagramActivity> controller = Robolectric.buildActivity(LoginInstagramActivity.class, started).setup();
        LoginInstagramActivity login = controller.get();

        // The login page in the web view: the member signs in and the page redirects with a code.
        WebView web = login.findViewById(R.id.fragment_login_instagram_webview);
        // The page the web view loaded: the authorize page on the local Instagram link.
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith(app.getString(R.string.instagram_link) + "/oauth/authorize?client_id="));
        // Fetches that page as member mia with redirects off, so the 302 and its Location header,
        // the redirect with the code, can be handed to the web view client directly.
        HttpURLConnection signIn = (HttpURLConnection) new URL(page + "&member=mia").openConnection();
        signIn.setInstanceFollowRedirects(false);
        assertEquals(302, signIn.getResponseCode());
        // True means the client handled the redirect instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, signIn.getHeaderField("Location")));
        // The screen finishes once the code has been turned into a token.
        await(login::isFinishing);
        // The token lives in the Session singleton.
        assertNotNull(Session.getInstance().getInstagramToken());
        // Null picks: the login result goes back unchanged.
        returnResult(picker, started, login, null);
        // Ends the login screen's lifecycle so it does not linger.
        controller.pause().stop().destroy();

        // After log-in the picker itself shows the feed's grid.
        RecyclerView grid = shownList(picker, R.id.select_multi_images_gallery);
        assertEquals(7, grid.getAdapter().getItemCount());
        tapPhotos(picker, R.id.select_multi_images_gallery, 0);
        String url = Config.extra.SELECTED_LOCAL_IMAGES.get(0).getImageUrl();
        assertTrue(url, url.startsWith(app.getString(R.string.instagram_link) + "/media/"));
        tapDone(picker);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Session is a singleton, so the token is cleared to leave later tests signed out of
        // Instagram.
        Session.getInstance().setInstagramToken(null);
    }

    @Test
    public void anInstagramRedirectWithoutACodeClosesTheLogInScreen() throws Exception {
        AlbumsActivity picker = openPicker(3);
        Album instagramAlbum = new Album("1", "Instagram");
        instagramAlbum.setType(Album.Type.INSTAGRAM);
        picker.openAlbum(instagramAlbum);
        ActivityController<LoginInstagramActivity> controller = Robolectric.buildActivity(LoginInstagramActivity.class, nextActivity(picker)).setup();
        WebView web = controller.get().findViewById(R.id.fragment_login_instagram_webview);
        // A redirect with no code: the client still reports it handled and the login screen
        // finishes.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://photobook-app.example/ig/authorize"));
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void doneWithNoPhotoSelectedKeepsThePickerOpen() throws Exception {
        takePhoto("Camera", "a.jpg", 400, 300);
        AlbumsActivity picker = openPicker(3);
        tapAlbum(picker, "Camera");
        shownList(picker, R.id.select_multi_images_gallery);
        // Nothing tapped: done shows the error_add_image toast and the picker stays open.
        tapDone(picker);
        assertEquals(app.getString(R.string.error_add_image), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void photosPastTheBookPageLimitCannotBeSelected() throws Exception {
        PageDataSource pages = (PageDataSource) ServiceRegistry.getService(PageDataSource.TAG);
        Book book = ((BookDataSource) ServiceRegistry.getService(BookDataSource.TAG)).getBookByPk(7);
        // Fills book 7 with pages in order 1 to 300.
        for (int order = 1; order <= 300; order++) {
            Page page = new Page();
            page.setBook(book);
            page.setOrder(order);
            pages.createPage(page);
        }
        takePhoto("Camera", "a.jpg", 400, 300);
        takePhoto("Camera", "b.jpg", 400, 300);
        // Opened at position 300, the last page.
        AlbumsActivity picker = openPicker(300);
        tapAlbum(picker, "Camera");
        // Two taps, but only one is selected: the footer reads one photo and an over-limit dialog
        // appears.
        tapPhotos(picker, R.id.select_multi_images_gallery, 0, 1);

        assertEquals(app.getString(R.string.selected_1_photo), footer(picker));
        // Waits for the dialog and reads its text from android.R.id.message.
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.error_over_limit_of_images_on_top_bar),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
