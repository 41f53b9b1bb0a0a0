/*
 * Checks which screen MainActivity's launch leads to, judged by what is stored at the time. With
 * no account it opens SplashActivity. With an account and a stored, not-deleted last-viewed book
 * it opens BookLayoutActivity with that book's pk. Otherwise it opens the books archive. It also
 * checks the country list that the launch saves to shared preferences from the remote config's
 * countries_list value. Every test starts the local servers first, and tearDown calls
 * Injection.destroyInstances so that what one test built is not seen by the next.
 */
package me.taldenex.simpleprints;

import android.content.Intent;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Collections;

import me.taldenex.simpleprints.bookLayout.BookLayoutActivity;
import me.taldenex.simpleprints.booksArchiveLayout.BooksArchiveLayoutActivity;
import me.taldenex.simpleprints.database.datasource.AccountDataSource;
import me.taldenex.simpleprints.database.datasource.BookDataSource;
import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.splashLayout.SplashActivity;
import me.taldenex.simpleprints.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The start: MainActivity picks the first screen once the remote config has the country list. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        LocalServers.start();
    }

    @After
    public void tearDown() {
        Injection.destroyInstances();
    }

    /**
     * Stores an account with auth key "key" through the registry's AccountDataSource. When a book
     * is given, it also stores the book and records its pk as the last viewed one. Passing null
     * leaves the account without a last-viewed book.
     */
    private static void signIn(Book lastViewed) {
        Account account = new Account();
        account.setAuthKey("key");
        ((AccountDataSource) ServiceRegistry.getService(AccountDataSource.TAG)).createAccount(account);
        if (lastViewed != null) {
            ((BookDataSource) ServiceRegistry.getService(BookDataSource.TAG)).createBook(lastViewed);
            ((AccountDataSource) ServiceRegistry.getService(AccountDataSource.TAG)).saveLastViewedBook(lastViewed.getPk());
        }
    }

    /**
     * Builds an unsaved book with the given pk. deleted = true gives the case in which the archive
     * opens instead of the book.
     */
    private static Book book(long pk, boolean deleted) {
        Book book = new Book();
        book.setPk(pk);
        book.setName("Summer");
        book.setDeleted(deleted);
        return book;
    }

    @Test
    public void withoutAccountTheSignInScreenOpens() throws Exception {
        // Nothing is signed in here, so with no account stored the launch leads to the sign-in
        // screen.
        assertEquals(SplashActivity.class.getName(), TestScreens.launchMain().getComponent().getClassName());
    }

    @Test
    public void withAccountTheLastViewedBookOpens() throws Exception {
        signIn(book(7, false));
        Intent next = TestScreens.launchMain();
        assertEquals(BookLayoutActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 makes a missing book_pk extra fail against 7. The int 7 is widened, so
        // assertEquals compares it as a long.
        assertEquals(7, next.getLongExtra("book_pk", 0));
        // The member views another book, leaves the app and starts it again in the same process.
        ((BookDataSource) ServiceRegistry.getService(BookDataSource.TAG)).createBook(book(9, false));
        // Running BookLayoutActivity for book 9 through setup and then destroy stands in for
        // viewing it. The relaunch must then pick 9, which shows that viewing a book records it as
        // the last viewed one.
        Intent view = new Intent(RuntimeEnvironment.getApplication(), BookLayoutActivity.class).putExtra("book_pk", 9L);
        Robolectric.buildActivity(BookLayoutActivity.class, view).setup().pause().stop().destroy();
        assertEquals(9, TestScreens.launchMain().getLongExtra("book_pk", 0));
    }

    @Test
    public void withAccountAndNoBookOrADeletedOneTheArchiveOpens() throws Exception {
        signIn(null);
        assertEquals(BooksArchiveLayoutActivity.class.getName(), TestScreens.launchMain().getComponent().getClassName());
        // Clears the instances before the second case, as tearDown does between tests, so that the
        // deleted book is what the second launch sees.
        Injection.destroyInstances();
        signIn(book(8, true));
        assertEquals(BooksArchiveLayoutActivity.class.getName(), TestScreens.launchMain().getComponent().getClassName());
    }

    @Test
    public void countriesListPutsTopFirstThenTheBundledOnesLessExcludedAndTop() throws Exception {
        // Only the preferences matter here; the screen the launch opens is not checked.
        TestScreens.launchMain();
        String[] bundled = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.country_names);
        // United States goes first, followed by every bundled name except United States and
        // France, all joined by ';'. For example, bundled names Albania, France, United States,
        // Zambia give "United States;Albania;Zambia".
        StringBuilder expected = new StringBuilder("United States");
        for (String country : bundled) {
            if (!country.equals("United States") && !country.equals("France")) expected.append(';').append(country);
        }
        assertEquals(expected.toString(), countriesSaved());
    }

    @Test
    public void countriesListWithoutAKeyLeavesTheScreenOpen() throws Exception {
        // The config value holds only a top list. The launch then starts no screen within the
        // wait, so launchMain returns null, and no list is saved.
        FirebaseRemoteConfig.setConfigValues(Collections.singletonMap("countries_list", "{\"top\":[\"Canada\"]}"));
        assertNull(TestScreens.launchMain());
        assertNull(countriesSaved());
    }

    /**
     * Reads the preference whose key is the countries_list string resource. It returns null while
     * nothing has been saved.
     */
    private static String countriesSaved() {
        return SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication())
                .getString(RuntimeEnvironment.getApplication().getString(R.string.countries_list), null);
    }
}
