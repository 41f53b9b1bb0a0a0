// Stand-in for Google Sign-In's account chooser (SignInHubActivity), which needs Play services: it
// answers the sign-in intent with the chosen Google account and an ID token naming it, as the
// chooser returns it to onActivityResult.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GoogleAccountChooser {

    /** The result intent for a sign-in as the Google account id with this email and name. */
    public static Intent signIn(String id, String email, String name) throws Exception {
        JSONObject account = new JSONObject()
                .put("id", id)
                .put("tokenId", "google-id-token-" + id)
                .put("email", email)
                .put("displayName", name)
                .put("obfuscatedIdentifier", id)
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("grantedScopes", new JSONArray().put("email").put("profile").put("openid"));
        return new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.zaa(account.toString()))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }
}
