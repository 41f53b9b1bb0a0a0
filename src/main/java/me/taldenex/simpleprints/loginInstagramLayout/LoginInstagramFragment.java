/*
 * Shows the login web page and passes every navigation the web view attempts to the presenter. The
 * presenter arrives through setPresenter and is started on each resume, which loads the
 * authorization URL. It then calls back into this view to toggle the host activity's loading
 * dialog and finally to close the activity with RESULT_OK. One instance is shared through a weak
 * reference.
 */
package me.taldenex.simpleprints.loginInstagramLayout;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.BaseActivity;

public class LoginInstagramFragment extends Fragment implements LoginInstagramContract.View {

    public static final String TAG = "LoginInstagramFragment";

    private LoginInstagramContract.Presenter presenter;

    /**
     * Held weakly, so the cached fragment can be collected once nothing else references it;
     * getInstance then creates a new one.
     */
    private static WeakReference<LoginInstagramFragment> INSTANCE;

    // UI
    @BindView(R.id.fragment_login_instagram_webview)
    protected WebView webView;

    public static LoginInstagramFragment getInstance() {
        LoginInstagramFragment instance = INSTANCE == null ? null : INSTANCE.get();
        if (instance == null) {
            instance = new LoginInstagramFragment();
            INSTANCE = new WeakReference<>(instance);
        }
        return instance;
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final android.view.View view = inflater.inflate(R.layout.fragment_login_instagram, container, false);
        ButterKnife.bind(this, view);

        setupWebView();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // setPresenter must have run before the first resume, or this dereferences null. Each
        // resume restarts the flow and reloads the authorization URL.
        this.presenter.start();
    }

    /**
     * BaseView methods
     ********************************************************************************/
    @Override
    public void setPresenter(LoginInstagramContract.Presenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void showLoadingDialog() {
        // Assumes the host activity is a BaseActivity; any other host throws ClassCastException
        // here and in hideLoadingDialog.
        BaseActivity baseActivity = (BaseActivity) super.getActivity();
        baseActivity.showLoadingDialog(baseActivity);
    }

    @Override
    public void hideLoadingDialog() {
        ((BaseActivity) super.getActivity()).hideLoadingDialog();
    }

    /**
     * Presenter methods
     ********************************************************************************/
    @Override
    public void openUrlToGetCode(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void finish() {
        BaseActivity activity = (BaseActivity) super.getActivity();
        // RESULT_OK is set on every close. This includes a failed token request and a redirect
        // without a code, since the presenter calls finish in those cases too.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * Local methods
     ********************************************************************************/
    private void setupWebView() {
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new AuthWebViewClient());
        // The custom client set above is what lets the presenter intercept redirects; JavaScript
        // is enabled for the loaded pages.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Inner class
     ********************************************************************************/

    public class AuthWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the web view from loading the URL, and false lets it load. Only
            // the String overload is overridden.
            return presenter.proceedCallbackUrl(url);
        }
    }
}
