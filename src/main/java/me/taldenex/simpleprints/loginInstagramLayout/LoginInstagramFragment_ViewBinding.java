/*
 * The constructor finds the web view inside the inflated source and stores it in the fragment's
 * field. unbind clears both that field and its own reference to the fragment, and it may run only
 * once.
 */
package me.taldenex.simpleprints.loginInstagramLayout;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

/**
 * Binds LoginInstagramFragment's web view from its inflated layout.
 */
public class LoginInstagramFragment_ViewBinding implements Unbinder {
  private LoginInstagramFragment target;

  @UiThread
  public LoginInstagramFragment_ViewBinding(LoginInstagramFragment target, View source) {
    this.target = target;

    // The description string is used in the error raised when the id is missing from the layout or
    // is not a WebView.
    target.webView = Utils.findRequiredViewAsType(source, R.id.fragment_login_instagram_webview, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginInstagramFragment target = this.target;
    // A second unbind lands here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a repeated call fails at the check above rather than touching
    // the fragment again.
    this.target = null;

    target.webView = null;
  }
}
