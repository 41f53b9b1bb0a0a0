/*
 * Checks that analytics sessions follow the process lifecycle. After a member signs up,
 * Injection's instances and the stored session id are cleared. A stop then start on
 * ProcessLifecycleOwner's registry must then create a session on the local server with the
 * member's auth key and status 0. Queuing an App Open event and stopping again must close that
 * session with status 1, with the single event sent.
 */
package me.taldenex.simpleprints;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import localserver.LocalServer;

import me.taldenex.simpleprints.business.AccountBusiness;
import me.taldenex.simpleprints.database.table.Session;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.registry.ServiceRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The process going to the foreground opens an analytics session; going to the background sends the queued events and closes it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ProcessLifecycleTest {

    @After
    public void tearDown() {
        Injection.destroyInstances();
    }

    @Test
    public void foregroundOpensASessionAndBackgroundSendsEventsAndClosesIt() throws Exception {
        LocalServer server = LocalServers.start();
        AccountBusiness accounts = (AccountBusiness) ServiceRegistry.getService(AccountBusiness.TAG);
        LocalServers.signUp("Ann", "ann" + System.nanoTime() + "@example.com", "secret1");
        assertTrue(TestScreens.waitUntil(() -> accounts.getAccount() != null));
        Injection.destroyInstances();
        // With no stored session id, the start below has to open a new session and not reuse one
        // from sign-up.
        Session.getInstance().deleteAnalyticsSessionId();

        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // The stop first moves the registry below the started state, so the start that follows is
        // a real upward move that dispatches ON_START.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        assertTrue(TestScreens.waitUntil(() -> Session.getInstance().getAnalyticsSessionId() != null));
        JSONObject session = server.session(Session.getInstance().getAnalyticsSessionId());
        assertEquals(accounts.getAccount().getAuthKey(), session.getString("auth_key"));
        // Status 0 is an open session.
        assertEquals(0, session.getInt("status"));

        Injection.provideAnalyticsRepository(RuntimeEnvironment.getApplication()).addEventToBatch(R.string.app_open, null);
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        // The JSONObject fetched earlier is polled again, so this relies on the server updating
        // that same object as it closes the session.
        assertTrue(TestScreens.waitUntil(() -> session.optInt("status") == 1 && session.optJSONArray("activities").length() == 1));
        assertEquals("App Open", session.getJSONArray("activities").getJSONObject(0).getString("event_name"));
    }
}
