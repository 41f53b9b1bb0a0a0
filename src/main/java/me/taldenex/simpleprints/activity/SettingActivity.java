/*
 * Settings screen that shows the account email and app version. Its rows open the FAQ or privacy
 * page in an embedded WebView, compose a contact or feedback email, or post an invitation to
 * Facebook. The isWebsite flag decides whether the scrolling list or the WebView is visible, and
 * the left nav button reads it to decide between returning to the list and leaving the activity.
 * The SimpleFacebook instance is fetched in onResume, and activity results are forwarded to it so
 * that login can finish.
 */
package me.taldenex.simpleprints.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.LeftButtonNavBarActivity;
import me.taldenex.simpleprints.util.ApplicationUtil;

public class SettingActivity extends LeftButtonNavBarActivity {
    private TextView mEmailTextView;
    private TextView mAppVersionTextView;

    private LinearLayout mQuestion;
    private LinearLayout mContactUs;
    private LinearLayout mPrivacy;
    private LinearLayout mTellFriends;
    private LinearLayout mSendFeedback;

    private ScrollView mScrollView;
    private WebView mWebView;

    private SimpleFacebook mSimpleFacebook;

    /**
     * True while the WebView replaces the settings list. displayWebView reads it, so callers set
     * it before calling.
     */
    private boolean isWebsite = false;

    private static final String TAG = SettingActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        bindComponentViews();
        drawComponentView();
        setAllListeners();
    }

    private void bindComponentViews() {
        // mRootView is not declared here and is inherited from the base activity.
        mRootView = (ViewGroup) findViewById(R.id.setting_layout);
        mEmailTextView = (TextView) findViewById(R.id.setting_email);
        mAppVersionTextView = (TextView) findViewById(R.id.setting_app_version);
        mQuestion = (LinearLayout) findViewById(R.id.setting_frequently_asked_question);
        mContactUs = (LinearLayout) findViewById(R.id.setting_contact_us);
        mPrivacy = (LinearLayout) findViewById(R.id.setting_privacy);
        mTellFriends = (LinearLayout) findViewById(R.id.setting_tell_friends_about_simple_prints);
        mSendFeedback = (LinearLayout) findViewById(R.id.setting_send_feedback);
        mScrollView = (ScrollView) findViewById(R.id.setting_main_layout);
        mWebView = (WebView) findViewById(R.id.setting_webView);
    }

    @Override
    public void onLeftButtonClick() {
        // In web mode the first press only returns to the list and restores the Settings title.
        // The WebView keeps its last page but is hidden.
        if (isWebsite) {
            isWebsite = false;
            displayTitle(getString(R.string.settings));
            displayWebView();
        } else {
            onBackPressed();
        }
    }

    private void displayTitle(String title) {
        setTitleOfActionBar(title);
    }

    /**
     * Exactly one of the two views is visible after each call.
     */
    private void displayWebView() {
        if (isWebsite) {
            mWebView.setVisibility(View.VISIBLE);
            mScrollView.setVisibility(View.GONE);
        } else {
            mWebView.setVisibility(View.GONE);
            mScrollView.setVisibility(View.VISIBLE);
        }
    }

    private void drawComponentView() {
        setLeftButtonTitle(getString(R.string.back));
        setTitleOfActionBar(getString(R.string.settings));
        mAppVersionTextView.setText(ApplicationUtil.getVersionOfApplication(this));
        // The email comes from the account supplied by the base activity.
        mEmailTextView.setText(getAccount().getEmail());
    }

    private String getFeedbackBody() {
        String resolution = ApplicationUtil.getResolutionOfScreen(this);
        // The feedback_body resource is filled positionally with manufacturer, OS release, model,
        // screen resolution, locale and app version, in that order.
        String feedbackBody = String.format(getString(R.string.feedback_body),
                Build.MANUFACTURER,
                Build.VERSION.RELEASE,
                Build.MODEL,
                resolution,
                ApplicationUtil.getLocale(this),
                ApplicationUtil.getVersionOfApplication(this));
        return feedbackBody;
    }

    private void loginToPostToFacebook() {
        /**
         * login facebook
         */
        mSimpleFacebook.login(new OnLoginListener() {
            @Override
            public void onLogin() {
                postToFacebook();
            }

            @Override
            public void onNotAcceptingPermissions(Permission.Type type) {

            }

            @Override
            public void onThinking() {

            }

            @Override
            public void onException(Throwable throwable) {

            }

            @Override
            public void onFail(String s) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Forwarding lets SimpleFacebook finish a login that returns through an activity result,
        // which then triggers the OnLoginListener.
        mSimpleFacebook.onActivityResult(this, requestCode, responseCode, intent);
        super.onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // create facebook instance
        mSimpleFacebook = SimpleFacebook.getInstance(this);
    }

    private void postToFacebook() {
        Feed feed = new Feed.Builder()
                .setMessage(getString(R.string.app_name))
                .setDescription(getString(R.string.tell_friends_facebook))
                .setLink(getString(R.string.simple_prints_website))
                .build();
        // Only success is handled, by logging the returned post id.
        mSimpleFacebook.publish(feed, true, new OnPublishListener() {
            @Override
            public void onComplete(String response) {
                Log.i(TAG, "Published successfully. The new post id = " + response);
            }
        });
    }

    private void sendEmailToContactSimplePrints() {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // The rfc822 type narrows the chooser to apps that handle email. Failure to start is
            // caught and shown as the no-email-client dialog.
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{getString(R.string.email_to_contact_simple_prints)});
            startActivity(Intent.createChooser(emailIntent, getString(R.string.contact_us)));
        } catch (Exception e) {
            Log.e(TAG, "sendEmailToContactSimplePrints", e);
            showErrorDialog(R.string.error_no_email_client);
        }
    }

    private void sendFeedbackToSimplePrints() {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{getString(R.string.email_to_contact_simple_prints)});
            // Unlike the contact email, feedback adds a subject and a body of device details from
            // getFeedbackBody.
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_for_simple_prints));
            emailIntent.putExtra(Intent.EXTRA_TEXT, getFeedbackBody());
            startActivity(Intent.createChooser(emailIntent, getString(R.string.send_feedback)));
        } catch (Exception e) {
            Log.e(TAG, "sendEmailToContactSimplePrints", e);
            showErrorDialog(R.string.error_no_email_client);
        }
    }

    private void setAllListeners() {
        setFrequentQuestionListener();
        setContactUsListener();
        setPrivacyListener();
        setTellFriendsListener();
        setSendFeedbackListener();
    }

    private void setContactUsListener() {
        mContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmailToContactSimplePrints();
            }
        });
    }

    private void setFrequentQuestionListener() {
        mQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before displayWebView so the WebView is the one shown, and the
                // page then loads into it.
                isWebsite = true;
                displayTitle(getString(R.string.faq));
                displayWebView();
                showWebViewContent(getString(R.string.faq_link));
            }
        });
    }

    private void setPrivacyListener() {
        mPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isWebsite = true;
                displayTitle(getString(R.string.legal_and_privacy));
                displayWebView();
                showWebViewContent(getString(R.string.privacy_link));
            }
        });
    }

    private void setSendFeedbackListener() {
        mSendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedbackToSimplePrints();
            }
        });
    }

    private void setTellFriendsListener() {
        mTellFriends.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An existing session posts directly. Otherwise a login runs first and posts on
                // success.
                if (mSimpleFacebook.isLogin()) {
                    postToFacebook();
                } else {
                    loginToPostToFacebook();
                }
            }
        }));
    }

    private void showWebViewContent(String link) {
        // The loading dialog stays up until MyBrowser.onPageFinished hides it. Overview mode
        // together with a wide viewport fits the page to the screen width.
        showLoadingDialog(this);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);

        // A new client is attached on each call, replacing the previous one.
        mWebView.setWebViewClient(new MyBrowser());
        mWebView.loadUrl(link);
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            hideLoadingDialog();
        }
    }
}
