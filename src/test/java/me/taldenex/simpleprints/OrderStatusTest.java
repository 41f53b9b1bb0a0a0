/*
 * Tests the archive row menu's "Order status" entry against orders added straight to the local
 * server. openOrderStatus checks that the book's row menu offers Buy, Share and Order status, then
 * awaits OrderStatusActivity and opens it. statusPage reads the URL last loaded into the screen's
 * WebView. With one order the screen goes straight to that order's status page. With several it
 * first lists them; a row opens its page, and back returns to the list.
 */
package me.taldenex.simpleprints;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import localserver.LocalServer;
import me.taldenex.simpleprints.activity.OrderStatusActivity;
import me.taldenex.simpleprints.booksArchiveLayout.BooksArchiveLayoutActivity;
import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.injection.Injection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import static me.taldenex.simpleprints.ArchiveScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order status: from the archive row menu of an ordered book, its order's status page or the list of its orders. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OrderStatusTest {
    /**
     * Kept from setUp so that tests can add orders to the server the app talks to.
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

    /** Opens the order status of the member's ordered book from its row menu. */
    private Activity openOrderStatus() throws Exception {
        BooksArchiveLayoutActivity archive = openArchive(2);
        // The menu's items must be exactly these three, in this order, before Order status is
        // chosen.
        assertEquals("[Buy, Share, Order status]", rowMenu(row(archive, "Ann's Book"), "Order status").toString());
        Intent next = TestScreens.waitForNextActivity(archive);
        assertEquals(OrderStatusActivity.class.getName(), next.getComponent().getClassName());
        return TestScreens.open(next);
    }

    private static String statusPage(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.fragment_order_status_webview)).getLastLoadedUrl();
    }

    @Test
    public void oneOrderOpensItsStatusPage() throws Exception {
        Account account = signUp();
        long order = server.addOrder(account.getDefaultBook().getPk(), 2, "Bob Lee");
        Activity screen = openOrderStatus();
        // The expected URL uses the order pk the server returned, on the local server's host and
        // port 8089.
        assertEquals("http://127.0.0.1:8089/orders/" + order + "/status/", statusPage(screen));
        assertTrue(texts(screen.getWindow().getDecorView()).contains(string(R.string.order_status)));
    }

    @Test
    public void severalOrdersShowTheListThenTheOneChosen() throws Exception {
        Account account = signUp();
        addPage(server, account.getDefaultBook(), "cover", 1);
        server.addOrder(account.getDefaultBook().getPk(), 1, "Bob Lee");
        // Only the second order's pk is kept, because that order is the one chosen from the list.
        long second = server.addOrder(account.getDefaultBook().getPk(), 3, "Cy Ng");
        Activity screen = openOrderStatus();
        RecyclerView orders = screen.findViewById(R.id.fragment_order_status_content);
        // Two orders give two rows once the list loads; the row at index 1 must show the second
        // order's recipient and pk.
        assertTrue(TestScreens.waitUntil(() -> orders.getChildCount() == 2));
        View row = orders.getChildAt(1);
        assertTrue(texts(row).toString(), texts(row).contains("Cy Ng") && texts(row).contains("" + second));
        row.performClick();
        // The status page's WebView exists only after the row click has been handled.
        assertTrue(TestScreens.waitUntil(() -> screen.findViewById(R.id.fragment_order_status_webview) != null));
        assertEquals("http://127.0.0.1:8089/orders/" + second + "/status/", statusPage(screen));
        // Back returns to the list rather than leaving the screen, which the list view being found
        // again shows.
        screen.onBackPressed();
        assertTrue(TestScreens.waitUntil(() -> screen.findViewById(R.id.fragment_order_status_content) != null));
    }
}
