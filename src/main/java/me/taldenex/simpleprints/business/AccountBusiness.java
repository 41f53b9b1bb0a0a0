/*
 * Coordinates sign-in, sign-up, password reset and logout by calling AccountNetwork and
 * FacebookNetwork, then keeping the resulting Account in AccountDataSource. Each sign-in or
 * sign-up call wraps the caller's listener: on success it saves the returned account locally and
 * then passes it on, while a failure is handed on unchanged and nothing is stored. The Facebook
 * flow runs in two steps, first fetching the profile with the access token and then signing in
 * with that profile's fields. Logout undoes the Facebook and Google sign-ins, clears local data
 * and restarts MainActivity as a fresh task.
 */
package me.taldenex.simpleprints.business;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.database.DatabaseManager;
import me.taldenex.simpleprints.database.datasource.AccountDataSource;
import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.database.table.Session;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.listener.OnCreateAccountWithFacebookProfileListener;
import me.taldenex.simpleprints.listener.OnCreateAccountWithGoogleIdTokenListener;
import me.taldenex.simpleprints.listener.OnGetFacebookProfileListener;
import me.taldenex.simpleprints.listener.OnResetPasswordListener;
import me.taldenex.simpleprints.listener.OnSignInListener;
import me.taldenex.simpleprints.listener.OnSignUpListener;
import me.taldenex.simpleprints.mainLayout.MainActivity;
import me.taldenex.simpleprints.network.AccountNetwork;
import me.taldenex.simpleprints.network.FacebookNetwork;
import me.taldenex.simpleprints.registry.ServiceRegistry;

public class AccountBusiness {

    public static final String TAG = AccountBusiness.class.getSimpleName();

    /**
     * The three collaborators are looked up in ServiceRegistry when the object is built, so they
     * must be registered before any AccountBusiness is created.
     */
    private AccountDataSource accountDataSource = (AccountDataSource) ServiceRegistry.getService(AccountDataSource.TAG);
    private AccountNetwork accountNetwork = (AccountNetwork) ServiceRegistry.getService(AccountNetwork.TAG);
    private FacebookNetwork facebookNetwork = (FacebookNetwork) ServiceRegistry.getService(FacebookNetwork.TAG);


    /**
     * Return client which will communicate with Google's Servers
     *
     * @param activity activity which will handle result.
     * @return client of Google.
     */
    public GoogleSignInClient getGoogleSignInClient(Activity activity){
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(activity.getString(R.string.server_client_id))
                .build();

        return GoogleSignIn.getClient(activity, gso);
    }

    /**
     * The steps run in order inside one try block, so an exception in any of them is only logged
     * and every later step is skipped, including the restart of MainActivity.
     */
    public void logout(Activity activity){
        try {
            LoginManager.getInstance().logOut();
            DatabaseManager.getInstance(activity).getHelper().clearDatabase();
            // Runs after the database is cleared, so objects rebuilt later by Injection do not
            // hold on to the signed-out state.
            Injection.destroyInstances();

            // delete session id of current visitor
            Session.getInstance().deleteAnalyticsSessionId();

            // sign out of others
            GoogleSignInClient googleSignInClient = getGoogleSignInClient(activity);
            googleSignInClient.signOut();

            // launch main activity
            Intent intent = new Intent(activity, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK removes the whole back stack, so the user cannot
            // navigate back into screens from the signed-out session.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);

        }catch (Exception e){
            Log.e(TAG, "logout", e);
        }
    }

    public Account getAccount(){
        return accountDataSource.getAccount();
    }

    /**
     * Reads the stored account, changes only the first-login flag and writes the whole account
     * back; the return value is the result of updateAccount.
     */
    public boolean setIsFirstLogin(boolean isFirstLogin){
        Account account = getAccount();
        account.setIsFirstLogin(isFirstLogin);
        return accountDataSource.updateAccount(account);
    }

    /**
     * Forwards both outcomes to the caller unchanged and stores nothing locally, unlike the
     * sign-in methods.
     */
    public void resetPassword(String email, final OnResetPasswordListener listener){
        accountNetwork.resetPassword(email, new OnResetPasswordListener() {
            @Override
            public void onSuccess(String email) {
                listener.onSuccess(email);
            }

            @Override
            public void onFailed(Throwable error) {
                listener.onFailed(error);
            }
        });

    }

    /**
     * Sign In via email address.
     *
     * @param email Email address of user
     * @param password Password of user
     * @param listener Listener
     */
    public void signIn(String email, String password, final OnSignInListener listener){
        accountNetwork.signIn(email, password, new OnSignInListener() {
            @Override
            public void onSuccess(Account account) {
                // The account is saved before the caller is notified, so the local write is
                // requested before the caller's success code runs.
                accountDataSource.createAccount(account);
                listener.onSuccess(account);
            }

            @Override
            public void onFailed(Throwable error) {
                listener.onFailed(error);
            }
        });
    }

    public void signInWithFacebook(String name, String email, String fbUserId, String accessToken, final OnSignInListener listener){
        if (!TextUtils.isEmpty(email) && !email.equals("null")) {
            email = email.trim();
        }else {
            email = null;
        }
        accountNetwork.signInWithFacebook(name, email, fbUserId, accessToken, new OnSignInListener() {
            @Override
            public void onSuccess(Account account) {
                accountDataSource.createAccount(account);
                listener.onSuccess(account);
            }

            @Override
            public void onFailed(Throwable error) {
                listener.onFailed(error);
            }
        });
    }

    public void signUp(String name, String email, String password, final OnSignUpListener listener){
        accountNetwork.signUp(name, email, password, new OnSignUpListener() {
            @Override
            public void onSuccess(Account account) {
                // As with sign-in, a new account is saved locally before the caller hears of it.
                accountDataSource.createAccount(account);
                listener.onSuccess(account);
            }

            @Override
            public void onFailed(Throwable error) {
                listener.onFailed(error);
            }
        });
    }

    /**
     * This method will get profile of user with token. After that, it will sign in with that profile.
     */
    public void createAccountWithFacebookProfile(final AccessToken accessToken, final OnCreateAccountWithFacebookProfileListener listener){
        // The account saved and reported on success is the one the server returns from
        // signInWithFacebook, not the profile fetched here.
        facebookNetwork.getProfileOfFacebookUser(accessToken, new OnGetFacebookProfileListener() {
            @Override
            public void onSuccess(Account account) {
                if (account != null){
                    String fbEmail = account.getEmail();
                    String fbUserId= account.getFacebookId();
                    String name = account.getName();
                    // Passes the raw token string from the AccessToken together with the profile's
                    // name, email and Facebook id, so the email normalisation in
                    // signInWithFacebook applies to the profile email as well.
                    AccountBusiness.this.signInWithFacebook(name, fbEmail, fbUserId, accessToken.getToken(), new OnSignInListener() {
                        @Override
                        public void onSuccess(Account account) {
                            listener.onSuccess(account);
                        }

                        @Override
                        public void onFailed(Throwable error) {
                            listener.onFailed(error);
                        }
                    });
                }else {
                    // A missing profile is reported as a failure with a bare Throwable that has no
                    // message or cause.
                    listener.onFailed(new Throwable());
                }
            }

            @Override
            public void onFailed(Throwable error) {
                listener.onFailed(error);
            }
        });
    }

    public void createAccountWithGoogleIDToken(final String fullName, final String email, final String idToken, final OnCreateAccountWithGoogleIdTokenListener listener){
        // Follows the same save-then-notify pattern as signIn, using the Google ID token in place
        // of a password.
        accountNetwork.signInWithGoogle(fullName, email, idToken, new OnSignInListener() {
            @Override
            public void onSuccess(Account account) {
                accountDataSource.createAccount(account);
                listener.onSuccess(account);
            }

            @Override
            public void onFailed(Throwable error) {
                listener.onFailed(error);
            }
        });
    }
}
