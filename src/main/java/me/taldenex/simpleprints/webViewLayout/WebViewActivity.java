/*
 * A web page screen under the left-button nav bar; both the title and the URL come from intent
 * extras.
 */
package me.taldenex.simpleprints.webViewLayout;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.LeftButtonNavBarActivity;

/**
 * Shows the page of the CONTENT_LINK_OF_WEB_VIEW extra under the TITLE_OF_ACTION_BAR title. Links
 * open in the same view.
 */
public class WebViewActivity extends LeftButtonNavBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_web_view);

        setTitleOfActionBar(getIntent().getStringExtra("TITLE_OF_ACTION_BAR"));

        WebView webView = findViewById(R.id.web_view_content);
        // Scripts are enabled for every page the view loads.
        webView.getSettings().setJavaScriptEnabled(true);
        // The client is set before loadUrl, so even redirects of the first page stay inside this
        // view instead of going to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("CONTENT_LINK_OF_WEB_VIEW"));
    }
}
