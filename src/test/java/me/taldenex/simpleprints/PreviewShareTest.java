/*
 * Tests the landscape book preview and the share screen it leads to, using books built by
 * CoverPreviewBooks. The preview's CurlView is read through reflection: spread names what the left
 * and right sheets show, and side tells pages apart by bitmap width. assertSpreads swipes forward
 * between expected spreads and waits for each one to be drawn. The share test follows the action
 * bar button to ShareActivity. It checks that both email buttons, Facebook and the system share
 * sheet carry the same book link, built from the server's shared_key. The empty-book test expects
 * blank pages and no cover image controller.
 */
package me.taldenex.simpleprints;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.facebook.FacebookActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import me.taldenex.simpleprints.bookPreviewLayout.BookPreviewActivity;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.shareLayout.ShareActivity;
import me.taldenex.simpleprints.widget.turnableBookPreview.CurlView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Preview a book and share its link; landscape, where the preview shows two pages. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "land")
public class PreviewShareTest {

    @After
    public void tearDown() {
        // Screens opened through CoverPreviewBooks are closed before Injection's instances are
        // dropped.
        CoverPreviewBooks.closeAll();
        Injection.destroyInstances();
    }

    /** The preview, opened as the book layout's "preview" option opens it. */
    private static BookPreviewActivity openPreview(Book book) throws Exception {
        // The whole Book object goes into the "book" extra.
        return CoverPreviewBooks.open(new Intent(RuntimeEnvironment.getApplication(), BookPreviewActivity.class).putExtra("book", book));
    }

    /**
     * What the open spread shows: the back of the sheet on the left | the front on the right, read
     * from the sheets the view draws.
     */
    private static String spread(CurlView view) {
        // leftPage, rightPage and their texture fields are private, read by name; renaming any of
        // them in CurlView breaks this helper.
        Object left = ReflectionHelpers.getField(view, "leftPage");
        Object right = ReflectionHelpers.getField(view, "rightPage");
        // In an open spread, only the back of the left sheet and the front of the right sheet face
        // the reader.
        return side(ReflectionHelpers.getField(left, "backTexture")) + " | "
                + side(ReflectionHelpers.getField(right, "frontTexture"));
    }

    private static String side(Bitmap image) {
        if (image == null) {
            // A missing texture reads "none", as on the left of the first spread, which has no
            // sheet before the cover.
            return "none";
        }
        // Pages are told apart by size: this host's graphics lose the pixels of mirrored (back) sides.
        for (int order = 1; order <= 5; order++) {
            // Widths are matched against CoverPreviewBooks.sizeOfPage for orders 1 to 5, which
            // covers the largest book built here; a width matching none falls through.
            if (image.getWidth() == CoverPreviewBooks.sizeOfPage(order)) {
                return "page " + order;
            }
        }
        // The dedication page is the server's dedication image, white around its text.
        if (image.getWidth() == 600 && image.getPixel(2, 2) == Color.WHITE) {
            return "dedication";
        }
        // Otherwise a transparent corner pixel means a blank page, and anything else is "other",
        // which no expected spread uses.
        return Color.alpha(image.getPixel(2, 2)) == 0 ? "blank" : "other";
    }

    private static void swipeToNextSpread(CurlView view) {
        long now = SystemClock.uptimeMillis();
        // The swipe runs at mid-height from 90% to 10% of the width, dragging the right page
        // leftward for a forward turn; the up event comes 100 ms after the down.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() * 0.9f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, view.getWidth() * 0.1f, y, 0));
    }

    private static void assertSpreads(CurlView view, String... spreads) throws Exception {
        for (int i = 0; i < spreads.length; i++) {
            String expected = spreads[i];
            // The first spread is checked as opened, without a swipe.
            if (i > 0) {
                swipeToNextSpread(view);
            }
            // The wait's result is ignored; the assertEquals after it reports the spread actually
            // shown if the wait ran out.
            TestScreens.waitUntil(() -> spread(view).equals(expected));
            assertEquals(expected, spread(view));
        }
    }

    @Test
    public void previewTurnsThroughTheCoverDedicationAndEveryPageInOrder() throws Exception {
        Book book = CoverPreviewBooks.bookWithPages(5);
        CurlView pages = openPreview(book).findViewById(R.id.book_preview_cur_view);
        // Five pages give the cover (page 1) alone on the right, then a blank left beside the
        // dedication, then pages 2 and 3, then 4 and 5.
        assertSpreads(pages, "none | page 1", "blank | dedication", "page 2 | page 3", "page 4 | page 5");
    }

    @Test
    public void eachShareButtonSendsTheBooksLink() throws Exception {
        Book book = CoverPreviewBooks.bookWithPages(2);
        // The expected link adds the book's shared_key, fetched from the server, and a
        // source=share_sheet query that ends with '&'.
        String link = "https://bookshare.example/book/"
                + CoverPreviewBooks.request("/v4/books/" + book.getPk() + "/", null).getString("shared_key") + "/?source=share_sheet&";
        // The system grants this normal permission to every app that asks for it, as this one does.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        BookPreviewActivity preview = openPreview(book);
        CoverPreviewBooks.click(preview, R.id.action_bar_right_button);
        ShareActivity share = CoverPreviewBooks.open(shadowOf(preview).getNextStartedActivity());
        // A book with pages gives the share image a controller; the empty book case expects null.
        assertNotNull(((SimpleDraweeView) share.findViewById(R.id.share_book_image)).getController());

        for (int button : new int[]{R.id.share_email_to_test, R.id.share_via_email}) {
            CoverPreviewBooks.click(share, button);
            // Each email button starts a chooser whose wrapped intent, under EXTRA_INTENT, must be
            // a mailto SENDTO whose text ends with the link.
            Intent email = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SENDTO, email.getAction());
            assertEquals("mailto:", email.getDataString());
            assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
        }

        CoverPreviewBooks.click(share, R.id.share_on_facebook);
        Intent facebook = shadowOf(share).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        // The Facebook feed arguments travel in a bundle under this protocol key, and the link
        // sits in its nested params bundle.
        Bundle feed = facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        assertEquals("feed", feed.getString("action"));
        assertEquals(link, feed.getBundle("params").getString("link"));

        CoverPreviewBooks.click(share, R.id.share_more_options);
        // More options wraps an ACTION_SEND intent whose text is the link alone.
        Intent more = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, more.getAction());
        assertEquals(link, more.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aBookWithoutPagesPreviewsBlankPagesAndSharesWithoutACover() throws Exception {
        Book book = CoverPreviewBooks.bookWithPages(0);
        BookPreviewActivity preview = openPreview(book);
        // Zero pages give blank where the cover would be, then the dedication, then a spread of
        // two blanks.
        assertSpreads(preview.findViewById(R.id.book_preview_cur_view), "none | blank", "blank | dedication", "blank | blank");
        CoverPreviewBooks.click(preview, R.id.action_bar_right_button);
        ShareActivity share = CoverPreviewBooks.open(shadowOf(preview).getNextStartedActivity());
        assertNull(((SimpleDraweeView) share.findViewById(R.id.share_book_image)).getController());
    }
}
