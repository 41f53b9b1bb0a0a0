/*
 * Collects an email address in a dialog that cannot be cancelled, checks it, and asks
 * AccountBusiness to send a password reset, with progress and outcome shown through the hosting
 * SplashActivity. The confirm button runs a blank check and a format check before any request. The
 * request shows the activity's loading dialog. Its listener then either writes an error onto the
 * email field and leaves the dialog open, or dismisses the dialog and asks the activity to show
 * the success dialog. The activity reference comes from the constructor or, when that was not
 * used, from the host in onCreate.
 */
package me.taldenex.simpleprints.splashLayout;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.business.AccountBusiness;
import me.taldenex.simpleprints.listener.OnResetPasswordListener;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.KeyboardUtil;
import me.taldenex.simpleprints.util.StringUtil;

public class ResetPasswordDialog extends DialogFragment {
    public static final String TAG = ResetPasswordDialog.class.getSimpleName();

    @BindView(R.id.dialog_reset_password_email)
    protected EditText emailEditText;

    /**
     * Host used for the loading dialog and the success dialog. It is set by the one-argument
     * constructor or recovered in onCreate, and it must be non-null by the time a reset is
     * requested.
     */
    private SplashActivity activity;

    /**
     * The framework uses this no-argument form when it recreates the fragment; activity is then
     * filled in by onCreate.
     */
    public ResetPasswordDialog() {
    }

    public ResetPasswordDialog(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills activity only when the constructor did not, and only if the host really is a
        // SplashActivity; any other host leaves it null.
        if (activity == null && getActivity() instanceof SplashActivity) {
            activity = (SplashActivity) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates with the activity's inflater rather than the supplied one, without attaching to
        // the container. ButterKnife.bind must follow, so that emailEditText and both click
        // handlers are wired before any tap.
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_reset_password, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = super.getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Runs in onStart because the dialog window exists by then: the width fills the screen
            // and the height wraps the content.
            dialog.getWindow().setLayout(width, height);
            // Back presses and outside taps no longer close it, so only the cancel and reset
            // buttons can end it.
            dialog.setCancelable(false);
        }
    }

    @OnClick(R.id.dialog_reset_password_cancel)
    protected void cancelOnClick() {
        // Hides the keyboard while the field is still attached, then dismisses.
        KeyboardUtil.hideSoftKeyboardOfEditText(super.getContext(), emailEditText);
        super.dismiss();
    }

    /**
     * Checks run in order. An empty entry gets the required-field error, and a non-empty entry
     * failing StringUtil.isValidEmail gets the invalid-format error. Only a passing address closes
     * the keyboard and goes to the server; in both error cases the error shows on the field and
     * the dialog stays open.
     */
    @OnClick(R.id.dialog_reset_password_button)
    protected void dialogButtonYesOnClick() {
        // Get email.
        String email = emailEditText.getText().toString();

        // Check email is blank.
        if (!TextUtils.isEmpty(email)) {
            // Valid email.
            if (StringUtil.isValidEmail(email)) {
                // Hide keyboard
                KeyboardUtil.hideSoftKeyboardOfEditText(super.getContext(), emailEditText);

                // Send reset password request to server.
                sendResetPasswordRequestToServer(email);
            } else { // Invalid email.
                String errorMessage = super.getContext().getString(R.string.error_invalid_email_form);
                emailEditText.setError(errorMessage);
            }
        } else { // Show email field is required.
            String errorMessage = super.getContext().getString(R.string.error_email_field_required);
            emailEditText.setError(errorMessage);
        }
    }

    /**
     * Shows the host's loading dialog, then calls AccountBusiness.resetPassword; each listener
     * branch hides that dialog first.
     */
    private void sendResetPasswordRequestToServer(final String email) {
        final AccountBusiness accountBusiness = (AccountBusiness) ServiceRegistry.getService(AccountBusiness.TAG);

        activity.showLoadingDialog(activity);
        accountBusiness.resetPassword(email, new OnResetPasswordListener() {
            @Override
            public void onSuccess(String message) {
                activity.hideLoadingDialog();

                // A non-empty message counts as success only if it starts with the "Successfully
                // sent password" prefix. For example, null or "Successfully sent password reset
                // link" dismisses this dialog and shows the success dialog, while any other text
                // becomes the field error and the dialog stays open.
                if (!TextUtils.isEmpty(message) && !message.startsWith("Successfully sent password")) {
                    emailEditText.setError(message);
                } else {
                    // Dismisses this dialog first, then the activity shows the success dialog for
                    // the same email.
                    ResetPasswordDialog.this.dismiss();

                    activity.showResetPasswordSuccessfullyDialog(email);
                }
            }

            @Override
            public void onFailed(Throwable error) {
                activity.hideLoadingDialog();

                // On failure the dialog stays open and the throwable's message is shown on the
                // email field.
                emailEditText.setError(error.getMessage());
            }
        });
    }
}
