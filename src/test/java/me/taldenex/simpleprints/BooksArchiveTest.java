/*
 * Drives the books archive screen under Robolectric with a paused main looper, against a local
 * server started before each test. It uses the ArchiveScreens helpers and checks both what the
 * list shows and what the server then holds. Each test signs up a fresh member whose account
 * starts with one book, then opens the archive and waits for an expected row count that includes
 * notice rows, such as the holiday delivery notice. Server state is read back through the app's
 * own repository in serverBookNames. The Injection instances are dropped after every test, so the
 * next test gets new repositories.
 */
package me.taldenex.simpleprints;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import localserver.LocalServer;
import me.taldenex.simpleprints.bookLayout.BookLayoutActivity;
import me.taldenex.simpleprints.bookTypeLayout.BookTypeActivity;
import me.taldenex.simpleprints.booksArchiveLayout.BooksArchiveLayoutActivity;
import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.listener.OnBookDeleteListener;
import me.taldenex.simpleprints.listener.OnPaginatedRequestListener;
import me.taldenex.simpleprints.shareLayout.ShareActivity;
import me.taldenex.simpleprints.util.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import static me.taldenex.simpleprints.ArchiveScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The books archive: the list from the server, create, delete, the row menu and the notices. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BooksArchiveTest {
    /**
     * Started anew in setUp; the retry test stops it and restarts it on the port of
     * R.string.server_link.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServers.start();
    }

    @After
    public void tearDown() {
        Injection.destroyInstances();
    }

    @Test
    public void myBooksComePageAfterPageWithTheirPreviews() throws Exception {
        Account account = signUp();
        for (int i = 1; i <= 10; i++) createBook("Trip " + i);
        addPage(server, account.getDefaultBook(), "p1", 2);
        addPage(server, account.getDefaultBook(), "p2", 3);
        // Ten created books plus the sign-up book make 11 book rows, and the holiday notice adds
        // one, so 12 rows are expected.
        BooksArchiveLayoutActivity archive = openArchive(1 + 11);
        Set<String> seen = new TreeSet<>();
        // Scrolls one position at a time through all 12 and idles the looper, so rows that just
        // came into view are bound before they are read. Because rows are recycled, their texts
        // are gathered into a set along the way.
        for (int i = 0; i <= 11; i++) {
            list(archive).scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < list(archive).getChildCount(); c++) {
                View row = list(archive).getChildAt(c);
                seen.addAll(texts(row));
                // Notice rows lack the page layout, so only book rows are checked.
                if (row.findViewById(R.id.row_book_page_layout_1) == null) continue;
                // Ann's Book shows its two pages, the others one empty slot.
                boolean ann = texts(row).contains("Ann's Book");
                assertEquals(ann ? View.VISIBLE : View.GONE, row.findViewById(R.id.row_book_page_layout_2).getVisibility());
                assertEquals(View.GONE, row.findViewById(R.id.row_book_page_layout_3).getVisibility());
                // The first slot must load p1's image, which is found by its path in the
                // controller's string form.
                if (ann) assertTrue(((SimpleDraweeView) row.findViewById(R.id.row_book_page_1)).getController().toString().contains("/media/p1.png"));
            }
        }
        // The seen set goes into the failure message, so a missing name shows what was found
        // instead.
        assertTrue(seen.toString(), seen.contains("Ann's Book"));
        for (int i = 1; i <= 10; i++) assertTrue(seen.toString(), seen.contains("Trip " + i));
    }

    @Test
    public void anEmptyArchiveShowsOnlyTheNotice() throws Exception {
        Account account = signUp();
        boolean[] deleted = new boolean[1];
        // Deletes the only book through the repository before the archive opens, so the screen
        // starts from an empty server list.
        Injection.provideBooksRepository(RuntimeEnvironment.getApplication()).deleteBookOnServer(account.getDefaultBook(),
                new OnBookDeleteListener() {
                    @Override public void onSuccess(Boolean ok) { deleted[0] = true; }
                    @Override public void onFailed(Throwable t) { throw new AssertionError(t); }
                });
        assertTrue(TestScreens.waitUntil(() -> deleted[0]));
        BooksArchiveLayoutActivity archive = openArchive(1);
        // The exact list of texts in order means no book row may be present, only the notice.
        assertEquals("[Holiday delivery, Order soon to get your books in time for the holidays., Contact us, Dismiss]",
                texts(list(archive)).toString());
    }

    @Test
    public void withoutTheServerTheListOffersTapToRetry() throws Exception {
        signUp();
        // Stopped before the activity is built, so its first load fails.
        server.stop();
        BooksArchiveLayoutActivity archive;
        try {
            archive = Robolectric.buildActivity(BooksArchiveLayoutActivity.class).setup().visible().get();
            assertTrue(TestScreens.waitUntil(() -> archive.findViewById(R.id.fragment_books_archive_layout_error).getVisibility() == View.VISIBLE));
            assertEquals(View.GONE, archive.findViewById(R.id.fragment_books_archive_layout_content).getVisibility());
        } finally {
            // Restarts in finally, so the retry below can reach the server and the server is back
            // even if an assertion above fails.
            server.start(android.net.Uri.parse(string(R.string.server_link)).getPort());
        }
        archive.findViewById(R.id.fragment_books_archive_layout_error_tap_to_retry).performClick();
        // Retry must reload the list and hide the error view.
        assertTrue(TestScreens.waitUntil(() -> row(archive, "Ann's Book") != null));
        assertEquals(View.GONE, archive.findViewById(R.id.fragment_books_archive_layout_error).getVisibility());
    }

    @Test
    public void createFromTheArchiveButtonOpensTheNewBook() throws Exception {
        signUp();
        // Two rows: the sign-up book and the holiday notice.
        BooksArchiveLayoutActivity archive = openArchive(2);
        archive.findViewById(R.id.fragment_books_archive_layout_content_create_new_book).performClick();
        Intent next = TestScreens.waitForNextActivity(archive);
        assertEquals(BookLayoutActivity.class.getName(), next.getComponent().getClassName());
        // Looks the new book up locally by its book_pk extra; 0 is the default if the extra is
        // missing.
        Book book = Injection.provideBooksRepository(archive).getBookByPk(next.getLongExtra("book_pk", 0));
        assertEquals("Ann's Photo Book", book.getName());
        // The name must also be on the server, so creation did not stay local.
        assertTrue(serverBookNames().contains("Ann's Photo Book"));
    }

    @Test
    public void deleteFromTheRowMenuRemovesTheBookHereAndOnTheServer() throws Exception {
        signUp();
        BooksArchiveLayoutActivity archive = openArchive(2);
        List<String> menu = rowMenu(row(archive, "Ann's Book"), "Delete");
        // The menu lists its items in this order, and Delete is tapped while the titles are read.
        assertEquals("[Buy, Share, Delete]", menu.toString());
        // A count of 1 means only the notice row is left.
        assertTrue(TestScreens.waitUntil(() -> row(archive, "Ann's Book") == null && list(archive).getAdapter().getItemCount() == 1));
        assertTrue(serverBookNames().isEmpty());
    }

    @Test
    public void aDeleteTheServerRefusesBringsTheBookBack() throws Exception {
        Account account = signUp();
        BooksArchiveLayoutActivity archive = openArchive(2);
        // An order on the server for this book makes the server refuse the delete.
        server.addOrder(account.getDefaultBook().getPk(), 1, "Bob"); // ordered meanwhile on another device
        rowMenu(row(archive, "Ann's Book"), "Delete");
        // The refusal shows as a dialog with the can-not-delete title and the server's message.
        assertTrue(TestScreens.waitUntil(() -> dialogTexts().contains(string(R.string.can_not_delete_book))));
        assertTrue(dialogTexts().toString(), dialogTexts().contains("A book with orders can't be deleted."));
        // The row comes back after the refused delete, and the server still holds the book.
        assertTrue(TestScreens.waitUntil(() -> row(archive, "Ann's Book") != null));
        assertEquals("[Ann's Book]", serverBookNames().toString());
    }

    @Test
    public void rowMenuBuysAndSharesTheBook() throws Exception {
        Account account = signUp();
        BooksArchiveLayoutActivity archive = openArchive(2);
        rowMenu(row(archive, "Ann's Book"), "Buy");
        Intent buy = TestScreens.waitForNextActivity(archive);
        assertEquals(BookTypeActivity.class.getName(), buy.getComponent().getClassName());
        // Buy passes the book's pk, while Share passes the whole Book as a serializable extra.
        assertEquals(account.getDefaultBook().getPk(), buy.getLongExtra("book_pk", 0));
        rowMenu(row(archive, "Ann's Book"), "Share");
        Intent share = TestScreens.waitForNextActivity(archive);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Ann's Book", ((Book) share.getSerializableExtra("book")).getName());
    }

    @Test
    public void noticesAfterAnOrderOfferContactAndDismissAndTheRating() throws Exception {
        Account account = signUp();
        // With these flags set the archive adds a thanks-for-your-order row, making three rows,
        // and shows the rating dialog.
        ResourceUtil.setOrderCompleted(true); // as the checkout leaves it after an order
        ResourceUtil.setOrderedBookPk(account.getDefaultBook().getPk());
        BooksArchiveLayoutActivity archive = openArchive(3);
        assertTrue(TestScreens.waitUntil(() -> dialogTexts().contains(string(R.string.enjoying_simple_prints))));

        View ordered = row(archive, string(R.string.thanks_for_your_order));
        ordered.findViewById(R.id.row_book_notification_contact_us).performClick();
        // The contact button starts an intent that wraps the mail intent in EXTRA_INTENT; its
        // subject embeds the ordered book's pk.
        Intent mail = shadowOf(archive).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(string(R.string.email_title_after_purchased, "" + account.getDefaultBook().getPk()), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Dismissing removes the notice row and clears the order-completed flag.
        ordered.findViewById(R.id.row_book_notification_dismiss).performClick();
        assertTrue(TestScreens.waitUntil(() -> list(archive).getAdapter().getItemCount() == 2));
        assertFalse(ResourceUtil.isCompletedPlacingOrder());

        View holiday = row(archive, "Holiday delivery");
        holiday.findViewById(R.id.row_book_notification_contact_us).performClick();
        mail = shadowOf(archive).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(string(R.string.email_title_for_holiday_delivery), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Dismissing the holiday notice leaves only the book row.
        holiday.findViewById(R.id.row_book_notification_dismiss).performClick();
        assertTrue(TestScreens.waitUntil(() -> list(archive).getAdapter().getItemCount() == 1 && row(archive, "Holiday delivery") == null));
    }

    /** The names of the member's books on the server, read through the app's repository. */
    private static List<String> serverBookNames() throws Exception {
        List<String> names = new ArrayList<>();
        boolean[] done = new boolean[1];
        // Reads only the first page of the paginated list, which is enough for the one or two
        // books the calling tests leave.
        Injection.provideBooksRepository(RuntimeEnvironment.getApplication()).getFirstPageOfBookList(new OnPaginatedRequestListener() {
            // done is set only after all names are added, so the wait below returns a complete
            // list; a failure throws from the callback.
            @Override public void onSuccess(List<Book> books, int pages) { for (Book b : books) names.add(b.getName()); done[0] = true; }
            @Override public void onFailed(Throwable t) { throw new AssertionError(t); }
        });
        assertTrue(TestScreens.waitUntil(() -> done[0]));
        return names;
    }
}
