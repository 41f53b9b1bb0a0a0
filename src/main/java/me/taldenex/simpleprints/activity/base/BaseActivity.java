/*
 * Shared base for the app's screens. onCreate creates a Handler on the main thread, a Facebook
 * app-events logger, and turns on Crashlytics collection. The class adds loading, confirm and
 * error dialogs, screen transitions and debug overlays on top of that. mHandler is created in
 * onCreate, so the dialog methods that post to it work only after that point. Each onResume
 * re-adds a staging label over mRootView when the server is staging and reports the screen as
 * visible to SimplePrintsApp. Each onPause hides any loading dialog and reports the screen as
 * hidden. Forward navigation uses the trans_left animations and back navigation uses the
 * trans_right ones.
 */
package me.taldenex.simpleprints.activity.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.SimplePrintsApp;
import me.taldenex.simpleprints.util.ResourceUtil;
import me.taldenex.simpleprints.util.ServerUtil;
import me.taldenex.simpleprints.widget.TestModeButton;
import me.taldenex.simpleprints.widget.dialog.LoadingDialog;

public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";

    /**
     * The single loading dialog for this screen. It is assigned and cleared only inside posted
     * runnables, so creating, showing and clearing it happen in handler order.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * The last staging label added. onResume uses it to tell whether a label is still attached to
     * mRootView, so labels are not stacked.
     */
    private TextView mStagingTextView;

    /**
     * Container for the staging label. While it is null, addStagingText does nothing, so it must
     * be set for the label to appear.
     */
    protected ViewGroup mRootView;
    /**
     * Built with the no-argument constructor during onCreate, so it is bound to the main thread's
     * Looper. Every posted runnable runs on the UI thread, in the order it was posted.
     */
    protected Handler mHandler;
    protected AppEventsLogger appEventsLogger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();
        appEventsLogger = AppEventsLogger.newLogger(this);

        // enable crashlytics
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first. The label reappears if mRootView was replaced
        // or the label was removed.
        addStagingText();
        SimplePrintsApp.setActivityVisible(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed, so the closing screen plays the trans_right pair, the
        // counterpart of the pair used by startActivity.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses any loading dialog when the screen is left. The dismissal itself is posted and
        // runs after this method returns.
        hideLoadingDialog();
        SimplePrintsApp.setActivityVisible(false);
    }

    private void addStagingText() {
        if (ServerUtil.getInstance().isStagingServer()) {
            // A new label is built only when a root exists and no label from this class is
            // attached to it. That is the case when mStagingTextView is still null on the first
            // resume, or when it is attached to an older root. Otherwise nothing changes, so
            // repeated resumes never stack labels.
            if (mRootView != null && (mStagingTextView == null || mStagingTextView.getParent() != mRootView)) {
                TextView textView = new TextView(this);
                textView.setText(getString(R.string.server_staging));
                textView.setBackgroundColor(ResourceUtil.getColor(this, R.color.black));
                textView.setTextColor(ResourceUtil.getColor(this, R.color.white));
                // These are RelativeLayout rules, so the bottom-centre placement takes effect when
                // mRootView is a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                textView.setLayoutParams(layoutParams);
                mRootView.addView(textView);
                mStagingTextView = textView;
            }
        }
    }

    /**
     * Adds a TestModeButton pinned to the bottom-left corner of the given group, sized from
     * dimension resources. A null group is skipped, and each call adds another button.
     */
    protected void addTestModeButton(ViewGroup viewGroup) {
        if (viewGroup != null) {
            TestModeButton testModeButton = new TestModeButton(this);
            int width = getResources().getDimensionPixelSize(R.dimen.test_mode_button_width),
                height = getResources().getDimensionPixelSize(R.dimen.test_mode_button_height);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            testModeButton.setLayoutParams(layoutParams);
            viewGroup.addView(testModeButton);
        }
    }

    /**
     * Posts the dismissal instead of doing it at once, so it runs on the UI thread in order with
     * any pending show from showLoadingDialog. Clearing mLoadingDialog makes the next show build a
     * fresh dialog. If dismiss throws, the exception is logged and the field is left as it was.
     */
    public void hideLoadingDialog() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    mLoadingDialog = null;
                } catch (Exception e) {
                    Log.e(TAG, "hideLoadingDialog", e);
                }
            }
        });
    }

    /**
     * Shortcut with localized Yes/No labels, a cancelable dialog and no handler for No, so the No
     * button only cancels.
     */
    public void showConfirmDialog(final String title,
                                  final String message,
                                  final DialogInterface.OnClickListener yesOnClickListener) {
        showConfirmDialog(title, message, yesOnClickListener, null, getString(R.string.btn_yes), getString(R.string.btn_no),
                true);
    }

    /**
     * Same as the full form, but with the localized Yes/No button labels.
     */
    public void showConfirmDialog(final String title,
                                  final String message,
                                  final DialogInterface.OnClickListener yesOnClickListener,
                                  final DialogInterface.OnClickListener noOnClickListener,
                                  final boolean isCancelable) {
        showConfirmDialog(title, message, yesOnClickListener, noOnClickListener, getString(R.string.btn_yes),
                getString(R.string.btn_no), isCancelable);
    }

    /**
     * Builds and shows the dialog directly on the calling thread, unlike the error dialogs, which
     * post to mHandler. A null handler for either button is replaced by one that cancels the
     * dialog, so a button with no handler still closes it. Any failure while building or showing
     * is logged, and no dialog appears.
     */
    public void showConfirmDialog(final String title,
                                  final String message,
                                  DialogInterface.OnClickListener yesOnClickListener,
                                  DialogInterface.OnClickListener noOnClickListener,
                                  final String yesTitle,
                                  final String noTitle,
                                  final boolean isCancelable) {
        try {
            if (noOnClickListener == null) {
                noOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                };
            }
            if (yesOnClickListener == null) {
                yesOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                };
            }
            // The ContextThemeWrapper applies the AlertDialog style to this dialog only.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog));
            builder.setTitle(title);
            builder.setMessage(message)
                .setCancelable(isCancelable)
                .setPositiveButton(yesTitle, yesOnClickListener)
                .setNegativeButton(noTitle, noOnClickListener);

            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            Log.e(TAG, "createConfirmDialog", e);
        }
    }

    /**
     * Uses the app name as the title and resolves the message from a string resource.
     */
    public void showErrorDialog(int message) {
        showErrorDialog(getString(R.string.app_name), getString(message));
    }

    public void showErrorDialog(int title, int message) {
        showErrorDialog(getString(title), getString(message));
    }

    /**
     * The throwable must not be null. If it has no message, or its message starts with "java.net",
     * the general network error text is shown instead. For example, a message beginning
     * "java.net.SocketTimeoutException" shows the generic text. Otherwise the localized message is
     * shown under the app name.
     */
    public void showErrorDialog(final Throwable throwable) {
        String message = throwable.getLocalizedMessage();

        if (message == null || message.startsWith("java.net")) {
            message = super.getString(R.string.error_network_exception_general);
        }

        showErrorDialog(super.getString(R.string.app_name), message);
    }

    /**
     * Posts to mHandler, so it may be called from any thread. The dialog is not cancelable and has
     * a single Dismiss button.
     */
    public void showErrorDialog(final String title, final String error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showErrorDialogOnScreen(title, error, getString(R.string.dismiss), false);
            }
        });
    }

    /**
     * Same as above, but the caller decides whether the back key can cancel the dialog.
     */
    public void showErrorDialog(final String title, final String error, final boolean isCancelable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showErrorDialogOnScreen(title, error, getString(R.string.dismiss), isCancelable);
            }
        });
    }

    /**
     * Full form, with a caller-supplied label for the single button.
     */
    public void showErrorDialog(final String title, final String error,
                                final String button, final boolean isCancelable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showErrorDialogOnScreen(title, error, button, isCancelable);
            }
        });
    }

    /**
     * Must run on the UI thread, which the posting overloads ensure. The single button only
     * cancels the dialog, and failures are logged instead of thrown.
     */
    private void showErrorDialogOnScreen(String title, String error, String button, boolean isCancelable) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog));
            builder.setTitle(title);
            builder.setMessage(error)
                .setCancelable(isCancelable)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            Log.e(TAG, "showErrorDialog", e);
        }
    }

    /**
     * Queues a hide first and then a show, both on mHandler. Any existing dialog is therefore
     * dismissed and cleared before the show runnable creates a new LoadingDialog tied to the given
     * activity. Nothing is posted if either this screen or that activity is already finishing.
     */
    public void showLoadingDialog(final Activity activity) {
        hideLoadingDialog();
        if (!isFinishing() && !activity.isFinishing()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mLoadingDialog == null) {
                            mLoadingDialog = new LoadingDialog(activity);
                        }

                        // Checked again because either activity may have started finishing between
                        // the post and this run.
                        if (mLoadingDialog != null && !mLoadingDialog.isShowing() && !activity.isFinishing() && !BaseActivity.this.isFinishing()) {
                            mLoadingDialog.show();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "showLoadingDialog", e);
                        // Clears the dialog after a failure, so the next call starts with a fresh
                        // one.
                        hideLoadingDialog();
                    }
                }
            });
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Plays the trans_left pair for every forward start from this screen.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Same transition for starts that expect a result.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    /**
     * Calls the superclass directly and skips the override above, so no custom transition is
     * applied.
     */
    public void startActivityForResultWithoutTransition(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

}
