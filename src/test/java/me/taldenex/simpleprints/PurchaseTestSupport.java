package me.taldenex.simpleprints;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import me.taldenex.simpleprints.business.AccountBusiness;
import me.taldenex.simpleprints.business.ExperimentBusiness;
import me.taldenex.simpleprints.data.repository.BooksRepository;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.listener.OnPaginatedRequestListener;
import me.taldenex.simpleprints.network.volley.SimplePrintsVolley;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.SharedPreferencesUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** Purchase tests: a member signed up on the server replacement, with the book it made for them. */
final class PurchaseTestSupport {

    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private static final Set<ActivityController<? extends Activity>> paused = new HashSet<>();

    /**
     * Starts the activity an intent names, as TestScreens.open does, over the last one opened,
     * which pauses as it goes to the back.
     */
    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws ClassNotFoundException {
        if (!opened.isEmpty() && paused.add(opened.get(opened.size() - 1))) opened.get(opened.size() - 1).pause();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        try {
            controller.setup().visible();
        } catch (RuntimeException e) {
            // A screen whose start failed is destroyed, so that its fragments leave the bus.
            controller.destroy();
            throw e;
        }
        opened.add(controller);
        return controller.get();
    }

    /** The child finished: its result goes to the screen it was started for, which comes back. */
    static void returnResult(Activity child, Intent request) {
        for (int i = 1; i < opened.size(); i++) {
            if (opened.get(i).get() == child) {
                ActivityController<? extends Activity> parent = opened.get(i - 1);
                shadowOf(parent.get()).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
                if (paused.remove(parent)) parent.resume();
            }
        }
    }

    /** Destroys the activities opened, which frees their singleton fragments for the next test. */
    static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = opened.get(i);
            // Left as the user leaves it (finished), so its fragments keep no saved view state.
            controller.get().finish();
            if (!controller.get().isDestroyed()) (paused.contains(controller) ? controller : controller.pause()).stop().destroy();
        }
        opened.clear();
        paused.clear();
        Injection.destroyInstances();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs up a new member as the sign-up screen does and stores their default book on the device. */
    static Book signUpWithBook() throws Exception {
        mainThreadRetrofit();

        LocalServers.signUp("Ann Lee", "ann" + System.nanoTime() + "@example.com", "secret");
        // As the sign-in's end does: fresh repositories for the account, and its features.
        Injection.destroyInstances();
        Injection.provideFeaturesRepository(app(), SimplePrintsVolley.getInstance(app())).refreshFeatures();
        ExperimentBusiness experiments = (ExperimentBusiness) ServiceRegistry.getService(ExperimentBusiness.TAG);
        TestScreens.waitUntil(() -> experiments.isExperimentEnabled("gift_box_upgrade"));
        BooksRepository books = Injection.provideBooksRepository(app());
        AtomicReference<Book> book = new AtomicReference<>();
        books.getFirstPageOfBookList(new OnPaginatedRequestListener() {
            @Override
            public void onSuccess(List<Book> list, int totalAvailablePages) {
                books.createLocalBook(list.get(0));
                book.set(books.getBookByPk(list.get(0).getPk()));
            }

            @Override
            public void onFailed(Throwable throwable) {
                throw new AssertionError(throwable);
            }
        });
        TestScreens.waitUntil(() -> book.get() != null);
        return book.get();
    }

    static String authKey() {
        return ((AccountBusiness) ServiceRegistry.getService(AccountBusiness.TAG)).getAccount().getAuthKey();
    }

    /** The book as the server holds it. */
    static JSONObject serverBook(long pk) throws Exception {
        URL url = new URL(app().getString(R.string.server_link) + "/v4/books/" + pk + "/?auth_key=" + authKey());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static String cartRevision() {
        return SharedPreferencesUtil.getString(app(), app().getString(R.string.cart_revision), "");
    }

    /**
     * Retrofit answers on the main thread on a device, which it tells by the VM name; so that the
     * Places replies arrive on the main looper here too, it is set up as on a device.
     */
    private static void mainThreadRetrofit() throws Exception {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, PurchaseTestSupport.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
