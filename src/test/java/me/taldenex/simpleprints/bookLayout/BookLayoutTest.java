/*
 * Drives BookLayoutActivity against the local server. setUp signs up a new member and creates the
 * book "Summer". Each test then opens the screen, acts on its RecyclerView slots through item(),
 * and answers the picker and page editor with results given through Robolectric's shadows. Waits
 * go through waitUntil, which runs the main looper and also hands the S3 transfer service the
 * intents the app started it with, so uploads can finish. The server's view is read and changed
 * through http(), using the signed-in account's auth key, to play the part of another device; the
 * local view is read through localBook(). tearDown destroys the screen if one was built, stops the
 * upload service and clears Injection's instances.
 */
package me.taldenex.simpleprints.bookLayout;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import localserver.LocalServer;
import me.taldenex.simpleprints.LocalServers;
import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.TestScreens;
import me.taldenex.simpleprints.Uploads;
import me.taldenex.simpleprints.activity.AlbumsActivity;
import me.taldenex.simpleprints.activity.PageEditorActivity;
import me.taldenex.simpleprints.bookTypeLayout.BookTypeActivity;
import me.taldenex.simpleprints.business.ImageBusiness;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Image;
import me.taldenex.simpleprints.database.table.LocalImage;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.listener.OnCreateBookListener;
import me.taldenex.simpleprints.listener.OnDeletePageListener;
import me.taldenex.simpleprints.network.BookNetwork;
import me.taldenex.simpleprints.registry.ServiceRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The book layout: spreads, taps, arranging pages, the dedication, and the upload and sync of pages. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BookLayoutTest {

    private Application app;
    private LocalServer server;
    private Book book;
    /**
     * Stays null in a test that never opens the screen; tearDown only destroys it when it is set.
     */
    private ActivityController<BookLayoutActivity> screen;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = LocalServers.start();
        app = RuntimeEnvironment.getApplication();
        // A random address each time, so the sign-up never meets an address already registered.
        LocalServers.signUp("Ann", "ann" + UUID.randomUUID() + "@example.com", "secret");
        // Holds either the created Book or the Throwable from onFailed. A failure then makes the
        // cast below throw, which ends setUp with an error.
        AtomicReference<Object> result = new AtomicReference<>();
        Injection.destroyInstances();
        Injection.provideBooksRepository(app).createBook("Summer", new OnCreateBookListener() {
            public void onSuccess(Book data) { result.set(data); }
            public void onFailed(Throwable t) { result.set(t); }
        });
        // TestScreens' own wait is used because nothing is uploading yet.
        assertTrue(TestScreens.waitUntil(() -> result.get() != null));
        book = (Book) result.get();
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // Destroys the transfer service and clears its static reference, so the next test builds a
        // fresh one.
        Uploads.stop();
        Injection.destroyInstances();
    }

    // • Jobs

    @Test
    public void aNewMemberSeesTheTutorialUntilTheyAddPhotos() throws Exception {
        // the account as the sign-in's end leaves it: its default book makes the member new
        Injection.provideAccountRepository(app).getAccount().setDefaultBook(book);
        open();
        assertEquals(View.VISIBLE, view(R.id.fragment_book_layout_tutorial).getVisibility());
        assertEquals(View.GONE, view(R.id.fragment_book_layout_book_content).getVisibility());
        // The tutorial list shows 24 items while the member is new.
        assertEquals(24, ((RecyclerView) view(R.id.fragment_book_layout_recycler_view_tutorial)).getAdapter().getItemCount());

        assertTrue(view(R.id.fragment_book_layout_add_photos).isShown());
        view(R.id.fragment_book_layout_add_photos).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        ArrayList<LocalImage> photos = new ArrayList<>();
        photos.add(photo("first", 640, 480));
        // The result echoes the picker's selected_position, as the gallery picker does.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra("selected_image_urls", photos).putExtra("selected_position", picker.intent.getIntExtra("selected_position", 0)));
        assertTrue(waitUntil(() -> view(R.id.fragment_book_layout_book_content).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, view(R.id.fragment_book_layout_tutorial).getVisibility());
        // finished() == 1 requires both one finished local page and one post on the server.
        assertTrue(waitUntil(() -> finished() == 1));
        assertFalse(Injection.provideAccountRepository(app).isNewAccount());
    }

    @Test
    public void photosPickedForTheEmptyCoverAreUploadedStoredAndCreatedOnTheServer() throws Exception {
        // Marks the account old, so the screen opens on the book's pages rather than on the
        // tutorial of the first test.
        Injection.provideAccountRepository(app).setOld();
        open();
        // An empty book lays out 24 slots.
        assertEquals(24, pages().getAdapter().getItemCount());
        item(0).findViewById(R.id.book_editor_recycler_view_image_cover_image).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AlbumsActivity.class.getName(), picker.intent.getComponent().getClassName());
        // 10000 is the request code the albums picker is started with; the page editor uses 10010
        // below.
        assertEquals(10000, picker.requestCode);
        assertEquals(0, picker.intent.getIntExtra("selected_position", -1));

        ArrayList<LocalImage> photos = new ArrayList<>();
        photos.add(photo("wide", 640, 480));
        photos.add(photo("tall", 480, 640));
        photos.add(photo("big", 800, 600));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra("selected_image_urls", photos).putExtra("selected_position", 0));

        // All three photos must be uploaded and turned into posts before the server is read.
        assertTrue(waitUntil(() -> finished() == 3));
        JSONArray posts = posts();
        int[] widths = {640, 480, 800};
        for (int i = 0; i < 3; i++) {
            JSONObject post = posts.getJSONObject(i);
            assertEquals(i + 1, post.getInt("order"));
            // The posts take orders 1 to 3 in the order the photos were picked, and each preview
            // keeps its photo's width; for example, the tall 480 × 640 photo gives a preview 480
            // wide.
            assertEquals(widths[i], ImageIO.read(new URL(post.getString("preview_url"))).getWidth());
        }
        assertEquals(View.GONE, item(0).findViewById(R.id.book_editor_failed_to_save_layout).getVisibility());
    }

    @Test
    public void aPhotoWhoseFileNameHasAnApostropheIsUploadedToo() throws Exception {
        Injection.provideAccountRepository(app).setOld();
        open();
        item(0).findViewById(R.id.book_editor_recycler_view_image_cover_image).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        ArrayList<LocalImage> photos = new ArrayList<>();
        photos.add(photo("Ann's trip", 640, 480));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra("selected_image_urls", photos).putExtra("selected_position", 0));
        assertTrue(waitUntil(() -> finished() == 1));
    }

    @Test
    public void aBookNoLongerStoredOpensWithoutPages() throws Exception {
        Injection.provideAccountRepository(app).getAccount().setDefaultBook(book);
        // A pk 1000 above the new book's pk, so that no book is stored under it.
        screen = Robolectric.buildActivity(BookLayoutActivity.class, new Intent(app, BookLayoutActivity.class).putExtra("book_pk", book.getPk() + 1000));
        activity = screen.setup().visible().get();
        // With no book found, the pages list gets no adapter at all.
        assertNull(pages().getAdapter());
    }

    @Test
    public void tappingTheCoverShowsItsMenuAndAPhotoOpensThePageEditor() throws Exception {
        String[] ids = serverPages(3);
        refreshedBook();
        item(0).findViewById(R.id.book_editor_recycler_view_image_cover_image).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The cover slot's menu labels its caption item with the add_cover_text string.
        assertEquals(app.getString(R.string.add_cover_text), menu.getMenu().findItem(R.id.menu_add_photo_caption).getTitle());

        item(3).findViewById(R.id.book_editor_recycler_view_image_left_image).performClick();
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PageEditorActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(10010, editor.requestCode);
        Page page = Injection.providePagesRepository(app).getPageById(editor.intent.getLongExtra("SELECTED_PAGE_ID", 0));
        // Slot 3 shows the page of order 2, which is the second server page.
        assertEquals(ids[1], page.getPk());

        page.setCaption("At the lake");
        ArrayList<Page> edited = new ArrayList<>();
        edited.add(page);
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().putExtra("EDITED_PAGE_LIST", edited));
        // The caption set in the editor's result has to reach the server's post.
        assertTrue(waitUntil(() -> "At the lake".equals(post(ids[1]).optString("caption"))));
    }

    @Test
    public void pullToRefreshTakesThePagesOfTheServerAndDropsOnesDeletedThere() throws Exception {
        String[] ids = serverPages(3);
        refreshedBook();
        assertEquals(3, localBook().getPages().size());
        // Deletes the post of order 2 on the server only, so the device learns of it solely
        // through the pull below.
        http("DELETE", "/v4/books/" + book.getPk() + "/posts/" + ids[1] + "/", null);
        pull();
        assertTrue(waitUntil(() -> localBook().getPages().size() == 2 && localBook().getPageByOrder(2) == null));
        // The slot of the deleted page is left empty rather than filled. The page of order 3 stays
        // in slot 4, so the orders of the remaining pages are not closed up.
        assertNull(pageAt(3));
        assertEquals(ids[2], pageAt(4).getPk());
    }

    @Test
    public void anEmptyPageAddedOrAPageDraggedSendsTheNewOrder() throws Exception {
        String[] ids = serverPages(3);
        refreshedBook();
        // the wedge of the page of order 2 (slot 3) adds an empty page after it: order 3 becomes 4
        item(3).findViewById(R.id.book_editor_recycler_view_image_left_wedge).performClick();
        assertTrue(waitUntil(() -> post(ids[2]).optInt("order") == 4));
        // Two slots more than the empty book's 24, since the added page opened a row.
        assertEquals(26, pages().getAdapter().getItemCount());

        // drag the page of order 4 (slot 5) onto the empty slot 4 and the page of order 2 (slot 3)
        View dragged = item(5).findViewById(R.id.book_editor_recycler_view_image_left_image);
        // The long click starts the drag. Without a drag in progress, the events below would have
        // nothing to drop.
        dragged.performLongClick();
        View target = item(4);
        // getLeft and getTop are relative to the RecyclerView, so x and y are the target slot's
        // centre in the list's own coordinates, which is where the drag events are dispatched.
        float x = target.getLeft() + target.getWidth() / 2f, y = target.getTop() + target.getHeight() / 2f;
        RecyclerView list = pages();
        list.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setX(x).setY(y).build());
        list.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_LOCATION).setX(x).setY(y).build());
        list.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setX(x).setY(y).build());
        // Dropping the page of order 4 onto the empty slot brings it back to order 3 on the
        // server.
        assertTrue(waitUntil(() -> post(ids[2]).optInt("order") == 3));
    }

    @Test
    public void aPageRemovedAfterConfirmingIsDeletedOnTheServerAndRowsComeAndGo() throws Exception {
        String[] ids = serverPages(3);
        refreshedBook();
        // a key the server refuses is no delete: the page stays
        AtomicReference<Object> refused = new AtomicReference<>();
        ((BookNetwork) ServiceRegistry.getService(BookNetwork.TAG)).deletePage("expired", pageAt(4), new OnDeletePageListener() {
            public void onSuccess(Boolean deleted) { refused.set(deleted); }
            public void onFailed(Throwable t) { refused.set(t); }
        });
        assertTrue(waitUntil(() -> refused.get() != null));
        assertTrue(refused.get() instanceof Throwable);
        // post() returns an empty object when the id is missing, so matching ids proves the post
        // is still there.
        assertEquals(ids[2], post(ids[2]).optString("id"));
        item(4).findViewById(R.id.book_editor_recycler_view_image_right_remove_page).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // http() answers null for any status of 300 or more, so null here means the server no
        // longer has the post.
        assertTrue(waitUntil(() -> http("GET", "/v4/books/" + book.getPk() + "/posts/" + ids[2] + "/", null) == null));
        assertTrue(waitUntil(() -> localBook().getPages().size() == 2));

        // Slot 23 has the add-row button. Adding a row grows the list to 26, and removing it at
        // slot 25 brings the list back to 24.
        item(23).findViewById(R.id.book_editor_recycler_view_add_row_button).performClick();
        assertTrue(waitUntil(() -> pages().getAdapter().getItemCount() == 26));
        item(25).findViewById(R.id.book_editor_recycler_view_remove_row_button).performClick();
        assertTrue(waitUntil(() -> pages().getAdapter().getItemCount() == 24));
    }

    @Test
    public void theDedicationTypedIsTheBookNameOnTheServer() throws Exception {
        Injection.provideAccountRepository(app).setOld();
        open();
        // Slot 2 holds the dedication. What is typed there is saved as the book's name.
        item(2).findViewById(R.id.book_editor_recycler_view_image_blank_right_dedication_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_dedication_editor_text)).setText("For Mom");
        dialog.findViewById(R.id.dialog_dedication_editor_save).performClick();
        assertTrue(waitUntil(() -> "For Mom".equals(serverBook().optString("name"))));
        assertTrue(waitUntil(() -> "For Mom".equals(((TextView) item(2).findViewById(R.id.book_editor_recycler_view_image_blank_right_dedication)).getText().toString())));
    }

    @Test
    public void onResumeThePageMetadataOfTheServerIsTaken() throws Exception {
        String[] ids = serverPages(1);
        refreshedBook();
        // Changes only the server's metadata for the page, so the device can learn of it only by
        // fetching.
        http("PATCH", "/v4/books/" + book.getPk() + "/posts/" + ids[0] + "/", new JSONObject().put("metadata", new JSONObject().put("template", "full_page")));
        // Takes the screen out to the background and back through restart, which ends in onResume.
        screen.pause().stop().restart().start().resume();
        assertTrue(waitUntil(() -> String.valueOf(localBook().getPageByOrder(1).getMetadata()).contains("full_page")));
    }

    @Test
    public void ordersChangedOnTheServerAreSetBackBeforeThePurchase() throws Exception {
        String[] ids = serverPages(3);
        refreshedBook();
        view(R.id.fragment_book_layout_select_book_type).performClick();
        // no cover text: "later" goes on to the book type
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the posted work that starts the next activity before its intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BookTypeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // meanwhile another device swaps two pages; a second later the member taps on again
        http("PATCH", "/v4/books/" + book.getPk() + "/posts/", new JSONArray()
                .put(new JSONObject().put("id", ids[1]).put("order", 3)).put(new JSONObject().put("id", ids[2]).put("order", 2)));
        // The looper is paused, so its clock only moves here. Work posted with a delay of up to
        // one second runs before the second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view(R.id.fragment_book_layout_select_book_type).performClick();
        assertEquals(BookTypeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The app sends its own orders back, so the two swapped pages return to orders 2 and 3 on
        // the server.
        assertTrue(waitUntil(() -> post(ids[1]).optInt("order") == 2 && post(ids[2]).optInt("order") == 3));
    }

    // • Branches

    @Test
    public void aFailedUploadIsRetriedFromItsPage() throws Exception {
        Injection.provideAccountRepository(app).setOld();
        open();
        // The photo's stored image is created first, and the file is then moved away, so the
        // upload finds nothing to read and the page is marked as failed.
        LocalImage photo = photo("late", 600, 400);
        File file = new File(photo.getImage().getAbsolutePath());
        File away = new File(file.getPath() + ".away");
        assertTrue(file.renameTo(away));
        item(0).findViewById(R.id.book_editor_recycler_view_image_cover_image).performClick();
        ArrayList<LocalImage> photos = new ArrayList<>();
        photos.add(photo);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("selected_image_urls", photos).putExtra("selected_position", 0));
        assertTrue(waitUntil(() -> item(0).findViewById(R.id.book_editor_failed_to_save_layout).getVisibility() == View.VISIBLE));
        assertEquals(Page.State.UPLOADED_TO_S3_FAILED, localBook().getPageByOrder(1).getState());

        // Putting the file back lets the retry read it.
        assertTrue(away.renameTo(file));
        item(0).findViewById(R.id.book_editor_failed_to_save_layout).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu item's listener is called directly on the shadow of the menu, as a tap on the
        // item would call it.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_retry));
        assertTrue(waitUntil(() -> finished() == 1));
        // The uploaded image has the photo's width of 600, which shows the retry sent the real
        // file.
        assertEquals(600, ImageIO.read(new URL(posts().getJSONObject(0).getString("image_url"))).getWidth());
    }

    @Test
    public void removingTheEmptyPageThatOpenedARowClosesTheRow() throws Exception {
        String[] ids = serverPages(3);
        refreshedBook();
        item(3).findViewById(R.id.book_editor_recycler_view_image_left_wedge).performClick();
        assertTrue(waitUntil(() -> pages().getAdapter().getItemCount() == 26 && post(ids[2]).optInt("order") == 4));
        item(4).findViewById(R.id.book_editor_recycler_view_image_right_remove_page).performClick();
        // Removing the empty page closes the row it opened, back to 24 slots. The following page
        // returns to order 3.
        assertTrue(waitUntil(() -> pages().getAdapter().getItemCount() == 24 && post(ids[2]).optInt("order") == 3));
        assertEquals(ids[2], pageAt(4).getPk());
    }

    // • Screen

    private void open() throws Exception {
        screen = Robolectric.buildActivity(BookLayoutActivity.class, new Intent(app, BookLayoutActivity.class).putExtra("book_pk", book.getPk()));
        activity = screen.setup().visible().get();
        // A condition that is already true gives exactly one pass: one looper idle and one
        // Uploads.run.
        waitUntil(() -> true);
    }

    /** An old member opens the book and pulls it down: the pages the server holds are shown. */
    private void refreshedBook() throws Exception {
        Injection.provideAccountRepository(app).setOld();
        open();
        // The server's post count is read before the pull, so the wait knows how many pages to
        // expect locally.
        int count = posts().length();
        pull();
        assertTrue(waitUntil(() -> localBook().getPages().size() == count));
    }

    private void pull() {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) view(R.id.fragment_book_layout_swipe_refresh_layout);
        // setRefreshing only shows the spinner and does not call the listener, so onRefresh is
        // called directly on the fragment in book_layout_content.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ((BookLayoutActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.book_layout_content)).onRefresh();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private RecyclerView pages() {
        return (RecyclerView) view(R.id.fragment_book_layout_recycler_view_pages);
    }

    /** The view of a slot of the book, scrolled into sight as a finger does (the background follows). */
    private View item(int position) {
        // Up to 100 rounds. Each round idles the looper and returns the slot's view only once it
        // lies wholly inside the list's height. Otherwise it scrolls 50 px up if the slot is cut
        // off at the top or the first child shown comes after it, and 50 px down in every other
        // case. For example, with slots 0 to 5 in view, asking for slot 23 scrolls down each round
        // until it appears.
        RecyclerView list = pages();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && holder.itemView.getTop() >= 0 && holder.itemView.getBottom() <= list.getHeight()) {
                return holder.itemView;
            }
            list.scrollBy(0, holder != null && holder.itemView.getTop() < 0
                    || list.getChildAdapterPosition(list.getChildAt(0)) > position ? -50 : 50);
        }
        throw new AssertionError("no slot " + position);
    }

    /** The page of a slot, as the stored book lays its pages out. */
    private Page pageAt(int position) {
        // Slots are indexed as the stored book lays them out; an empty slot gives null.
        return localBook().getListOfPagesOnBookLayout().get(position);
    }

    private Book localBook() {
        return Injection.provideBooksRepository(app).getBookWithPages(book.getPk());
    }

    /**
     * Counts the local pages in the FINISH state, but returns the count only when the server holds
     * exactly that many posts, and -1 otherwise. For example, three finished pages with two posts
     * give -1, so finished() == n needs both sides to agree.
     */
    private int finished() {
        int count = 0;
        for (Page page : localBook().getPages()) {
            count += page.getState() == Page.State.FINISH ? 1 : 0;
        }
        return posts().length() == count ? count : -1;
    }

    /** Runs the main looper and the upload service until the condition holds, or 10 s pass. */
    private boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        return TestScreens.waitUntil(() -> {
            // The transfer service runs only when it is handed its intents, so each round passes
            // them on before the condition is checked.
            Uploads.run();
            return condition.getAsBoolean();
        });
    }

    // • Photos and the server

    /** A photo of the phone as the gallery picker gives it: a JPEG file and its stored image. */
    private LocalImage photo(String name, int width, int height) throws Exception {
        // Writes a real JPEG at quality 90 into the app's external files directory, so the upload
        // has bytes to read.
        File file = new File(app.getExternalFilesDir(null), name + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String uri = Uri.fromFile(file).toString();
        Image image = new Image(name, name + ".jpg", uri, uri, "camera", 0);
        image.setType(Image.Type.CAMERA);
        image.setAbsolutePath(file.getAbsolutePath());
        ((ImageBusiness) ServiceRegistry.getService(ImageBusiness.TAG)).createImage(image);
        LocalImage localImage = new LocalImage(uri, 0);
        localImage.setImage(image);
        localImage.setSource(Page.Source.CAMERA);
        return localImage;
    }

    /** Pages made on another device: posts of orders 1..count with stored images. */
    private String[] serverPages(int count) throws Exception {
        String[] ids = new String[count];
        for (int i = 0; i < count; i++) {
            // Each server page gets its own 64 × 48 JPEG, stored on the server under a random id
            // and posted with order i + 1, so three pages take orders 1, 2 and 3.
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", jpeg);
            ids[i] = UUID.randomUUID().toString();
            http("POST", "/v4/books/" + book.getPk() + "/posts/", new JSONObject().put("id", ids[i]).put("order", i + 1)
                    .put("image_url", server.putImage("other-device/" + ids[i] + ".jpg", jpeg.toByteArray())));
        }
        return ids;
    }

    private JSONObject serverBook() {
        return (JSONObject) http("GET", "/v4/books/" + book.getPk() + "/", null);
    }

    private JSONArray posts() {
        return serverBook().optJSONArray("posts");
    }

    private JSONObject post(String id) {
        JSONArray posts = posts();
        for (int i = 0; i < posts.length(); i++) {
            if (posts.optJSONObject(i).optString("id").equals(id)) {
                return posts.optJSONObject(i);
            }
        }
        // An empty object makes optInt return 0 and optString return "" for a missing post, rather
        // than throwing.
        return new JSONObject();
    }

    /** A request as another device would send it; the JSON answered, or null on an error. */
    private Object http(String method, String path, Object body) {
        try {
            // Uses the server_link resource and the auth key of the account stored on the device,
            // so the request acts as the same member.
            String link = app.getString(R.string.server_link) + path + "?auth_key=" + Injection.provideAccountRepository(app).getAccount().getAuthKey();
            HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    // The body's toString gives its JSON text, which is sent as UTF-8.
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // A status of 300 or more gives null rather than an exception, which lets callers wait
            // for a post to disappear.
            if (connection.getResponseCode() >= 300) {
                return null;
            }
            String text = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // An empty reply becomes an empty object. Any other reply is parsed as a JSON value,
            // an object or an array, depending on the endpoint.
            return text.isEmpty() ? new JSONObject() : new org.json.JSONTokener(text).nextValue();
        } catch (Exception e) {
            // Any failure to connect or parse stops the test with an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
