/*
 * Drives the drawer menu of the books archive screen under Robolectric with a paused main looper,
 * against the local servers started before each test. Each test signs a member up, opens the
 * archive, and then uses tap to open the drawer and click an item by its visible label. Items that
 * start a screen return the started intent, while dialog items return null and are checked through
 * the latest dialog's texts. page follows a web page intent into WebViewActivity and fetches the
 * loaded URL, so the test proves the local server really serves it.
 */
package me.taldenex.simpleprints;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import me.taldenex.simpleprints.activity.AlbumsActivity;
import me.taldenex.simpleprints.booksArchiveLayout.BooksArchiveLayoutActivity;
import me.taldenex.simpleprints.business.AccountBusiness;
import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.mainLayout.MainActivity;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.webViewLayout.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import static me.taldenex.simpleprints.ArchiveScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer menu of the book screens: create a book, all books, web pages, account details, log out. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DrawerMenuTest {

    @Before
    public void setUp() throws Exception {
        // LocalServers.start reuses the JVM-wide server when this sandbox owns it, and resets it
        // to unpaid with the remote countries list each time, so every test begins from the same
        // server settings.
        LocalServers.start();
    }

    @After
    public void tearDown() {
        // Without this, repositories cached by Injection during one test would carry its signed-up
        // account into the next.
        Injection.destroyInstances();
    }

    /** Opens the drawer and taps the item named name; returns the screen it starts, if any. */
    private static Intent tap(Activity archive, int name) throws Exception {
        archive.findViewById(R.id.hamburger_icon).performClick();
        // In paused looper mode the click only posts the drawer's work; idling the main looper
        // runs it, so the list rows exist before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = archive.findViewById(R.id.hamburger_menu_left_drawer);
        // Only rows the ListView has laid out as children are searched; an item not among them
        // ends in the AssertionError below.
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView item = menu.getChildAt(i).findViewById(R.id.hamburger_menu_item_name);
            // Rows are matched by label text, not position, and rows without a name view are
            // skipped.
            if (item != null && item.getText().toString().equals(string(name))) {
                menu.performItemClick(menu.getChildAt(i), i, i);
                // This consumes the started intent, and is null when the item opened a dialog
                // instead of a screen, which the account details and logout tests rely on.
                return shadowOf(archive).getNextStartedActivity();
            }
        }
        throw new AssertionError("no item " + string(name));
    }

    /** Opens the web page screen the intent names; returns what its WebView loads, checking that it is served. */
    private static String page(Intent intent, int title) throws Exception {
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = TestScreens.open(intent);
        // The screen's title must appear among the decor view's texts, so a wrong title resource
        // fails here even when the URL matches.
        assertTrue(texts(screen.getWindow().getDecorView()).contains(string(title)));
        String url = shadowOf((WebView) screen.findViewById(R.id.web_view_content)).getLastLoadedUrl();
        // Opening the URL checks that the local server answers it with an HTML page holding an h1,
        // not only that the WebView was told to load it.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>"));
        }
        return url;
    }

    @Test
    public void createANewBookOpensThePhotoPickerForIt() throws Exception {
        signUp();
        BooksArchiveLayoutActivity archive = openArchive(2);
        tap(archive, R.string.create_a_new_book);
        // tap's return value is ignored here; the picker is awaited through TestScreens instead.
        Intent picker = TestScreens.waitForNextActivity(archive);
        assertEquals(AlbumsActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra("is_new_book", false));
        // The new book's pk arrives as the "book_pk" extra; looking it up in the local repository
        // checks that the book was stored under this name before the picker opened.
        assertEquals("Ann's Photo Book", Injection.provideBooksRepository(archive).getBookByPk(picker.getLongExtra("book_pk", 0)).getName());
    }

    @Test
    public void faqLegalAndAccountDeletionShowTheirPages() throws Exception {
        Account account = signUp();
        BooksArchiveLayoutActivity archive = openArchive(2);
        assertEquals(string(R.string.faq_link), page(tap(archive, R.string.faq), R.string.faq));
        assertEquals(string(R.string.legal_and_privacy_link), page(tap(archive, R.string.legal_and_privacy), R.string.legal_and_privacy));
        // The deletion page is the link resource with the account's pk appended, so a pk of 42
        // gives the link followed by 42.
        assertEquals(string(R.string.account_deletion_link) + account.getPk(), page(tap(archive, R.string.request_account_deletion), R.string.account_deletion));
    }

    @Test
    public void accountDetailsShowTheEmailAndAllMyBooksTheArchive() throws Exception {
        Account account = signUp();
        BooksArchiveLayoutActivity archive = openArchive(2);
        // Account details opens a dialog, not a screen, so tap returns null.
        assertNull(tap(archive, R.string.account_details));
        // The email shows up only after the dialog is filled, so the test waits for it before
        // checking the label.
        assertTrue(TestScreens.waitUntil(() -> dialogTexts().contains(account.getEmail())));
        assertTrue(dialogTexts().contains(string(R.string.email)));
        assertEquals(BooksArchiveLayoutActivity.class.getName(), tap(archive, R.string.all_my_photobooks).getComponent().getClassName());
    }

    @Test
    public void logOutAfterConfirmingForgetsTheAccountAndRestarts() throws Exception {
        signUp();
        BooksArchiveLayoutActivity archive = openArchive(2);
        assertNull(tap(archive, R.string.logout));
        // The confirmation dialog must show its message before its positive button is clicked.
        assertTrue(TestScreens.waitUntil(() -> dialogTexts().contains(string(R.string.logout_message))));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = TestScreens.waitForNextActivity(archive);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // AccountBusiness holds no account afterwards, which shows the logout cleared it and did
        // not only change screens.
        assertNull(((AccountBusiness) ServiceRegistry.getService(AccountBusiness.TAG)).getAccount());
    }
}
