package me.taldenex.simpleprints;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Collections;

import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalServer;

import me.taldenex.simpleprints.business.AccountBusiness;
import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.listener.OnSignUpListener;
import me.taldenex.simpleprints.registry.ServiceRegistry;

import org.robolectric.RuntimeEnvironment;

/** Starts the replacements the app talks to, once per JVM, on the ports its settings name. */
public final class LocalServers {
    public static final String COUNTRIES = "{\"top\":[\"United States\"],\"exclude\":[\"France\"]}";
    private static LocalServer server;

    /**
     * Each Robolectric sandbox (one per test configuration) has its own copy of this class: the
     * server last started in the JVM is kept in the system properties, and a sandbox that finds
     * another's server on the port stops it and starts its own.
     */
    public static synchronized LocalServer start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Object running = System.getProperties().get(LocalServer.class.getName());
        if (server == null || running != server) {
            if (running != null) running.getClass().getMethod("stop").invoke(running);
            if (server == null) {
                allowPatch();
                server = new LocalServer(app.getString(R.string.api_key), app.getString(R.string.api_secret));
            }
            server.start(android.net.Uri.parse(app.getString(R.string.server_link)).getPort());
            System.getProperties().put(LocalServer.class.getName(), server);
        }
        server.setPaid(false);
        FirebaseRemoteConfig.setConfigValues(Collections.singletonMap("countries_list", COUNTRIES));
        return server;
    }

    /**
     * Signs a member up through the app's own sign-up (a null name, email and password make a
     * guest) and returns the account it stored.
     */
    public static Account signUp(String name, String email, String password) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        ((AccountBusiness) ServiceRegistry.getService(AccountBusiness.TAG)).signUp(name, email, password, new OnSignUpListener() {
            @Override public void onSuccess(Account account) { result.set(account); }
            @Override public void onFailed(Throwable error) { result.set(error); }
        });
        TestScreens.waitUntil(() -> result.get() != null);
        if (!(result.get() instanceof Account)) throw new AssertionError("sign up: " + result.get());
        return (Account) result.get();
    }

    /** The JDK's HttpURLConnection, which Volley uses off-device, refuses PATCH; Android's takes it. */
    private static void allowPatch() throws Exception {
        Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
        Field methods = HttpURLConnection.class.getDeclaredField("methods");
        Object base = unsafe.staticFieldBase(methods);
        long offset = unsafe.staticFieldOffset(methods);
        String[] old = (String[]) unsafe.getObject(base, offset);
        String[] now = Arrays.copyOf(old, old.length + 1);
        now[old.length] = "PATCH";
        unsafe.putObject(base, offset, now);
    }
}
