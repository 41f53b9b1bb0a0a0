/*
 * Drives SplashActivity, the sign-in screen, through Robolectric with a paused main looper against
 * the local server. setUp starts the servers and builds the screen up to visible; tearDown
 * destroys it, then the injected instances. Tests click with click, fill the login form with
 * fillIn, then check either the book screen opened next plus the stored account read through
 * AccountBusiness, or the text of the last alert. memberOnServer signs a member up on the server
 * and wipes the local database, so log-in starts from an empty device.
 */
package me.taldenex.simpleprints.splashLayout;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.facebook.login.FacebookLoginDialog;
import com.google.android.gms.auth.api.signin.GoogleAccountChooser;

import java.util.List;

import localserver.LocalServer;
import me.taldenex.simpleprints.LocalServers;
import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.TestScreens;
import me.taldenex.simpleprints.bookLayout.BookLayoutActivity;
import me.taldenex.simpleprints.business.AccountBusiness;
import me.taldenex.simpleprints.database.DatabaseManager;
import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.mainLayout.MainActivity;
import me.taldenex.simpleprints.registry.ServiceRegistry;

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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-in screen: e-mail sign-up and log-in, password reset, Facebook, Google and no account. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SignInTest {
    /**
     * Kept so the Facebook test can set a profile and get a token from the server's photo
     * services.
     */
    private LocalServer server;
    /**
     * Kept so tearDown can destroy the screen and a test can recreate it as a turned device would.
     */
    private ActivityController<SplashActivity> controller;
    private SplashActivity splash;

    @Before
    public void setUp() throws Exception {
        server = LocalServers.start();
        // setup runs create through resume; visible attaches the window so views are shown and
        // measured.
        controller = Robolectric.buildActivity(SplashActivity.class).setup().visible();
        splash = controller.get();
    }

    @After
    public void tearDown() {
        // LoginFragment is a singleton: free it from this screen.
        controller.pause().stop().destroy();
        // Runs after the screen is destroyed.
        Injection.destroyInstances();
    }

    /** Clicks a view of the screen or of its dialog fragments. */
    private void click(int id) {
        // The activity's own layout is searched first, then each fragment's view; the first match
        // wins, and with none the click throws a NullPointerException.
        View view = splash.findViewById(id);
        for (Fragment f : splash.getSupportFragmentManager().getFragments()) {
            if (view == null && f.getView() != null) view = f.getView().findViewById(id);
        }
        view.performClick();
        // Runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) splash.findViewById(id)).setText(text);
    }

    private void fillIn(String name, String email, String password) {
        // A null name skips the name field, as on the log-in form; the same button submits sign-up
        // and log-in.
        if (name != null) type(R.id.fragment_login_name, name);
        type(R.id.fragment_login_email, email);
        type(R.id.fragment_login_password, password);
        click(R.id.fragment_login_sign_in);
    }

    private static Account account() {
        // Null while no account is stored, which the failure tests check.
        return ((AccountBusiness) ServiceRegistry.getService(AccountBusiness.TAG)).getAccount();
    }

    /** The new member's own book opens on the book screen, which shows them the tutorial and the add-photos button. */
    private void assertBookOpens() throws Exception {
        // The screen the splash starts once signed in.
        Intent next = TestScreens.waitForNextActivity(splash);
        assertEquals(BookLayoutActivity.class.getName(), next.getComponent().getClassName());
        // A positive pk means a book was stored.
        assertTrue(next.getLongExtra("book_pk", 0) > 0);
        // Opened separately and destroyed in finally, so a failed check leaves no screen running.
        ActivityController<BookLayoutActivity> book = Robolectric.buildActivity(BookLayoutActivity.class, next).setup().visible();
        try {
            assertEquals(View.VISIBLE, book.get().findViewById(R.id.fragment_book_layout_tutorial).getVisibility());
            assertTrue(book.get().findViewById(R.id.fragment_book_layout_add_photos).isShown());
        } finally {
            book.pause().stop().destroy();
        }
    }

    /**
     * The message of the last alert shown, once one shows. This host has no Play services: the
     * dialog saying so, which a Google sign-out of an earlier test may still bring up, is not the app's.
     */
    private static String alertMessage() throws Exception {
        TextView[] message = new TextView[1];
        // waitUntil's answer isn't checked: with no matching dialog, message[0] stays null and
        // getText throws.
        TestScreens.waitUntil(() -> {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            // Walks from the newest dialog back, stopping at the first showing one with a message
            // that is not the Play services notice.
            for (int i = dialogs.size() - 1; i >= 0 && message[0] == null; i--) {
                TextView shown = dialogs.get(i).findViewById(android.R.id.message);
                if (dialogs.get(i).isShowing() && shown != null && !shown.getText().toString().contains("Google Play services")) message[0] = shown;
            }
            return message[0] != null;
        });
        return message[0].getText().toString();
    }

    /** A member the server holds, made as the app signs up, with nothing of it left on the device. */
    private void memberOnServer(String email, String password) throws Exception {
        // Signs up under the name Cy, the name the log-in test then expects.
        LocalServers.signUp("Cy", email, password);
        // Wipes the local database so the device keeps nothing of the sign-up.
        DatabaseManager.getInstance(splash).getHelper().clearDatabase();
    }

    @Test
    public void theArtworkSquareShowsASolidShapeApartFromTheWhiteScreen() {
        // Runs layout so the artwork has a size.
        shadowOf(Looper.getMainLooper()).idle();
        View artwork = splash.findViewById(R.id.splash_video_layout);
        assertTrue(artwork.isShown() && artwork.getWidth() > 0);
        // Equal sides: the artwork is square.
        assertEquals(artwork.getWidth(), artwork.getHeight());
        assertNotEquals(Color.WHITE, ((ColorDrawable) artwork.getBackground()).getColor());
    }

    @Test
    public void signUpWithNameEmailAndPasswordOpensTheNewBook() throws Exception {
        // The e-mail button opens the sign-up form, which has a name field.
        click(R.id.sp_email_button);
        fillIn("Ann", "ann@example.com", "secret");
        assertBookOpens();
        assertEquals("ann@example.com", account().getEmail());
        assertEquals("Ann", account().getName());
    }

    @Test
    public void logInWithEmailAndPassword() throws Exception {
        memberOnServer("cy@example.com", "pass1");
        click(R.id.splash_log_in_button);
        fillIn(null, "cy@example.com", "pass1");
        assertBookOpens();
        assertEquals("Cy", account().getName());
    }

    @Test
    public void logInWithAWrongPasswordShowsTheServersError() throws Exception {
        memberOnServer("dee@example.com", "right");
        click(R.id.splash_log_in_button);
        fillIn(null, "dee@example.com", "wrong");
        // The server's error is shown word for word and no account is stored.
        assertEquals("The password is incorrect.", alertMessage());
        assertNull(account());
    }

    @Test
    public void signUpWithAnEmailTakenShowsTheServersError() throws Exception {
        memberOnServer("eve@example.com", "pass");
        click(R.id.sp_email_button);
        fillIn("Eve", "eve@example.com", "other");
        assertEquals("An account with this email already exists.", alertMessage());
        assertNull(account());
    }

    @Test
    public void anEmptyEmailIsIncompleteAndAMalformedOneInvalid() throws Exception {
        click(R.id.splash_log_in_button);
        // An empty e-mail gives the incomplete-info error; a malformed one then gives the
        // invalid-form error, and no screen starts.
        fillIn(null, "", "pass");
        assertEquals(splash.getString(R.string.error_incomplete_info_message), alertMessage());
        fillIn(null, "not-an-email", "pass");
        assertEquals(splash.getString(R.string.error_invalid_email_form), alertMessage());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void resetPasswordChecksTheEmailThenConfirmsTheSending() throws Exception {
        memberOnServer("flo@example.com", "pass");
        click(R.id.splash_log_in_button);
        click(R.id.fragment_login_forgot_password);
        ResetPasswordDialog dialog = (ResetPasswordDialog) splash.getSupportFragmentManager().findFragmentByTag(ResetPasswordDialog.TAG);
        EditText email = dialog.getView().findViewById(R.id.dialog_reset_password_email);
        // An empty address sets the required error on the field.
        click(R.id.dialog_reset_password_button);
        assertEquals(splash.getString(R.string.error_email_field_required), email.getError().toString());
        email.setText("flo@");
        // "flo@" sets the invalid-form error.
        click(R.id.dialog_reset_password_button);
        assertEquals(splash.getString(R.string.error_invalid_email_form), email.getError().toString());
        email.setText("flo@example.com");
        // A valid address of a server member brings up the success dialog.
        click(R.id.dialog_reset_password_button);
        assertTrue(TestScreens.waitUntil(() -> splash.getSupportFragmentManager().findFragmentByTag(ResetPasswordSuccessfullyDialog.TAG) != null));
        TextView sentTo = splash.getSupportFragmentManager().findFragmentByTag(ResetPasswordSuccessfullyDialog.TAG).getView()
                .findViewById(R.id.dialog_reset_password_successfully_email);
        assertEquals("flo@example.com", sentTo.getText().toString());
        // Turning the device rebuilds the dialog, which still names the address.
        sentTo = controller.recreate().get().getSupportFragmentManager().findFragmentByTag(ResetPasswordSuccessfullyDialog.TAG).getView()
                .findViewById(R.id.dialog_reset_password_successfully_email);
        // The rebuilt dialog still names the address.
        assertEquals("flo@example.com", sentTo.getText().toString());
    }

    @Test
    public void getStartedWithoutAnAccountMakesAnAnonymousMember() throws Exception {
        // Get started makes an account without signing in.
        click(R.id.splash_get_started_button);
        assertBookOpens();
        // The anonymous member has no e-mail.
        assertNull(account().getEmail());
    }

    @Test
    public void signInWithFacebook() throws Exception {
        // A profile for fb-71 and a token the local Facebook service issues for it.
        server.photos().facebook.setProfile("fb-71", "Gus Facebook", "gus@example.com");
        String token = server.photos().facebook.signIn("fb-71");
        click(R.id.sp_facebook_button);
        Intent login = shadowOf(splash).getNextStartedActivity();
        // The login screen is answered with that member and token.
        shadowOf(splash).receiveResult(login, Activity.RESULT_OK, FacebookLoginDialog.signIn(login, "fb-71", token));
        assertBookOpens();
        // The account takes the Facebook id and the profile's name.
        assertEquals("fb-71", account().getFacebookId());
        assertEquals("Gus Facebook", account().getName());
    }

    @Test
    public void signInWithGoogle() throws Exception {
        click(R.id.splash_log_in_button);
        click(R.id.fragment_login_google);
        Intent chooser = shadowOf(splash).getNextStartedActivity();
        // The chooser is answered with an id, an e-mail and a name; the account keeps the e-mail.
        shadowOf(splash).receiveResult(chooser, Activity.RESULT_OK, GoogleAccountChooser.signIn("g-72", "hal@example.com", "Hal"));
        assertBookOpens();
        assertEquals("hal@example.com", account().getEmail());
    }

    @Test
    public void logOutFromTheDrawerWipesTheAccountAndRestarts() throws Exception {
        click(R.id.splash_get_started_button);
        TestScreens.waitForNextActivity(splash);
        // The main screen is opened as the launcher starts it.
        Activity archive = TestScreens.open(TestScreens.launchMain());
        archive.findViewById(R.id.hamburger_icon).performClick();
        ListView menu = archive.findViewById(R.id.hamburger_menu_left_drawer);
        // Log-out is the last entry of the drawer menu.
        int logout = menu.getCount() - 1;
        menu.performItemClick(menu.getAdapter().getView(logout, null, menu), logout, logout);
        // Lets the confirmation dialog show before its positive button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming restarts MainActivity with no account left.
        Intent next = TestScreens.waitForNextActivity(archive);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(account());
    }
}
