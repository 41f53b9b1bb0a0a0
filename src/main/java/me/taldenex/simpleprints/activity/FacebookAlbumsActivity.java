/*
 * Shows the user's Facebook albums, logging in first when there is no usable access token.
 * onCreate registers the login callback and then either starts GetAlbumTask directly or launches a
 * read-permission login whose success starts the same task. callbackManager receives the login
 * result through onActivityResult. GetAlbumTask shows a loading dialog, fetches the albums through
 * internetAlbumBusiness in the background, and on completion posts the album fragment and hides
 * the dialog.
 */
package me.taldenex.simpleprints.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

import me.taldenex.simpleprints.Config;
import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.database.table.Album;
import me.taldenex.simpleprints.fragment.AlbumFragment;
import me.taldenex.simpleprints.listener.OnGetInternetAlbumListener;

public class FacebookAlbumsActivity extends AlbumsActivity {
    private static final String TAG = FacebookAlbumsActivity.class.getSimpleName();

    private CallbackManager callbackManager;

    @Override
    protected void initSpecificData() {
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here is what delivers the login outcome to the FacebookCallback registered
        // below. Without it, a fresh login would never trigger an album load.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback is registered before getAlbums, so a login started there already has a
        // listener for its result.
        registerFacebookLoginCallback();
        getAlbums();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        super.setTitleOfActionBar(getString(R.string.albums));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        super.setTitleOfActionBar(getString(R.string.facebook));

        // After going back, the right button is shown or hidden again according to
        // isShowDoneButton.
        if (isShowDoneButton) {
            super.showRightButton();
        } else {
            super.hideRightButton();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        super.setTitleOfActionBar(getString(R.string.facebook));

        if (isShowDoneButton) {
            super.showRightButton();
        } else {
            super.hideRightButton();
        }
    }

    private void getAlbums() {
        if (isValidAccessToken()) {
            GetAlbumTask getAlbumTask = new GetAlbumTask();
            getAlbumTask.execute();
        } else {
            List<String> permissions = Arrays.asList(Config.permission.FACEBOOK_PERMISSION);
            // With no valid token, albums are loaded only later, from onSuccess in the login
            // callback.
            LoginManager.getInstance().logInWithReadPermissions(this, permissions);
        }
    }

    private boolean isValidAccessToken() {
        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();

        if (currentAccessToken == null) {
            return false;
        }

        // A token counts as valid only when it exists, has not expired and has a non-empty token
        // string.
        if (currentAccessToken.isExpired() || TextUtils.isEmpty(currentAccessToken.getToken())) {
            return false;
        }

        return true;
    }

    private void drawAlbumFragment(final List<Album> listOfAlbum) {
        // Only the first album list creates a fragment; later calls leave the existing fragment in
        // place. The work is posted to mHandler and skipped if the activity is already finishing
        // when it runs.
        if (albumFragment == null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!FacebookAlbumsActivity.this.isFinishing()) {
                        albumFragment = AlbumFragment.newInstance();
                        albumFragment.setListOfAlbums(listOfAlbum);
                        albumFragment.setTypeOfAlbum(Album.Type.FACEBOOK);

                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.albums_container, albumFragment)
                                .commitAllowingStateLoss();
                    }
                }
            });
        }
    }

    private void registerFacebookLoginCallback() {
        LoginManager.getInstance().registerCallback(
                callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Only a non-null success result loads albums. A cancelled login does
                        // nothing, leaving the screen without an album list.
                        if (loginResult != null) {
                            GetAlbumTask getAlbumTask = new GetAlbumTask();
                            getAlbumTask.execute();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e(TAG, "setFacebookLoginOnClickListener", exception);
                        showErrorDialog(exception);
                    }
                });
    }

    /**
     * albums stays null unless the onSuccess callback has run by the time doInBackground returns.
     * onPostExecute passes it on as it is.
     */
    private class GetAlbumTask extends AsyncTask<Void, Void, Void> {
        private List<Album> albums;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog(FacebookAlbumsActivity.this);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Reads the token that is current when the task runs, which after a fresh login is the
            // token just granted.
            AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();

            internetAlbumBusiness.getAlbums(currentAccessToken,
                    new OnGetInternetAlbumListener() {
                        @Override
                        public void onSuccess(List<Album> alb) {
                            albums = alb;
                        }

                        @Override
                        public void onFailed(Throwable throwable) {
                            // On failure the error dialog and the dialog dismissal run inside this
                            // callback, and onPostExecute still runs afterwards.
                            showErrorDialog(getString(R.string.facebook),
                                    getString(R.string.com_facebook_requesterror_permissions));
                            hideLoadingDialog();
                        }
                    }
                    , Album.Type.FACEBOOK);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            drawAlbumFragment(albums);
            hideLoadingDialog();
        }
    }
}
