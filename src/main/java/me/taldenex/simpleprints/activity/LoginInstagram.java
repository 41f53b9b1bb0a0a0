/*
 * Signs in to Instagram through a token-response OAuth flow shown in a WebView. The authorize URL
 * asks for response_type=token with a custom-scheme redirect. AuthWebViewClient watches each
 * navigation and, when that redirect appears, stores the text after the first '=' in Session and
 * finishes with RESULT_OK.
 */
package me.taldenex.simpleprints.activity;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.taldenex.simpleprints.activity.base.BaseActivity;
import me.taldenex.simpleprints.database.table.Session;

public class LoginInstagram extends BaseActivity {
    private static final String TAG = LoginInstagram.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLoadingDialog(this);
        loginToInstagram();
    }

    private void loginToInstagram() {
        String request = "https://api.instagram.com/oauth/authorize/?client_id=YOUR_INSTAGRAM_CLIENT_ID"
                + "&redirect_uri=igYOUR_INSTAGRAM_CLIENT_ID://authorize&response_type=token&display=touch";
        Log.i(TAG, request);
        // The WebView is created in code and becomes the whole content view. JavaScript is enabled
        // for the login page.
        final WebView mWebView = new WebView(this);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new AuthWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(request);
        setContentView(mWebView);
        // The dialog is hidden right after loading starts, not when the page finishes.
        hideLoadingDialog();
    }

    public class AuthWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the custom-scheme redirect; other URLs
            // return false and load normally. Example: a redirect ending in access_token=abc
            // yields "abc".
            if (url.startsWith("igYOUR_INSTAGRAM_CLIENT_ID://authorize")) {
                String parts[] = url.split("=");
                String request_token = parts[1];
                Session.getInstance().setInstagramToken(request_token);
                setResult(RESULT_OK);
                finish();
                return true;
            }
            return false;
        }
    }
}
