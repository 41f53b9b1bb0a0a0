package me.taldenex.simpleprints.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens links tapped inside the page in the browser instead of the WebView.
 */
public class LinkWebViewClient extends WebViewClient {

    private final Activity activity;

    public LinkWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }
}
