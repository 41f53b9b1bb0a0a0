package me.taldenex.simpleprints;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;
import me.taldenex.simpleprints.booksArchiveLayout.BooksArchiveLayoutActivity;
import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.listener.OnCreateBookListener;
import me.taldenex.simpleprints.listener.OnCreateNewPageListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the books archive tests: a member signed up on the local server, the archive screen, its rows and menus. */
final class ArchiveScreens {
    private static int members;

    /** Signs a new member up through the app's own sign-up; the server gives them one book. */
    static Account signUp() throws Exception {
        return LocalServers.signUp("Ann", "ann" + (++members) + "@example.com", "secret");
    }

    /** Creates a book on the server through the app's repository, as another device of the member would. */
    static Book createBook(String name) throws Exception {
        Book[] book = new Book[1];
        Injection.provideBooksRepository(RuntimeEnvironment.getApplication()).createBook(name, new OnCreateBookListener() {
            @Override public void onSuccess(Book b) { book[0] = b; }
            @Override public void onFailed(Throwable t) { throw new AssertionError(t); }
        });
        assertTrue(TestScreens.waitUntil(() -> book[0] != null));
        return book[0];
    }

    /** Adds a page with an image to a book on the server through the app's repository. */
    static void addPage(LocalServer server, Book book, String pk, int order) throws Exception {
        Page page = new Page();
        page.setPk(pk);
        page.setBook(book);
        page.setOrder(order);
        page.setBaseURL(server.putImage(pk + ".png", new byte[] {(byte) 0x89, 'P', 'N', 'G'}));
        boolean[] done = new boolean[1];
        Injection.providePagesRepository(RuntimeEnvironment.getApplication()).createNewPage(page, new OnCreateNewPageListener() {
            @Override public void onSuccess(Page p) { done[0] = true; }
            @Override public void onFailed(Throwable t) { throw new AssertionError(t); }
        });
        assertTrue(TestScreens.waitUntil(() -> done[0]));
    }

    /** Opens the archive and waits until its list shows the given number of rows. */
    static BooksArchiveLayoutActivity openArchive(int rows) throws Exception {
        BooksArchiveLayoutActivity archive = Robolectric.buildActivity(BooksArchiveLayoutActivity.class).setup().visible().get();
        assertTrue(TestScreens.waitUntil(() -> list(archive).getAdapter() != null && list(archive).getAdapter().getItemCount() == rows
                && list(archive).getChildCount() > 0));
        return archive;
    }

    static RecyclerView list(Activity archive) {
        return archive.findViewById(R.id.fragment_books_archive_layout_content_books_list);
    }

    /** The row of the list that shows the text, or null. */
    static View row(Activity archive, String text) {
        for (int i = 0; i < list(archive).getChildCount(); i++) {
            if (texts(list(archive).getChildAt(i)).contains(text)) return list(archive).getChildAt(i);
        }
        return null;
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** The texts of the dialogs on screen. */
    static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) out.addAll(texts(d.getWindow().getDecorView()));
        return out;
    }

    /** Opens a book row's menu; taps the item titled choice (if not null); returns the titles shown. */
    static List<String> rowMenu(View row, String choice) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a pause between taps
        row.findViewById(R.id.row_book_menu).performClick();
        ListView items = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            String title = ((MenuItem) items.getAdapter().getItem(i)).getTitle().toString();
            titles.add(title);
            if (title.equals(choice)) items.performItemClick(null, i, i);
        }
        return titles;
    }

    static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
