/*
 * Drives the Instagram authorization flow. start points the view's web view at the authorize URL,
 * and proceedCallbackUrl watches each navigation for the redirect carrying a code. A code found
 * there is trimmed and exchanged through the repository for a token, which is stored in the
 * Session singleton before the view closes. A failed exchange closes the view as well.
 */
package me.taldenex.simpleprints.loginInstagramLayout;

import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Preconditions;

import me.taldenex.simpleprints.data.repository.InstagramRepository;
import me.taldenex.simpleprints.database.table.Session;
import me.taldenex.simpleprints.listener.OnGetInstagramTokenListener;
import me.taldenex.simpleprints.util.ServerUtil;

public class LoginInstagramPresenter implements LoginInstagramContract.Presenter {

    private static final String TAG = "LoginInstagramPresenter";

    private LoginInstagramContract.View view;
    private InstagramRepository repository;

    public LoginInstagramPresenter(final LoginInstagramContract.View view,
                                   final InstagramRepository repository) {
        this.view = Preconditions.checkNotNull(view, "view cannot be null!");
        this.repository = Preconditions.checkNotNull(repository, "InstagramRepository cannot be null!");
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        openInstagramWeb();
    }

    @Override
    public boolean proceedCallbackUrl(String url) {
        Log.e(TAG, "proceedCallbackUrl: " + url);

        // Only the callback address is intercepted; any other URL returns false and loads
        // normally.
        if (url.startsWith("https://photobook-app.example/ig/authorize")) {
            // Splitting on '=' keeps only the text between the first and second '='. For example,
            // .../authorize?code=abcdXY gives [.../authorize?code, abcdXY], so the code is abcdXY.
            String urlParts[] = url.split("=");
            String code = urlParts.length > 1 && urlParts[0].endsWith("code") ? urlParts[1] : null;
            if (code == null) {
                // No code (e.g. access denied): close, as a failed token request does.
                view.finish();
                return true;
            }
            // Codes of two characters or fewer fall through to return false, so the web view loads
            // the redirect itself. For example, abcdXY is trimmed to abcd.
            if (!TextUtils.isEmpty(code) && code.length() > 2) {
                // Strip the two trailing characters appended after the code
                code = code.substring(0, code.length() - 2);
                getToken(code);
                return true;
            }
        }
        return false;
    }

    private void openInstagramWeb() {
        // Show and hide run back to back around a load request that returns at once, so the dialog
        // is gone before the page has loaded.
        view.showLoadingDialog();

        String url = ServerUtil.getInstance().getInstagramLink() + "/oauth/authorize?client_id=YOUR_INSTAGRAM_CLIENT_ID&redirect_uri=https://photobook-app.example/ig/authorize&scope=user_profile,user_media&response_type=code";
        Log.e(TAG, "openInstagramWeb: " + url);
        view.openUrlToGetCode(url);

        view.hideLoadingDialog();
    }

    private void getToken(String code) {
        repository.getToken(code, new OnGetInstagramTokenListener() {
            @Override
            public void onSuccess(String token) {
                Log.e(TAG, "instagram token received");

                // The token is saved before the view is closed, so it is already in Session when
                // the activity ends.
                Session.getInstance().setInstagramToken(token);

                view.hideLoadingDialog();
                view.finish();
            }

            @Override
            public void onFailed(Throwable throwable) {
                Log.e(TAG, "getToken", throwable);

                view.hideLoadingDialog();
                view.finish();
            }
        });
    }
}
