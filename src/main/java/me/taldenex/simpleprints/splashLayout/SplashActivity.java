/*
 * Runs the sign-in screen. It hosts SplashFragment and offers email sign-in and sign-up, anonymous
 * sign-up, Facebook and Google login, and the password-reset success dialog. The Facebook and
 * Google flows start from bus events received only while the activity is resumed, and their
 * results return through onActivityResult. Each path asks AccountBusiness to sign in or create the
 * account. Success calls onLoginCompleted with a label naming the method; failure hides the
 * loading dialog and shows an error, and the email and anonymous paths also record a request-fail
 * analytics event.
 */
package me.taldenex.simpleprints.splashLayout;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;

import me.taldenex.simpleprints.Config;
import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.BaseActivity;
import me.taldenex.simpleprints.bus.SimplePrintsBus;
import me.taldenex.simpleprints.bus.data.SignUpWithFacebookData;
import me.taldenex.simpleprints.bus.data.SignUpWithGoogleData;
import me.taldenex.simpleprints.business.AccountBusiness;
import me.taldenex.simpleprints.business.CheckoutBusiness;
import me.taldenex.simpleprints.business.FacebookEventsBusiness;
import me.taldenex.simpleprints.data.repository.AnalyticsRepository;
import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.listener.OnCreateAccountWithFacebookProfileListener;
import me.taldenex.simpleprints.listener.OnCreateAccountWithGoogleIdTokenListener;
import me.taldenex.simpleprints.listener.OnSignInListener;
import me.taldenex.simpleprints.listener.OnSignUpListener;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.task.LoginCompleteTask;
import me.taldenex.simpleprints.util.StringUtil;

public class SplashActivity extends BaseActivity {
    public static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * The constant RC_SIGN_IN.
     */
    public static final int RC_SIGN_IN = 10090;

    /**
     * The Callback manager.
     */
    private CallbackManager callbackManager;

    /**
     * The Account business.
     */
    private AccountBusiness accountBusiness;

    /**
     * The Analytics repository.
     */
    private AnalyticsRepository analyticsRepository;

    /**
     * The Facebook events business.
     */
    private FacebookEventsBusiness facebookEventsBusiness;

    /**
     * The Checkout business.
     */
    private CheckoutBusiness checkoutBusiness;

    /**
     * The Google sign in client.
     */
    private GoogleSignInClient googleSignInClient;

    /**
     * The Referring name.
     */
    private String referringName;

    /**
     * Order matters. initData fills the services, the callback manager and referringName that the
     * later steps use, and bindComponentViews sets mRootView before drawComponentViews reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_splash);

        initData();
        bindComponentViews();
        drawComponentViews();
        loadSplashFragment(savedInstanceState);
        registerFacebookLoginCallback();

        // Send Facebook Activated App (SplashActivity) event.
        facebookEventsBusiness.sendFacebookActivatedAppEvent();
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the Facebook callback manager, which acts only on its own requests
        // and then fires the callback registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Only the request code started in onGoogleSignInButtonClick is decoded as a Google
        // account.
        if (requestCode == RC_SIGN_IN) {
            // The returned task is already complete, so handleGoogleSignInResult can read its
            // result at once.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Redraws the fragment on every focus change, whether focus is gained or lost; any failure
        // is logged instead of crashing the activity.
        try {
            SplashFragment splashFragment = getSplashFragment();
            if (splashFragment != null) {
                splashFragment.drawComponentView();
            }
        } catch (Exception ex) {
            Log.e(TAG, "onWindowFocusChanged", ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so the sign-in button events on the bus
        // reach this activity only while it is in the foreground.
        SimplePrintsBus.getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        SimplePrintsBus.getBus().unregister(this);
    }

    /**
     * On facebook sign in button click.
     *
     * @param data the data
     */
    @Subscribe
    public void onFacebookSignInButtonClick(SignUpWithFacebookData data) {
        super.showLoadingDialog(this);

        // Permissions come from Config.permission.FACEBOOK_PERMISSION, wrapped in a fixed-size
        // list.
        List<String> permissionNeeds = Arrays.asList(Config.permission.FACEBOOK_PERMISSION);
        // The outcome comes back through onActivityResult to callbackManager, and from there to
        // the callback set up in registerFacebookLoginCallback.
        LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
    }

    /**
     * On google sign in button click.
     *
     * @param data the data
     */
    @Subscribe
    public void onGoogleSignInButtonClick(SignUpWithGoogleData data) {
        super.showLoadingDialog(this);

        Intent signInIntent = googleSignInClient.getSignInIntent();
        // The chosen account comes back to onActivityResult under RC_SIGN_IN.
        super.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void bindComponentViews() {
        // mRootView is inherited from BaseActivity. drawComponentViews passes it to
        // addTestModeButton, so this assignment must run first.
        mRootView = (ViewGroup) super.findViewById(R.id.splash_layout);
    }

    private void drawComponentViews() {
        super.addTestModeButton(mRootView);

        // Check for a valid coupon code in the deep link
        checkoutBusiness.checkValidCouponCodeFromDeepLink(SplashActivity.this);
    }

    /**
     * Gets splash fragment.
     *
     * @return the splash fragment
     */
    private SplashFragment getSplashFragment() {
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        // Looks up the literal tag "splashFragment". findFragmentByTag returns null when nothing
        // has that tag, and onWindowFocusChanged checks for that null.
        return (SplashFragment) fragmentManager.findFragmentByTag("splashFragment");
    }

    /**
     * Resolves the business objects from ServiceRegistry by tag and the analytics repository
     * through Injection; each cast assumes the registered service has the named type.
     */
    private void initData() {
        accountBusiness = (AccountBusiness) ServiceRegistry.getService(AccountBusiness.TAG);
        analyticsRepository = Injection.provideAnalyticsRepository(super.getApplicationContext());
        checkoutBusiness = (CheckoutBusiness) ServiceRegistry.getService(CheckoutBusiness.TAG);
        facebookEventsBusiness = (FacebookEventsBusiness) ServiceRegistry.getService(FacebookEventsBusiness.TAG);

        // Create a new callback manager.
        callbackManager = CallbackManager.Factory.create();

        // The Google client comes from AccountBusiness and is reused by every Google sign-in tap.
        googleSignInClient = accountBusiness.getGoogleSignInClient(this);

        // Null when the launching intent has no REFERRING_NAME extra; the value is passed on to
        // SplashFragment.getInstance.
        referringName = super.getIntent().getStringExtra("REFERRING_NAME");
    }

    /**
     * Must run after initData, because the callback is bound to callbackManager. A successful
     * login with a non-null result moves on to account creation from its access token.
     */
    private void registerFacebookLoginCallback() {
        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (loginResult != null) {
                    // Create an account from the logged in access token.
                    AccessToken accessToken = loginResult.getAccessToken();
                    createAccountWithFacebookProfile(accessToken);
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                // Errors are reported to analytics, logged and shown to the user.
                analyticsRepository.sendCrashToFirebase(error);
                Log.e(TAG, "setFacebookLoginOnClickListener", error);

                // Show error dialog.
                showErrorDialog(error);
            }
        });
    }

    /**
     * Handle google sign in result.
     *
     * @param completedTask the completed task
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // Show loading dialog.
            super.showLoadingDialog(this);

            // getResult throws ApiException when sign-in failed; that skips the listener setup and
            // lands in the catch branch.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // Success hands off to onLoginCompleted with the Google label. Only the failure branch
            // hides the loading dialog and reports the crash to analytics.
            OnCreateAccountWithGoogleIdTokenListener listener = new OnCreateAccountWithGoogleIdTokenListener() {
                @Override
                public void onSuccess(Account account) {
                    onLoginCompleted(SplashActivity.this.getString(R.string.google));
                }

                @Override
                public void onFailed(Throwable error) {
                    analyticsRepository.sendCrashToFirebase(error);

                    // Hide loading dialog.
                    hideLoadingDialog();

                    // Show error dialog.
                    showErrorDialog(error);
                }
            };

            // Got an ID token from Google. Use it to authenticate
            // with your backend.
            if (!TextUtils.isEmpty(account.getIdToken())) {
                // The backend is called only with a non-empty ID token; with an empty token no
                // request is made and neither listener branch runs.
                accountBusiness.createAccountWithGoogleIDToken(account.getDisplayName(), account.getEmail(), account.getIdToken(), listener);
            }
        } catch (ApiException ex) {
            // Hide loading dialog.
            super.hideLoadingDialog();

            // Internal errors are logged by message only, and no dialog is shown.
            if (ex.getStatusCode() == CommonStatusCodes.INTERNAL_ERROR) {
                Log.e(TAG, "handleSignInResult: " + ex.getMessage());
            } else {
                int statusCode = ex.getStatusCode();
                Log.e(TAG, "handleSignInResult", ex);

                // A sign-in the user cancelled is logged but not shown as an error; any other
                // status code reaches the error dialog.
                if (statusCode != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    // The ApiException status code indicates the detailed failure reason.
                    super.showErrorDialog(ex);
                }
            }
        }
    }

    /**
     * Create account with facebook profile.
     *
     * @param accessToken the access token
     */
    private void createAccountWithFacebookProfile(AccessToken accessToken) {
        // The completed-registration event (true) is sent right after the request is issued,
        // without waiting for either listener branch, so it is sent even when account creation
        // fails.
        super.showLoadingDialog(this);

        // Create an account with the Facebook profile.
        accountBusiness.createAccountWithFacebookProfile(accessToken, new OnCreateAccountWithFacebookProfileListener() {
            // Success does not hide the loading dialog here; it continues to onLoginCompleted with
            // the Facebook label.
            @Override
            public void onSuccess(Account account) {
                onLoginCompleted(SplashActivity.this.getString(R.string.facebook));
            }

            // Failure hides the loading dialog and shows the error; unlike the email paths, no
            // request-fail event is recorded.
            @Override
            public void onFailed(Throwable error) {
                // Hide loading dialog.
                hideLoadingDialog();

                // Show error dialog.
                showErrorDialog(error);
            }
        });

        // Send Facebook Completed Registration (by signing up with Facebook) event
        facebookEventsBusiness.sendFacebookCompletedRegistrationEvent(true);
    }

    /**
     * Adds the fragment only on a fresh start. After recreation savedInstanceState is non-null,
     * and the fragment manager restores the earlier fragment itself.
     */
    private void loadSplashFragment(Bundle savedInstanceState) {
        // Add SplashFragment fragment
        if (savedInstanceState == null) {
            try {
                FragmentManager fragmentManager = super.getSupportFragmentManager();
                boolean isFragmentShowing = (fragmentManager.findFragmentByTag(SplashFragment.TAG) != null);

                // Only add a new SplashFragment if one is not already attached
                if (!isFragmentShowing) {
                    SplashFragment splashFragment = SplashFragment.getInstance(referringName);

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.splash_container, splashFragment, SplashFragment.TAG);
                    // commitAllowingStateLoss avoids the IllegalStateException a plain commit
                    // throws once state has been saved; the cost is that the add can be lost if
                    // that state is later restored.
                    transaction.commitAllowingStateLoss();
                }
            } catch (Exception ex) {
                // Any failure is logged, and the activity carries on without the fragment.
                Log.e(TAG, "loadSplashFragment", ex);
            }
        }
    }

    /**
     * Cancel option on sign in form
     */
    public void onCancelPressed() {
        // Removes the most recent back stack entry; with an empty back stack popBackStack does
        // nothing.
        if (super.getSupportFragmentManager() != null) {
            super.getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * On login click.
     *
     * @param email    the email
     * @param password the password
     */
    public void onLoginClick(String email, final String password) {
        // Valid email form
        if (StringUtil.isValidEmail(email)) {
            // This method never shows a loading dialog itself, yet both the failure branch and the
            // invalid-email branch hide one.
            OnSignInListener listener = new OnSignInListener() {
                @Override
                public void onSuccess(Account account) {
                    onLoginCompleted(SplashActivity.this.getString(R.string.email));
                }

                @Override
                public void onFailed(Throwable error) {
                    // Records a request-fail event tagged "login" with the error message before
                    // showing the error dialog.
                    createRequestFailEvent("login", error.getMessage());

                    // Hide loading dialog.
                    hideLoadingDialog();

                    // Show error dialog.
                    showErrorDialog(error);
                }
            };

            // A successful sign-in leads to onLoginCompleted with the email label.
            accountBusiness.signIn(email, password, listener);
        } else {
            // Hide loading dialog.
            super.hideLoadingDialog();

            // Show error dialog.
            super.showErrorDialog(super.getString(R.string.app_name), super.getString(R.string.error_invalid_email_form));
        }
    }

    /**
     * On register click.
     *
     * @param fullName the full name
     * @param email    the email
     * @param password the password
     */
    public void onRegisterClick(String fullName, String email, String password) {
        // Valid email form
        if (StringUtil.isValidEmail(email)) {
            // Send Facebook Completed Registration event (for signing up with Email)
            facebookEventsBusiness.sendFacebookCompletedRegistrationEvent(false);

            // Reached only after the email check. The registration event (false) is sent just
            // before this point, so it is counted even for sign-ups that later fail.
            super.showLoadingDialog(this);

            OnSignUpListener listener = new OnSignUpListener() {
                @Override
                public void onSuccess(Account account) {
                    onLoginCompleted(SplashActivity.this.getString(R.string.email));
                }

                @Override
                public void onFailed(Throwable error) {
                    Log.e(TAG, "onRegisterClick", error);
                    // Records the same request-fail event as login, tagged "sign up".
                    createRequestFailEvent("sign up", error.getMessage());

                    // Hide loading dialog.
                    hideLoadingDialog();

                    // Show error dialog.
                    showErrorDialog(error);
                }
            };

            accountBusiness.signUp(fullName, email, password, listener);
        } else {
            // Hide loading dialog.
            super.hideLoadingDialog();

            // Show error dialog.
            super.showErrorDialog(super.getString(R.string.app_name), super.getString(R.string.error_invalid_email_form));
        }


    }

    /**
     * Calls the same signUp as registration, but with name, email and password all null and no
     * email check. Success is reported with the email label, and failure with a "sign up"
     * request-fail event.
     */
    public void createAnonymousUser() {
        // Show loading dialog.
        super.showLoadingDialog(this);

        OnSignUpListener listener = new OnSignUpListener() {
            @Override
            public void onSuccess(Account account) {
                onLoginCompleted(SplashActivity.this.getString(R.string.email));
            }

            @Override
            public void onFailed(Throwable error) {
                Log.e(TAG, "createAnonymousUser", error);
                createRequestFailEvent("sign up", error.getMessage());

                // Hide loading dialog.
                hideLoadingDialog();

                // Show error dialog.
                showErrorDialog(error);
            }
        };

        accountBusiness.signUp(null, null, null, listener);
    }

    public void showResetPasswordSuccessfullyDialog(String email) {
        // The constructor puts the email into the dialog's arguments so it survives recreation;
        // the dialog is then shown under its TAG.
        DialogFragment dialog = new ResetPasswordSuccessfullyDialog(email);
        dialog.show(getSupportFragmentManager(), ResetPasswordSuccessfullyDialog.TAG);
    }

    /**
     * On login completed.
     */
    private void onLoginCompleted(final String method) {
        Log.e(TAG, "onLoginCompleted: " + method);

        // method is the label from R.string.google, R.string.facebook or R.string.email, as passed
        // by the callers in this class, and it is handed to LoginCompleteTask.
        LoginCompleteTask task = new LoginCompleteTask(this, method);
        task.execute();
    }

    private void createRequestFailEvent(String apiName, String errorMessage) {
        // Fills the event_request_fail_meta_data format with TAG, apiName and the error message,
        // in that order. For example, a failed login with message "timeout" passes (TAG, "login",
        // "timeout").
        String metaData = String.format(getString(R.string.event_request_fail_meta_data), TAG, apiName, errorMessage);
        // Adds the event to the analytics batch under event_request_fail with that metadata.
        analyticsRepository.addEventToBatch(R.string.event_request_fail, metaData);
    }
}
