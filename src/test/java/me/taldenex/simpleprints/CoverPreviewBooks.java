package me.taldenex.simpleprints;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;


import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;
import me.taldenex.simpleprints.data.repository.BooksRepository;
import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.listener.OnGetBookFromServerListener;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the cover caption, preview and share tests: a guest signed up through the app with pages in
 * its default book on the local server, and the screens opened.
 */
final class CoverPreviewBooks {
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();
    static Account account;

    /** The image of page n is a square of this side, in this solid colour. */
    static int sizeOfPage(int order) {
        return 40 + 10 * order;
    }

    static int colorOfPage(int order) {
        return Color.rgb(40 * order, 200 - 30 * order, 90);
    }

    /**
     * Signs up a guest (the app's own sign-up), gives its default book `pages` posts whose images
     * the server holds, and loads the book into the device as the archive does.
     */
    static Book bookWithPages(int pages) throws Exception {
        LocalServer server = LocalServers.start();
        account = LocalServers.signUp(null, null, null);
        long pk = account.getDefaultBook().getPk();
        for (int order = 1; order <= pages; order++) {
            Bitmap bitmap = Bitmap.createBitmap(sizeOfPage(order), sizeOfPage(order), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colorOfPage(order));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            String image = server.putImage("book" + pk + "/" + order + ".png", png.toByteArray());
            request("/v4/books/" + pk + "/posts/", new JSONObject().put("id", "post-" + pk + "-" + order)
                    .put("order", order).put("image_url", image));
        }
        BooksRepository books = Injection.provideBooksRepository(RuntimeEnvironment.getApplication());
        Book[] fetched = {null};
        books.getBookFromServer(pk, new OnGetBookFromServerListener() {
            @Override
            public void onSuccess(Book data) {
                fetched[0] = data;
            }

            @Override
            public void onFailed(Throwable throwable) {
                throw new AssertionError(throwable);
            }
        });
        assertTrue(TestScreens.waitUntil(() -> fetched[0] != null));
        books.createLocalBook(fetched[0]);
        return books.getBookWithPages(pk);
    }

    /** GET (no body) or POST to the local server as the signed-up member; the reply's JSON. */
    static JSONObject request(String path, JSONObject body) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.server_link) + path
                + "?auth_key=" + account.getAuthKey()).openConnection();
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Starts the screen an intent names and shows it, laid out; closeAll ends it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
        OPENED.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Clicks as a user does: one tap, then the screen settles (ButterKnife takes no tap meanwhile). */
    static void click(Activity screen, int id) {
        assertTrue(screen.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ends the opened screens as the system would, which frees their singleton fragments. */
    static void closeAll() {
        for (ActivityController<?> controller : OPENED) {
            controller.pause().stop().destroy();
        }
        OPENED.clear();
    }
}
