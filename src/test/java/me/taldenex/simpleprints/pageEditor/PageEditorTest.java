/*
 * Robolectric tests that drive the page editor screen against a book stored through the registry's
 * data sources, with local servers started and a fresh account signed up for each test. Each test
 * builds pages with page() and photo(), opens the screen on one page with open(), and then presses
 * views, drags and swipes through the helpers below. It calls settle() after each step so that
 * queued main-thread and background work finishes before it asserts. Most tests end by saving and
 * reading the edited page back from the result intent and from the stored rows. The DraggingView
 * shadow keeps the ClipData of the last drag in a static field so that drop() can replay the
 * events for it, and tearDown settles and destroys the screen before the injected instances are
 * dropped.
 */
package me.taldenex.simpleprints.pageEditor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;


import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import me.taldenex.simpleprints.LocalServers;
import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.TestScreens;
import me.taldenex.simpleprints.activity.AlbumsActivity;
import me.taldenex.simpleprints.activity.PageEditorActivity;
import me.taldenex.simpleprints.data.local.AddedImageLocalDataSource;
import me.taldenex.simpleprints.database.datasource.BookDataSource;
import me.taldenex.simpleprints.database.datasource.ComponentImageDataSource;
import me.taldenex.simpleprints.database.datasource.PageDataSource;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.ComponentImage;
import me.taldenex.simpleprints.database.table.Image;
import me.taldenex.simpleprints.database.table.LocalImage;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.fragment.pageEditor.PageEditorBaseFragment;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.ImageViewUtil;
import me.taldenex.simpleprints.widget.TouchImageView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page editor (B.19-20): layouts from the style strip, photos put in slots from the top bar and
 * the picker, the photo menu, pan, captions and save, on a book stored as the app keeps it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PageEditorTest.DraggingView.class)
public class PageEditorTest {
    /**
     * Each photo() file is one solid colour, so colour() can compare a slot's centre pixel against
     * these constants; it returns 0 for an empty slot, which matches none of them.
     */
    private static final int GRAY = Color.GRAY, RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE;
    private final Context app = RuntimeEnvironment.getApplication();
    private Book book;
    /**
     * Stays null until open() runs; tearDown() and settle() both check for that.
     */
    private ActivityController<PageEditorActivity> editor;

    @Before
    public void setUp() throws Exception {
        LocalServers.start();
        // The random part makes each sign-up use a new address, so repeated runs never reuse an
        // account.
        LocalServers.signUp("Ann", "ann" + UUID.randomUUID() + "@example.com", "secret");
        book = new Book();
        book.setPk(7);
        book.setName("Summer");
        ((BookDataSource) ServiceRegistry.getService(BookDataSource.TAG)).createBook(book);
        // Every book starts with this order-1 gray page, so the page a test opens with order 2 is
        // the one shown() finds under tag "PageEditorAdapter - 2".
        page(1, Page.Type.FULL_PAGE, GRAY);
    }

    @After
    public void tearDown() throws Exception {
        // Null when a test never opened the screen, and then there is nothing to settle or tear
        // down.
        if (editor != null) {
            // The screen's queued tasks end within this test, not in the next one's database.
            settle();
            // The controller moves through the lifecycle in order, and destroy only comes after
            // stop.
            editor.pause().stop().destroy();
        }
        Injection.destroyInstances();
    }

    @Test
    public void theStyleStripLaysThePageOutInEachOfTheLayouts() throws Exception {
        PageEditorActivity activity = open(page(2, Page.Type.SIDE_BY_SIDE, RED, BLUE));
        // The strip is found as the parent of one known button, and its children are indexed by
        // Page.Type ordinal.
        ViewGroup strip = (ViewGroup) activity.findViewById(R.id.page_editor_horizontal_stitch_full_page).getParent();
        assertEquals(21, strip.getChildCount());
        // The button of the page's current layout is disabled, so the loop skips it rather than
        // clicking a disabled view.
        assertFalse(strip.getChildAt(Page.Type.SIDE_BY_SIDE.ordinal()).isEnabled());
        for (int i = 0; i < 21; i++) {
            if (i == Page.Type.SIDE_BY_SIDE.ordinal()) continue;
            strip.getChildAt(i).performClick();
            settle();
            // Example: clicking child 0 must switch the page to Page.Type.values()[0], and that
            // button then becomes the disabled one.
            assertEquals(Page.Type.values()[i], shown().getType());
            assertFalse(strip.getChildAt(i).isEnabled());
            List<TouchImageView> slots = slots();
            // Red stays first and blue second in every layout; a one-slot layout shows only the
            // red photo.
            assertEquals(RED, colour(slots.get(0)));
            if (slots.size() > 1) assertEquals(BLUE, colour(slots.get(1)));
        }
    }

    @Test
    public void aLayoutWithMoreSlotsThanPhotosLeavesTheRestEmptyAndWhite() throws Exception {
        // With a single colour, page() stores no component images, so the only photo is the page's
        // own red file.
        PageEditorActivity activity = open(page(2, Page.Type.FULL_PAGE, RED));
        activity.findViewById(R.id.page_editor_horizontal_stitch_2_by_2).performClick();
        settle();
        List<TouchImageView> slots = slots();
        assertEquals(RED, colour(slots.get(0)));
        for (int i = 1; i < 4; i++) {
            assertNull(slots.get(i).getDrawable());
            // The first child of each empty slot's parent is expected to be visible, and it is
            // what an empty slot shows in place of a photo.
            assertEquals(View.VISIBLE, ((ViewGroup) slots.get(i).getParent()).getChildAt(0).getVisibility());
        }
        Page saved = saveEditedPage(activity);
        assertEquals(Page.Type.TWO_BY_TWO, saved.getType());
        // The template specification lists one entry, matching the one photo placed, and not the
        // four slots.
        assertEquals(1, new JSONObject(saved.getMetadata()).getJSONObject("template").getJSONArray("specification").length());
        byte[] png = java.nio.file.Files.readAllBytes(new File(saved.getBaseImage().getAbsolutePath()).toPath());
        Bitmap collage = android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(2690, collage.getWidth());
        assertEquals(RED, collage.getPixel(700, 700));
        // OR-ing in 0xff000000 sets the alpha byte to opaque, so a white pixel passes whatever
        // alpha the PNG gives it; the x values 700 and 2000 lie on either side of 1345, half the
        // expected width.
        assertEquals(Color.WHITE, collage.getPixel(2000, 700) | 0xff000000);
        assertEquals(Color.WHITE, collage.getPixel(2000, 2000) | 0xff000000);
    }

    @Test
    public void photosGoIntoSlotsFromTheTopBarAndThePicker() throws Exception {
        PageEditorActivity activity = open(page(2, Page.Type.TWO_BY_TWO, RED, BLUE));
        List<TouchImageView> slots = slots();

        // "+" on the top bar picks a photo to keep there.
        topBar().findViewHolderForAdapterPosition(0).itemView.performClick();
        // The "+" item opens the albums screen for a result, and the test answers that request
        // directly with receiveResult.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AlbumsActivity.class.getName(), picker.intent.getComponent().getClassName());
        String green = photo("top", GREEN);
        LocalImage chosen = new LocalImage(green, 0);
        chosen.setImage(new Image());
        chosen.getImage().setAbsolutePath(green);
        ArrayList<LocalImage> chosenList = new ArrayList<>();
        chosenList.add(chosen);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("selected_image_urls", chosenList));
        settle();
        // The adapter count minus two is read as the number of added photos, so it goes from 0 to
        // 1 here.
        assertEquals(1, topBar().getAdapter().getItemCount() - 2);
        assertEquals(green, AddedImageLocalDataSource.getInstance(app).getAddedImagesOfBook(book.getId()).get(0).getUrl());

        // Long-press the photo on the top bar and let it go over the third slot.
        View topBarPhoto = topBar().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.row_added_page_image_view);
        // The long press starts a drag, and DraggingView keeps the ClipData it hands over for
        // drop() to deliver.
        topBarPhoto.performLongClick();
        drop((View) slots.get(2).getParent(), DraggingView.clip);
        settle();
        assertEquals(GREEN, colour(slots.get(2)));
        // Once a top-bar photo is placed in a slot, it leaves both the bar and the stored list of
        // added photos.
        assertEquals(0, topBar().getAdapter().getItemCount() - 2);
        assertTrue(AddedImageLocalDataSource.getInstance(app).getAddedImagesOfBook(book.getId()).isEmpty());

        // Remove the second photo from its menu, then tap the empty slot and pick another.
        slots.get(1).performClick();
        // The click on slot 1 opens a popup menu, and clickMenuItem acts on that latest menu.
        clickMenuItem(R.id.display_image_remove_photo);
        assertNull(slots.get(1).getDrawable());
        tap((View) slots.get(1).getParent());
        picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AlbumsActivity.class.getName(), picker.intent.getComponent().getClassName());
        // Tapping an empty slot opens the picker with that slot's index, which the reply below
        // sends back along with the page type.
        assertEquals(1, picker.intent.getIntExtra("selected_position", -1));
        String blue = photo("picked", BLUE);
        Intent picked = new Intent().putExtra("selected_position", 1)
                .putExtra("selected_local_image", new LocalImage(blue, 0))
                .putExtra("page_type", Page.Type.TWO_BY_TWO);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        settle();
        assertEquals(BLUE, colour(slots.get(1)));
        assertEquals(GREEN, colour(slots.get(2)));

        Page saved = saveEditedPage(activity);
        // Three component images remain: red at 0, the picked blue at 1 and the dropped green at
        // 2; the empty fourth slot adds none.
        assertEquals(3, saved.getComponentImages().size());
        assertEquals(blue, saved.getComponentImages().get(1).getLocalUrl());
        assertEquals(green, saved.getComponentImages().get(2).getLocalUrl());
    }

    @Test
    public void aPhotoTurnsAndPansAndTheSavedCropFollows() throws Exception {
        PageEditorActivity activity = open(page(2, Page.Type.SIDE_BY_SIDE, RED, BLUE));
        TouchImageView photo = slots().get(0);
        // photo() makes 40x30 files, so the drawable starts wider than it is tall.
        assertTrue(photo.getDrawable().getIntrinsicWidth() > photo.getDrawable().getIntrinsicHeight());
        photo.performClick();
        clickMenuItem(R.id.display_image_rotate_photo);
        settle();
        // The slot is looked up again after the rotation instead of reusing the earlier reference.
        photo = slots().get(0);
        assertTrue(photo.getDrawable().getIntrinsicWidth() < photo.getDrawable().getIntrinsicHeight());

        String before = ImageViewUtil.getCropRect(photo);
        // Dragging left by a quarter of the width moves the view onto the photo's right side, so
        // the first field of the crop rect, its left edge, grows.
        swipe(photo, -photo.getWidth() / 4f);
        String after = ImageViewUtil.getCropRect(photo);
        assertNotEquals(before, after);
        assertTrue(Float.parseFloat(after.split(",")[0]) > Float.parseFloat(before.split(",")[0]));

        Page saved = saveEditedPage(activity);
        ComponentImage turned = saved.getComponentImages().get(0);
        // One rotation is stored as an orientation of 270.
        assertEquals(270, turned.getOrientation());
        assertEquals(after, turned.getCropRect());
        // The crop rect must match both the page returned to the caller and the stored component
        // image.
        assertEquals(after, componentImagesOf(saved).get(0).getCropRect());
    }

    @Test
    public void aCaptionIsTypedOnThePageAndSavedWithIt() throws Exception {
        Page page = page(2, Page.Type.FULL_PAGE, RED);
        // a page out of sight, its photo not uploaded yet, with a caption typed on an earlier visit
        Page earlier = page(8, Page.Type.FIT_TO_PAGE, BLUE, BLUE);
        earlier.setBaseURL(null);
        earlier.setIsEditing(true);
        // The second argument is passed as true when this page is stored again with its changed
        // fields.
        pages().updatePage(earlier, true);
        PageEditorActivity activity = open(page);
        activity.findViewById(R.id.page_editor_tabs_layout_caption).performClick();
        settle();
        EditText caption = shown().getView().findViewById(R.id.fragment_page_editor1_edit_text);
        assertEquals(View.VISIBLE, caption.getVisibility());
        caption.setText("Beach day");
        settle();
        TextView shownCaption = shown().getView().findViewById(R.id.fragment_page_editor1_caption_text_view);
        assertEquals("Beach day", shownCaption.getText().toString());
        // Typed text is stored at once as the page's temporary caption, before any save.
        assertEquals("Beach day", pages().getPageById(page.getId()).getLocalTempCaption());

        Page saved = saveEditedPage(activity);
        assertEquals("Beach day", saved.getCaption());
        // Saving copies the caption to the returned page and to the stored row.
        assertEquals("Beach day", pages().getPageById(page.getId()).getCaption());
    }

    @Test
    public void aCaptionOverTwoHundredCharactersIsRefused() throws Exception {
        Page page = page(2, Page.Type.FULL_PAGE, RED);
        PageEditorActivity activity = open(page);
        activity.findViewById(R.id.page_editor_tabs_layout_caption).performClick();
        settle();
        EditText caption = shown().getView().findViewById(R.id.fragment_page_editor1_edit_text);
        caption.setText("Beach day");
        settle();
        // 201 characters is one over the limit: the field goes back to the last accepted text, and
        // an alert shows the limit message.
        caption.setText("a".repeat(201));
        settle();
        assertEquals("Beach day", caption.getText().toString());
        assertEquals(app.getString(R.string.error_limit_exceeded_message), alertMessage());
        assertEquals("Beach day", pages().getPageById(page.getId()).getLocalTempCaption());
        // Exactly 200 characters is accepted, so the limit includes 200.
        caption.setText("a".repeat(200));
        settle();
        assertEquals("a".repeat(200), pages().getPageById(page.getId()).getLocalTempCaption());
    }

    @Test
    public void aTopBarPhotoDroppedOnAFilledSlotTakesTheNextFreeOne() throws Exception {
        // Page 3 exists only to appear on the top bar as a green photo that can be dragged.
        page(3, Page.Type.FULL_PAGE, GREEN);
        open(page(2, Page.Type.TWO_BY_TWO, RED, BLUE));
        View topBarPhoto = topBar().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.row_added_page_image_view);
        topBarPhoto.performLongClick();
        List<TouchImageView> slots = slots();
        // Slot 0 already holds red, so the dropped green goes to slot 2, the first empty slot, and
        // slot 3 stays empty.
        drop((View) slots.get(0).getParent(), DraggingView.clip);
        settle();
        assertEquals(RED, colour(slots.get(0)));
        assertEquals(BLUE, colour(slots.get(1)));
        assertEquals(GREEN, colour(slots.get(2)));
        assertNull(slots.get(3).getDrawable());
    }

    @Test
    public void savingAfterAPageWasDroppedOnAFullPageGrowsItAndAsksToRemoveTheDuplicate() throws Exception {
        Page other = page(3, Page.Type.FULL_PAGE, GREEN);
        Page page = page(2, Page.Type.FULL_PAGE, RED);
        PageEditorActivity activity = open(page);
        // Here the item at position 2 is expected to carry page 3's green photo.
        View topBarPhoto = topBar().findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.row_added_page_image_view);
        topBarPhoto.performLongClick();
        drop((View) slots().get(0).getParent(), DraggingView.clip);
        settle();
        // Dropping a second photo on a one-slot page changes its layout to ABOVE_AND_BELOW, with
        // the page's own photo first.
        assertEquals(Page.Type.ABOVE_AND_BELOW, shown().getType());
        assertEquals(RED, colour(slots().get(0)));
        assertEquals(GREEN, colour(slots().get(1)));

        clickSave(activity);
        // Because page 3's photo now sits on this page, saving first asks whether to remove that
        // duplicate.
        assertEquals(app.getString(R.string.page_editor_delete_duplicated_photos_message), alertMessage());
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's handler posts work to the main looper, and idling runs it until the screen
        // finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<?> duplicated = (List<?>) result.getSerializableExtra("DUPLICATED_PAGE_LIST");
        // The page whose photo was taken comes back as the duplicate, and the caller receives it
        // to remove.
        assertEquals(other.getId(), ((Page) duplicated.get(0)).getId());
        Page edited = (Page) ((List<?>) result.getSerializableExtra("EDITED_PAGE_LIST")).get(0);
        assertEquals(Page.Type.ABOVE_AND_BELOW, edited.getType());
        assertEquals(2, componentImagesOf(edited).size());
        // The page it replaces is deleted on the server, then here once the server answers.
        assertTrue(TestScreens.waitUntil(() -> pages().getPageById(page.getId()) == null));
    }

    /** A drag started here has no window server to carry it: what the view hands over is kept. */
    @Implements(View.class)
    public static class DraggingView extends ShadowView {
        /**
         * Static so the test can read it after the shadowed view method has run. It holds the last
         * drag's data, so each test long-presses before it calls drop().
         */
        static ClipData clip;

        @Implementation
        protected boolean startDragAndDrop(ClipData data, View.DragShadowBuilder shadow, Object localState, int flags) {
            clip = data;
            // Returning true reports the drag as started to the calling view.
            return true;
        }
    }

    // --- the book, as the app stores it

    private Page page(int order, Page.Type type, int... colours) throws Exception {
        // Example: page(2, SIDE_BY_SIDE, RED, BLUE) stores page2.png in red as the page photo,
        // with component images page2_0 (red, position 0) and page2_1 (blue, position 1).
        Page page = new Page();
        page.setBook(book);
        page.setOrder(order);
        page.setType(type);
        page.setLocalUrl(photo("page" + order, colours[0]));
        // The base URL points at the server's media path, and a test clears it to model a page
        // that is not uploaded yet.
        page.setBaseURL(app.getString(R.string.server_link) + "/media/page" + order + ".png");
        pages().createPage(page);
        // The colours.length > 1 check means a single colour yields no component images; with two
        // or more, every colour, the first included, gets one.
        for (int i = 0; colours.length > 1 && i < colours.length; i++) {
            ComponentImage image = new ComponentImage(photo("page" + order + "_" + i, colours[i]), 0);
            // "0,0,40,30" covers the whole 40x30 photo that photo() writes.
            image.setCropRect("0,0,40,30");
            image.setPosition(i);
            image.setPageId(page.getId());
            ((ComponentImageDataSource) ServiceRegistry.getService(ComponentImageDataSource.TAG)).createComponentImage(image);
        }
        return page;
    }

    private String photo(String name, int colour) throws Exception {
        // Files sit in the app's files dir under the given name, so calling it again with the same
        // name overwrites the file.
        File file = new File(app.getFilesDir(), name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The absolute path serves as the local URL for pages, component images and picker
        // results.
        return file.getAbsolutePath();
    }

    private static PageDataSource pages() {
        return (PageDataSource) ServiceRegistry.getService(PageDataSource.TAG);
    }

    private static List<ComponentImage> componentImagesOf(Page page) {
        return ((ComponentImageDataSource) ServiceRegistry.getService(ComponentImageDataSource.TAG)).getComponentImagesOfPage(page.getId());
    }

    // --- the screen

    private PageEditorActivity open(Page page) throws Exception {
        Intent intent = new Intent(app, PageEditorActivity.class)
                .putExtra("book_pk", book.getPk())
                .putExtra("SELECTED_PAGE_ID", page.getId());
        // setup() runs create, start and resume, and visible() attaches the window so views get
        // sizes that the tap, swipe and drop points depend on.
        editor = Robolectric.buildActivity(PageEditorActivity.class, intent).setup().visible();
        settle();
        return editor.get();
    }

    /** The page being edited: the second of the book, after the cover. */
    private PageEditorBaseFragment shown() {
        return (PageEditorBaseFragment) editor.get().getSupportFragmentManager().findFragmentByTag("PageEditorAdapter - 2");
    }

    private List<TouchImageView> slots() {
        List<TouchImageView> slots = new ArrayList<>();
        // The walk is depth-first in child order, so index i in the list is taken as slot i of the
        // layout.
        collect(shown().getView(), slots);
        return slots;
    }

    private static void collect(View view, List<TouchImageView> slots) {
        if (view instanceof TouchImageView) slots.add((TouchImageView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), slots);
        }
    }

    /** The colour in the middle of the photo a slot shows, 0 when it shows none. */
    private static int colour(TouchImageView slot) {
        // A null drawable or any non-bitmap drawable gives 0.
        if (!(slot.getDrawable() instanceof BitmapDrawable)) return 0;
        Bitmap bitmap = ((BitmapDrawable) slot.getDrawable()).getBitmap();
        // Example: a 40x30 bitmap is read at pixel (20, 15).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private RecyclerView topBar() {
        return editor.get().findViewById(R.id.page_editor_added_pages_list_recycler_view);
    }

    /** What the system sends the window when the drag is let go over the middle of a slot. */
    private static void drop(View slot, ClipData clip) {
        int[] at = new int[2];
        // The window location plus half the size gives the slot's centre in window coordinates,
        // the point at which the root routes the events.
        slot.getLocationInWindow(at);
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            // Each event goes to the root view so the framework picks the view under the point;
            // only the DROP event carries the clip data, and every event carries its description.
            slot.getRootView().dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action)
                    .setX(at[0] + slot.getWidth() / 2f).setY(at[1] + slot.getHeight() / 2f)
                    .setClipDescription(clip.getDescription()).setClipData(action == DragEvent.ACTION_DROP ? clip : null).build());
        }
    }

    private static void tap(View view) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // The coordinates are local to the view, and the event times 0 and 10 make a short press
        // that counts as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the click that the framework posts after the up event.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void swipe(View view, float dx) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            // Example: with dx = -100, the moves land at x-25, x-50, x-75 and x-100 before the up
            // event at x-100.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x + dx, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickMenuItem(int id) throws InterruptedException {
        // The latest popup is the one that the preceding slot click opened.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(id, 0);
        settle();
    }

    private void clickSave(PageEditorActivity activity) throws InterruptedException {
        // The storage write permission is granted before the nav bar's right button is pressed,
        // and settle() then lets the save's background work run.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.navBarView.findViewById(R.id.action_bar_right_button).performClick();
        settle();
    }

    /** Saves, with no duplicates to ask about: the edited page the book layout gets back. */
    private Page saveEditedPage(PageEditorActivity activity) throws InterruptedException {
        clickSave(activity);
        // On a save with nothing to ask about, the screen finishes with RESULT_OK, and the first
        // page in EDITED_PAGE_LIST is returned.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return (Page) ((List<?>) shadowOf(activity).getResultIntent().getSerializableExtra("EDITED_PAGE_LIST")).get(0);
    }

    private static AlertDialog latestAlert() {
        AlertDialog alert = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // It keeps the last AlertDialog still showing in the shown-dialog list, or null when
            // there is none, and alertMessage() then fails on null.
            if (dialog instanceof AlertDialog && dialog.isShowing()) alert = (AlertDialog) dialog;
        }
        return alert;
    }

    private static String alertMessage() {
        return ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString();
    }

    /** Runs the screen until the work it started in the background (image loads, saving) is done. */
    private void settle() throws InterruptedException {
        // Each of the three rounds first drains the main looper, then queues an empty AsyncTask
        // and waits for its onPostExecute. With execute() running tasks one at a time in order,
        // that shows the tasks queued before it are done, and the extra rounds cover work that
        // those tasks queue in turn.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AtomicBoolean done = new AtomicBoolean();
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    done.set(true);
                }
            }.execute();
            assertTrue(TestScreens.waitUntil(done::get));
        }
        // It then waits until no slot holds a drawable other than a bitmap, so an image still
        // loading is not read as a photo. When there is no screen, fragment or fragment view, the
        // list is empty and the wait ends at once.
        assertTrue(TestScreens.waitUntil(() -> {
            for (TouchImageView slot : editor == null || shown() == null || shown().getView() == null ? new ArrayList<TouchImageView>() : slots()) {
                if (slot.getDrawable() != null && !(slot.getDrawable() instanceof BitmapDrawable)) return false;
            }
            return true;
        }));
    }
}
