/*
 * Tests the cover caption screen in Robolectric. Each test builds a book whose page images sit on
 * the local server. It opens the caption screen either directly or through the book layout's cover
 * menu, sets text, font, colour and size through the views, and checks what the screen shows and
 * hands back. It also checks what the server or the local store keeps. The main looper is paused,
 * so taps go through CoverPreviewBooks.click, which idles the looper after each one. Server-side
 * checks read the cover post back over HTTP; local checks read the cover page and its style
 * through the repository and the service registry.
 */
package me.taldenex.simpleprints;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import localserver.LocalServer;

import me.taldenex.simpleprints.activity.CoverPhotoCaptionActivity;
import me.taldenex.simpleprints.bookLayout.BookLayoutActivity;
import me.taldenex.simpleprints.business.PageStyleBusiness;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.database.table.PageStyle;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.registry.ServiceRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cover caption: its text, font, colour and size. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CoverCaptionTest {

    @After
    public void tearDown() {
        // Ends this test's screens; destroyInstances then drops the injected instances so no test
        // gets the ones an earlier test used.
        CoverPreviewBooks.closeAll();
        Injection.destroyInstances();
    }

    /** The caption screen, opened as the book layout opens it for its cover. */
    private static CoverPhotoCaptionActivity openCaption(Book book) throws Exception {
        // Opened directly, without the book layout, for tests that only need the caption screen.
        return CoverPreviewBooks.open(new Intent(RuntimeEnvironment.getApplication(), CoverPhotoCaptionActivity.class)
                .putExtra("book_pk", book.getPk()));
    }

    private static EditText caption(Activity screen) {
        return screen.findViewById(R.id.fragment_cover_photo_caption_image_caption);
    }

    private static float sizeInSp(EditText caption) {
        // Text size is held in pixels; dividing by scaledDensity gives sp, the unit the asserts
        // use, e.g. 28 × 0.692 + 6 = 25.376 sp.
        return caption.getTextSize() / caption.getResources().getDisplayMetrics().scaledDensity;
    }

    private static Page cover(Book book) {
        // Order 1 is the cover page.
        return Injection.provideBooksRepository(RuntimeEnvironment.getApplication()).getBookWithPages(book.getPk()).getPageByOrder(1);
    }

    private static PageStyle styleOf(Page page) {
        // The style is looked up by page id from the PageStyleBusiness registered under its TAG.
        return ((PageStyleBusiness) ServiceRegistry.getService(PageStyleBusiness.TAG)).getPageStyleByPageId(page.getId());
    }

    private static void done(Activity screen) throws Exception {
        CoverPreviewBooks.click(screen, R.id.action_bar_right_button);
        // Done must finish the screen with RESULT_OK, the result the book layout acts on.
        assertTrue(TestScreens.waitUntil(screen::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void captionTypedWithFontColourAndSizeBecomesTheCoversOverlay() throws Exception {
        Book book = CoverPreviewBooks.bookWithPages(2);
        // setOld is called on the account repository before the layout opens.
        Injection.provideAccountRepository(RuntimeEnvironment.getApplication()).setOld();
        BookLayoutActivity layout = CoverPreviewBooks.open(new Intent(RuntimeEnvironment.getApplication(), BookLayoutActivity.class)
                .putExtra("book_pk", book.getPk()));
        RecyclerView pages = layout.findViewById(R.id.fragment_book_layout_recycler_view_pages);
        assertTrue(TestScreens.waitUntil(() -> pages.findViewHolderForAdapterPosition(0) != null));
        pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.book_editor_recycler_view_image_cover_image).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup item is chosen by calling the menu's click listener with it, instead of
        // tapping the popup.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_add_photo_caption));
        // Kept so the caption screen's result can later be delivered to the layout for this same
        // request.
        ShadowActivity.IntentForResult started = shadowOf(layout).getNextStartedActivityForResult();
        CoverPhotoCaptionActivity screen = CoverPreviewBooks.open(started.intent);
        ImageView photo = screen.findViewById(R.id.fragment_cover_photo_caption_image_photo);
        assertTrue(TestScreens.waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable));
        // Page 1's colour is rgb(40, 170, 90); finding it at pixel (5, 5) shows that the cover's
        // own image loaded, not page 2's.
        assertEquals(CoverPreviewBooks.colorOfPage(1), ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(5, 5));

        EditText caption = caption(screen);
        caption.setText("Summer 2019");
        CoverPreviewBooks.click(screen, R.id.fragment_cover_photo_caption_fonts_rock_salt_text);
        CoverPreviewBooks.click(screen, R.id.select_black_text);
        CoverPreviewBooks.click(screen, R.id.fragment_cover_photo_caption_font_size_scale_up);
        // Only the chosen font's underline shows.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fragment_cover_photo_caption_fonts_rock_salt_underline).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.fragment_cover_photo_caption_fonts_lato_underline).getVisibility());
        assertEquals(Color.BLACK, caption.getCurrentTextColor());
        // Black text gets a white shadow.
        assertEquals(Color.WHITE, caption.getShadowColor());
        // 28 sp in Lato is 28 × 0.692 in Rock Salt, and one step up adds 6.
        assertEquals(28 * 0.692f + 6, sizeInSp(caption), 0.01);
        done(screen);

        // Back in the book layout, the cover post on the server takes the caption overlay: a PNG in the image bucket.
        shadowOf(layout).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // A one-slot array so the lambda can keep the overlay it found.
        JSONObject[] overlay = {null};
        assertTrue(TestScreens.waitUntil(() -> (overlay[0] = serverOverlay(book)) != null));
        assertEquals("caption", overlay[0].getString("type"));
        String url = overlay[0].getString("url");
        // The overlay file sits under the image bucket, named overlay_ followed by hexadecimal
        // digits and dashes, with a .png ending.
        assertTrue(url.matches(".*/" + screen.getString(R.string.image_bucket) + "/overlay_[-0-9a-f]+\\.png"));
        byte[] png = new URL(url).openStream().readAllBytes();
        // ISO-8859-1 maps each byte to one char, so the 0x89 byte that opens the PNG signature
        // compares exactly.
        assertEquals("\u0089PNG", new String(png, 0, 4, StandardCharsets.ISO_8859_1));
        // Parsing the metadata from its string form works whether the server returned it as an
        // object or as a JSON string.
        JSONObject metadata = new JSONObject(overlay[0].get("metadata").toString());
        assertEquals("Summer 2019", metadata.getString("text"));
        assertEquals("fonts/RockSalt.ttf", metadata.getString("typefaceFile"));
        assertEquals(Color.BLACK, metadata.getInt("textColor"));
        // textSize is stored in pixels, matching getTextSize, not the sp size asserted earlier.
        assertEquals(caption.getTextSize(), metadata.getDouble("textSize"), 0.01);
    }

    /** The first overlay of the cover post as the server holds it, or null. */
    private static JSONObject serverOverlay(Book book) {
        try {
            // The book's first post, fetched with the member's auth key, is the cover.
            JSONObject cover = CoverPreviewBooks.request("/v4/books/" + book.getPk() + "/", null).getJSONArray("posts").getJSONObject(0);
            JSONArray overlays = cover.optJSONObject("style") == null ? null : cover.getJSONObject("style").optJSONArray("overlays");
            // Null covers a post with no style, a style with no overlays and an empty overlay
            // list, so waitUntil keeps polling in each case.
            return overlays == null || overlays.length() == 0 ? null : new JSONObject(overlays.get(0).toString());
        } catch (Exception e) {
            // Checked exceptions are wrapped because this method runs inside a waitUntil lambda.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void anEmptyCaptionLeavesTheCoverWithoutOverlay() throws Exception {
        Book book = CoverPreviewBooks.bookWithPages(1);
        CoverPhotoCaptionActivity screen = openCaption(book);
        EditText caption = caption(screen);
        assertEquals(screen.getString(R.string.cover_caption_hint), caption.getHint().toString());
        long now = SystemClock.uptimeMillis();
        // A touch down and up on the field, with the looper idled between them, taps it as a user
        // would while leaving the text empty.
        caption.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        caption.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        done(screen);

        Page cover = cover(book);
        // An empty caption still returns RESULT_OK: the cover stays in editing and its style gets
        // no overlays.
        assertTrue(cover.isEditing());
        assertNull(styleOf(cover).getOverlays());
    }

    @Test
    public void aCaptionTheServerDoesNotTakeKeepsTheScreenOpen() throws Exception {
        Book book = CoverPreviewBooks.bookWithPages(1);
        CoverPhotoCaptionActivity screen = openCaption(book);
        ImageView photo = screen.findViewById(R.id.fragment_cover_photo_caption_image_photo);
        assertTrue(TestScreens.waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable));
        caption(screen).setText("Summer 2019");
        CoverPreviewBooks.click(screen, R.id.fragment_cover_photo_caption_fonts_rock_salt_text);
        // Stopping the server LocalServers.start hands back makes the save fail. The finally block
        // restarts it on the port server_link names, so later tests can reach it.
        LocalServer server = LocalServers.start();
        server.stop();
        try {
            CoverPreviewBooks.click(screen, R.id.action_bar_right_button);
            // The failed save shows an alert, and the screen does not finish.
            assertTrue(TestScreens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        } finally {
            server.start(android.net.Uri.parse(screen.getString(R.string.server_link)).getPort());
        }
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theSizeGoesNoLowerThanTheFontsMinimum() throws Exception {
        Book book = CoverPreviewBooks.bookWithPages(1);
        CoverPhotoCaptionActivity screen = openCaption(book);
        ImageView smaller = screen.findViewById(R.id.fragment_cover_photo_caption_font_size_scale_down);
        // One step down from Lato's 28 sp default gives 22, and the minus icon still uses its
        // normal drawable.
        CoverPreviewBooks.click(screen, R.id.fragment_cover_photo_caption_font_size_scale_down);
        assertEquals(22, sizeInSp(caption(screen)), 0.01);
        assertEquals(R.drawable.minus_default, shadowOf(smaller.getDrawable()).getCreatedFromResId());
        // Lato's minimum is its 28 sp default less 6: one more step down is refused.
        CoverPreviewBooks.click(screen, R.id.fragment_cover_photo_caption_font_size_scale_down);
        assertEquals(22, sizeInSp(caption(screen)), 0.01);
        // At the minimum the step is refused, and the minus icon switches to its disabled
        // drawable.
        assertEquals(R.drawable.minus_disabled, shadowOf(smaller.getDrawable()).getCreatedFromResId());
    }
}
