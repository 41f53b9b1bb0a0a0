/*
 * Runs the start screen where the user signs in by email or with Facebook, registers, or asks for
 * a password reset. It hosts one SplashFragment under the tag "splashFragment" and exposes public
 * handlers for these actions. Each network call goes through the AccountBusiness service taken
 * from ServiceRegistry, with a loading dialog shown meanwhile. A successful sign-in or sign-up
 * stores the Account in a field, and onLoginComplete then opens the book editor for a new account
 * or the book list otherwise. The SimpleFacebook instance is fetched on each resume, given to the
 * fragment, and fed activity results.
 */
package me.taldenex.simpleprints.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.BaseActivity;
import me.taldenex.simpleprints.business.AccountBusiness;
import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.fragment.login.SplashFragment;
import me.taldenex.simpleprints.listener.OnResetPasswordListener;
import me.taldenex.simpleprints.listener.OnSignInListener;
import me.taldenex.simpleprints.listener.OnSignUpListener;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.StringUtil;

public class SplashActivity extends BaseActivity implements SplashFragment.OnFacebookLoginListener {
    public static final String TAG = SplashActivity.class.getSimpleName();


    private SimpleFacebook mSimpleFacebook;
    /**
     * Set only in the success callbacks. onLoginComplete reads it, so it must run after one of
     * them has assigned it.
     */
    private Account account;
    private AccountBusiness accountBusiness;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null until onResume has run once; results received before then are not forwarded.
        if (mSimpleFacebook != null) {
            mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        initData();

        bindComponentViews();

        drawComponentViews();

        loadSplashFragment(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-fetched on every resume and handed to the fragment, so the fragment uses the instance
        // this activity forwards results to.
        mSimpleFacebook = SimpleFacebook.getInstance(this);

        SplashFragment splashFragment = getSplashFragment();
        if (splashFragment != null) {
            splashFragment.setSimpleFacebook(mSimpleFacebook);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            // Redraws the fragment on every focus change, whether focus is gained or lost. A
            // missing fragment is skipped, and errors are only logged.
            SplashFragment splashFragment = getSplashFragment();
            if (splashFragment != null) {
                splashFragment.drawComponentView();
            }

        } catch (Exception e) {
            Log.e(TAG, "onWindowFocusChanged", e);
        }
    }

    private void bindComponentViews() {
        mRootView = (ViewGroup) findViewById(R.id.splash_layout);
    }

    private void drawComponentViews() {
        addTestModeButton(mRootView);
    }

    private SplashFragment getSplashFragment() {
        // Returns null when no fragment with this tag is in the manager, which the callers check.
        SplashFragment fragment = (SplashFragment) getFragmentManager().findFragmentByTag(
                "splashFragment");

        return fragment;
    }

    private void initData() {
        // Must run before any handler below, since they all call accountBusiness.
        accountBusiness = (AccountBusiness) ServiceRegistry.getService(AccountBusiness.TAG);
    }

    /**
     * Launch book editor page
     */
    private void launchBookEditor() {
        Book book = account.getDefaultBook();
        // Opens the editor on the account's default book. Unlike launchMyBooks, this does not
        // finish the splash screen.
        Intent intent = new Intent(this, BookEditorActivity.class);
        intent.putExtra("book", book);
        startActivity(intent);
    }

    /**
     * Launch my book page
     */
    private void launchMyBooks() {
        Intent intent = new Intent(this, MyBooksActivity.class);
        startActivity(intent);
        // Finishing removes the splash screen from the back stack.
        finish();
    }

    /**
     *
     * Load splash fragment.
     *
     * @param savedInstanceState
     */
    private void loadSplashFragment(Bundle savedInstanceState) {
        // Only add the fragment on first creation; it is restored otherwise
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.splash_container, SplashFragment.newInstance(), "splashFragment");
            transaction.commit();
        }
    }

    private void createFacebookRegisterEvent(String method) {
        // Create facebook event on login
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        // The event records how the user signed in, "Facebook" or "Email" from the callers here.
        // flush sends the queued events right away.
        Bundle stats = new Bundle();
        stats.putString("fb_registration_method", method);
        logger.logEvent("fb_mobile_complete_registration", stats);
        logger.flush();
    }

    public void onLoginComplete() {
        // On the sign-up path this is the only place the loading dialog is hidden after success,
        // because that callback does not hide it itself.
        hideLoadingDialog();

        // isNewAccount picks the first screen: a new account starts by editing its default book.
        if (account.isNewAccount()) {
            launchBookEditor();
        } else {
            launchMyBooks();
        }
    }

    @Override
    public void onFacebookLogin(Session session, Profile profile) {
        showLoadingDialog(this);
        createFacebookRegisterEvent("Facebook");

        // Sends the profile name, email and id with the session's access token. The callback
        // stores the result in the account field before calling onLoginComplete.
        accountBusiness.signInWithFacebook(profile.getName(), profile.getEmail(), profile.getId(),
                session.getAccessToken(), new OnSignInListener() {

                    @Override
                    public void onSuccess(Account account) {
                        hideLoadingDialog();

                        SplashActivity.this.account = account;

                        onLoginComplete();
                    }

                    @Override
                    public void onFailed(Throwable exception) {
                        hideLoadingDialog();

                        showErrorDialog(exception);
                    }
                });
    }

    public void onCancelPressed() {
        // Pops the top fragment back-stack entry, returning to the fragment shown before it.
        getFragmentManager().popBackStack();
    }

    public void onLoginClick(String email, String password) {
        // The email format is checked locally first, so a malformed address never reaches
        // accountBusiness and only produces an error dialog.
        if (StringUtil.isValidEmail(email)) {
            showLoadingDialog(this);
            createFacebookRegisterEvent("Email");

            accountBusiness.signIn(email, password, new OnSignInListener() {

                @Override
                public void onSuccess(Account result) {
                    hideLoadingDialog();

                    account = result;

                    onLoginComplete();
                }

                @Override
                public void onFailed(Throwable error) {
                    hideLoadingDialog();

                    showErrorDialog(error);
                }
            });

        } else {
            hideLoadingDialog();
            showErrorDialog(getString(R.string.app_name), getString(R.string.error_invalid_email_form));
        }
    }

    public void onRegisterClick(String fullname, String email, String password) {
        if (StringUtil.isValidEmail(email)) {
            showLoadingDialog(this);

            // Uses the same local email check as sign-in, while the full name is passed through
            // unchecked.
            accountBusiness.signUp(fullname, email, password, new OnSignUpListener() {

                @Override
                public void onSuccess(Account result) {
                    account = result;

                    onLoginComplete();
                }

                @Override
                public void onFailed(Throwable error) {
                    Log.e(TAG, "setRegisterListener", error);

                    hideLoadingDialog();
                    showErrorDialog(error);
                }

            });

        } else {
            hideLoadingDialog();
            showErrorDialog(getString(R.string.app_name), getString(R.string.error_invalid_email_form));
        }

    }

    public void onResetPasswordClick(String email) {
        if (StringUtil.isValidEmail(email)) {
            showLoadingDialog(this);

            accountBusiness.resetPassword(email, new OnResetPasswordListener() {

                @Override
                public void onSuccess(String errorMsg) {
                    hideLoadingDialog();

                    // Pops the top back-stack entry before the outcome dialog is shown.
                    getFragmentManager().popBackStack();

                    // A non-empty errorMsg from a successful call is shown as is, while an empty
                    // or null one means the reset worked.
                    if (!TextUtils.isEmpty(errorMsg)) {
                        showErrorDialog(getString(R.string.app_name), errorMsg);
                    } else {
                        showErrorDialog(getString(R.string.app_name), getString(R.string.reset_password_successfully));
                    }
                }

                @Override
                public void onFailed(Throwable exception) {
                    hideLoadingDialog();

                    showErrorDialog(exception);
                }
            });

        } else {
            hideLoadingDialog();
            showErrorDialog(getString(R.string.app_name), getString(R.string.error_invalid_email_form));
        }
    }

}
