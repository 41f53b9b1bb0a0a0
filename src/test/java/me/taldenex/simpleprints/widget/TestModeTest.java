/*
 * Robolectric tests, run with the main looper paused, that drive the sign-in screen's hidden
 * test-mode button and the dialog it opens. setUp starts a local server for each test. Every
 * screen a test builds is recorded in screens so that tearDown can end it before the injected
 * instances are cleared. openTestMode finds the button, long-presses it, drains the looper and
 * returns the dialog's root view, which the click, text and shows helpers then read. The tests
 * check three things: switching server logs out and relabels the screen, the feature manager
 * filters and toggles features, and the debug-data button flips ServerUtil's flag.
 */
package me.taldenex.simpleprints.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;
import me.taldenex.simpleprints.LocalServers;
import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.TestScreens;
import me.taldenex.simpleprints.activity.FeatureManagerActivity;
import me.taldenex.simpleprints.business.AccountBusiness;
import me.taldenex.simpleprints.business.ExperimentBusiness;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.mainLayout.MainActivity;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.splashLayout.SplashActivity;
import me.taldenex.simpleprints.util.ServerUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hidden test-mode button of the sign-in screen and its dialog. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TestModeTest {
    /**
     * Started fresh before each test; the feature test sets a flag on it before signing in.
     */
    private LocalServer server;
    /**
     * Holds every controller a test builds, so that tearDown can take each one through pause, stop
     * and destroy; a screen not added here is never ended.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = LocalServers.start();
    }

    @After
    public void tearDown() {
        // Ends each screen in lifecycle order before the injected instances are destroyed, so the
        // next test builds its own.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        Injection.destroyInstances();
    }

    private SplashActivity openSignIn() {
        // setup() runs create, start and resume; visible() attaches the window so that clicks act
        // on real laid-out views.
        ActivityController<SplashActivity> screen = Robolectric.buildActivity(SplashActivity.class).setup().visible();
        screens.add(screen);
        return screen.get();
    }

    /** A member signs in without an account, which also fetches the features. */
    private void signIn() throws Exception {
        SplashActivity splash = openSignIn();
        splash.findViewById(R.id.splash_get_started_button).performClick();
        // Sign-in counts as finished only once the splash screen has started its next screen.
        TestScreens.waitForNextActivity(splash);
    }

    /** Long-presses the test-mode button in the screen's corner; returns the dialog's view. */
    private static View openTestMode(Activity screen) {
        ViewGroup root = screen.findViewById(R.id.splash_layout);
        View button = null;
        // Scans only the direct children of the splash layout; if none is a TestModeButton, button
        // stays null and the long press fails the test with a NullPointerException.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof TestModeButton) button = root.getChildAt(i);
        }
        button.performLongClick();
        // In paused looper mode, work posted to the main thread waits in the queue until idle(),
        // so this drains it before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The current-server label serves only to reach the dialog's root view, so the helpers can
        // search the whole dialog.
        return dialog.findViewById(R.id.dialog_test_mode_current_server).getRootView();
    }

    private static void click(View view, int id) {
        view.findViewById(id).performClick();
        // Drains the work the click posted, so the assertions see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given string; a partial match
     * does not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void switchingServerLogsOutAndShowsTheStagingLabel() throws Exception {
        // Signs in first so there is an account to lose, then opens a fresh sign-in screen to host
        // the dialog.
        signIn();
        SplashActivity splash = openSignIn();
        View dialog = openTestMode(splash);
        assertEquals("Admin view. Current server: Production", text(dialog, R.id.dialog_test_mode_current_server));
        click(dialog, R.id.dialog_test_mode_switch_server);
        Intent next = TestScreens.waitForNextActivity(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ServerUtil.getInstance().isStagingServer());
        // A null account means the server switch also signed the member out.
        assertNull(((AccountBusiness) ServiceRegistry.getService(AccountBusiness.TAG)).getAccount());
        SplashActivity again = openSignIn();
        // The new sign-in screen shows a view whose text is exactly "Staging" somewhere in its
        // layout.
        assertTrue(shows(again.findViewById(R.id.splash_layout), "Staging"));
        assertEquals("Admin view. Current server: Staging", text(openTestMode(again), R.id.dialog_test_mode_current_server));
    }

    @Test
    public void aFeatureToggledInTheManagerIsReadBack() throws Exception {
        // The flag is set off on the server before sign-in, so the fetched features include it
        // switched off.
        server.setFeature("photo_search", false);
        signIn();
        ExperimentBusiness experiments = (ExperimentBusiness) ServiceRegistry.getService(ExperimentBusiness.TAG);
        // The features arrive asynchronously after sign-in, so the test waits until at least two
        // experiments are known.
        assertTrue(TestScreens.waitUntil(() -> experiments.getAllExperiments().size() >= 2));
        SplashActivity splash = openSignIn();
        click(openTestMode(splash), R.id.dialog_test_mode_feature_manager);
        // This only records the intent and does not start the screen, so the test builds the
        // feature manager from that intent next.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FeatureManagerActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<FeatureManagerActivity> controller = Robolectric.buildActivity(FeatureManagerActivity.class, next).setup().visible();
        screens.add(controller);
        ((EditText) controller.get().findViewById(R.id.feature_manager_search)).setText("photo");
        // Turning the device rebuilds the screen, and the restored search text filters the new list.
        Activity manager = controller.recreate().get();
        RecyclerView list = manager.findViewById(R.id.feature_manager_features_list);
        // Drains the recreated screen's posted work, so the list is bound before its rows are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        // The restored "photo" search leaves exactly one row.
        assertEquals(1, list.getChildCount());
        assertEquals("photo_search", text(list.getChildAt(0), R.id.row_feature_title));
        list.getChildAt(0).findViewById(R.id.row_feature_toggle).performClick();
        // The tapped toggle turns photo_search on, and the other feature is still read back as
        // enabled.
        assertTrue(experiments.isExperimentEnabled("photo_search"));
        assertTrue(experiments.isExperimentEnabled("gift_box_upgrade"));
    }

    @Test
    public void theDebugDataButtonNamesTheNextStateAndSwitchesIt() throws Exception {
        SplashActivity splash = openSignIn();
        View dialog = openTestMode(splash);
        // The label names the state a tap would switch to, so it offers "on" while debug data is
        // off.
        assertEquals(splash.getString(R.string.turn_debug_data_on), text(dialog, R.id.dialog_test_mode_debug_data));
        click(dialog, R.id.dialog_test_mode_debug_data);
        assertTrue(ServerUtil.getInstance().isEnableDebugData());
        assertEquals(splash.getString(R.string.turn_debug_data_off), text(dialog, R.id.dialog_test_mode_debug_data));
        // Reopening the dialog shows that the label is built from the stored flag, not only
        // updated in the dialog that was clicked.
        dialog = openTestMode(splash);
        assertEquals(splash.getString(R.string.turn_debug_data_off), text(dialog, R.id.dialog_test_mode_debug_data));
        click(dialog, R.id.dialog_test_mode_debug_data);
        assertFalse(ServerUtil.getInstance().isEnableDebugData());
        assertEquals(splash.getString(R.string.turn_debug_data_on), text(dialog, R.id.dialog_test_mode_debug_data));
    }
}
