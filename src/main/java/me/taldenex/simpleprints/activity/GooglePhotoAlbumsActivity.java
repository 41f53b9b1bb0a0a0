/*
 * Lets the user pick a Google account, gets a read-only Google Photos token for it and lists that
 * account's albums. Control runs as a chain of asynchronous steps. onCreate opens the account
 * picker, onActivityResult reads the chosen name and type, and getTokenOfGooglePhoto fetches the
 * token. getAlbumList then stores the token and resets albumList, and
 * getAlbumOfGooglePhotoOnOnePage requests page after page until no next-page token comes back.
 * drawAlbumFragment then shows the collected list. A cancelled picker or a token error finishes
 * the activity, while an album request failure gets one retry with a fresh token before the
 * activity gives up.
 */
package me.taldenex.simpleprints.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.AccountPicker;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.business.InternetAlbumBusiness;
import me.taldenex.simpleprints.database.table.Album;
import me.taldenex.simpleprints.fragment.AlbumFragment;
import me.taldenex.simpleprints.listener.OnGetGooglePhotoAlbumsListener;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.SharedPreferencesUtil;

public class GooglePhotoAlbumsActivity extends AlbumsActivity {

  private static final String TAG = "GooglePhotoAlbumsActivity";
  /**
   * Collects albums across pages. getAlbumList recreates it empty, so a retry starts from an empty
   * list rather than adding to pages from the failed attempt.
   */
  private List<Album> albumList;
  /**
   * Account name from the picker result; together with type it forms the Account used for the
   * token request.
   */
  private String email;
  /**
   * Account type from the picker result; it is also the type passed when the token is invalidated.
   */
  private String type;
  /**
   * Sent with every album page request, and it is the token invalidated after a failure.
   */
  private String authToken;
  /**
   * Never reset, so one activity instance tries at most one token refresh; a second album failure
   * finishes the activity.
   */
  private boolean hasRetriedWithNewToken;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    pickUserAccount();
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The dialog shown by pickUserAccount is hidden on every result, before the branch, so it
    // never stays up while the activity finishes.
    super.hideLoadingDialog();
    // Only an OK result for the picker's request code 1070 goes on; a cancelled picker or any
    // other request code ends the activity.
    if (resultCode == RESULT_OK && requestCode == 1070) {
      super.onActivityResult(requestCode, resultCode, data);
      email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
      type = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
      getTokenOfGooglePhoto();
    } else {
      super.finish();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    super.setTitleOfActionBar(super.getString(R.string.google_photo));
    // isShowDoneButton belongs to AlbumsActivity; the right button is brought back in line with it
    // each time the screen returns.
    if (isShowDoneButton) {
      super.showRightButton();
    } else {
      super.hideRightButton();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // After the superclass handles back, the title and right button are restored the same way as
    // in onResume.
    super.setTitleOfActionBar(super.getString(R.string.google_photo));
    if (isShowDoneButton) {
      super.showRightButton();
    } else {
      super.hideRightButton();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Leaves the action bar title set to the general albums string once this screen is gone.
    super.setTitleOfActionBar(super.getString(R.string.albums));
  }

  private void pickUserAccount() {

    super.showLoadingDialog(this);
    // Limits the picker to accounts of type com.google and always prompts, even when there is only
    // one account (the true argument); the choice comes back to onActivityResult with code 1070.
    super.startActivityForResultWithoutTransition(
        AccountPicker.newChooseAccountIntent(null, null, new String[] { "com.google" }, true,
            null,
            null, null, null), 1070);
  }

  private void getTokenOfGooglePhoto() {

    super.showLoadingDialog(this);

    Account account = new Account(email, type);
    // Token type in the oauth2:scope form, asking for read-only access to the Photos library.
    String scope = "oauth2:https://www.googleapis.com/auth/photoslibrary.readonly";

    AccountManager accountManager = AccountManager.get(this);
    // Passing this activity lets AccountManager show any consent screen itself; with a null
    // handler the callback runs on the main thread, so it can start the next request directly.
    accountManager.getAuthToken(account, scope, null, GooglePhotoAlbumsActivity.this,
        new AccountManagerCallback<Bundle>() {

          @Override
          public void run(AccountManagerFuture<Bundle> future) {
            try {
              Bundle bundle = future.getResult();

              // Only a result that carries a token goes on to loading albums.
              if (bundle.containsKey(AccountManager.KEY_AUTHTOKEN)) {
                authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                getAlbumList();
              }
            } catch (Exception e) {
              // Any exception from getResult is logged and closes the screen.
              Log.e(TAG, "getTokenOfGooglePhoto", e);
              GooglePhotoAlbumsActivity.super.hideLoadingDialog();
              GooglePhotoAlbumsActivity.super.finish();
            }
          }
        }, null);
  }

  private void getAlbumList() {
    // Saves the token under the google_photo_access_token preference key before the first page
    // request.
    SharedPreferencesUtil.getInstance(
        getApplicationContext()).putString(super.getString(R.string.google_photo_access_token),
        authToken);
    albumList = new ArrayList<>();
    // A null page token asks for the first page.
    getAlbumOfGooglePhotoOnOnePage(null);
  }

  private void getAlbumOfGooglePhotoOnOnePage(String nextPageToken) {

    InternetAlbumBusiness internetAlbumBusiness = (InternetAlbumBusiness) ServiceRegistry
        .getService(InternetAlbumBusiness.TAG);
    internetAlbumBusiness.getAlbumsOfGooglePhotoOnOnePage(authToken, nextPageToken,
        new OnGetGooglePhotoAlbumsListener() {
          @Override
          public void onSuccess(List<Album> albumList, String nextPageToken) {
            // A null page adds nothing, but paging still goes on based on nextPageToken.
            if (albumList != null) {
              GooglePhotoAlbumsActivity.this.albumList.addAll(albumList);
            }

            // A null or empty next-page token marks the last page; for example, tokens A, B, then
            // empty mean three requests and one draw holding every album.
            if (TextUtils.isEmpty(nextPageToken)) {
              drawAlbumFragment(GooglePhotoAlbumsActivity.this.albumList);
            } else {
              getAlbumOfGooglePhotoOnOnePage(nextPageToken);
            }
          }

          @Override
          public void onFailed(Throwable t) {

            // On the first failure the cached token is invalidated so that getAuthToken returns a
            // new one. The whole load then restarts from the first page.
            if (!hasRetriedWithNewToken) {
              // Set before the retry, so a failure during the retried load takes the else branch.
              hasRetriedWithNewToken = true;
              invalidateAuthToken();
              getTokenOfGooglePhoto();
            } else {
              GooglePhotoAlbumsActivity.super.hideLoadingDialog();
              GooglePhotoAlbumsActivity.super.finish();
            }
          }
        });
  }

  private void drawAlbumFragment(List<Album> albumList) {

    // The load is asynchronous, so the activity may already be finishing; in that case no fragment
    // is attached.
    if (!super.isFinishing()) {
      super.hideLoadingDialog();
      albumFragment = AlbumFragment.newInstance();
      albumFragment.setListOfAlbums(albumList);
      albumFragment.setTypeOfAlbum(Album.Type.GOOGLE_PHOTO);
      // commitAllowingStateLoss lets the commit go through even if the callback lands after the
      // activity saved its state, where commit would throw.
      super.getSupportFragmentManager().beginTransaction().replace(R.id.albums_container, albumFragment)
          .commitAllowingStateLoss();
    }
  }

  private void invalidateAuthToken() {
    try {
      // Drops the cached token so the next getAuthToken call fetches a new one; errors are only
      // logged, so the retry still goes ahead.
      AccountManager.get(this).invalidateAuthToken(type, authToken);
    } catch (Exception e) {
      Log.e(TAG,"invalidateAuthToken",e);
    }
  }
}
