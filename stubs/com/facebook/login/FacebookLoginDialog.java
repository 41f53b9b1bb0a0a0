// Stand-in for the Facebook Login dialog (FacebookActivity), which can't be had here: it answers the
// login request LoginManager started with an access token for the user who signs in, as the dialog
// returns it to onActivityResult.
package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

public final class FacebookLoginDialog {

    /** The result intent for the login intent LoginManager started, signed in as userId with token. */
    public static Intent signIn(Intent loginIntent, String userId, String token) {
        LoginClient.Request request = loginIntent.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable("request");
        AccessToken accessToken = new AccessToken(token, request.getApplicationId(), userId, request.getPermissions(),
                null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, accessToken));
    }
}
