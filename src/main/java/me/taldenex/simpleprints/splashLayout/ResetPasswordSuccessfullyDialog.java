/*
 * Shows, full screen, the email a password reset was sent to, and closes when its return button is
 * pressed. The email is kept in the fragment arguments as well as the field. This lets onCreate
 * restore it when the framework recreates the fragment through the no-argument constructor.
 * onCreateView then puts it into the bound text view.
 */
package me.taldenex.simpleprints.splashLayout;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.taldenex.simpleprints.R;

public class ResetPasswordSuccessfullyDialog extends DialogFragment {
    public static final String TAG = ResetPasswordSuccessfullyDialog.class.getSimpleName();

    @BindView(R.id.dialog_reset_password_successfully_email)
    protected TextView emailTextView;

    /**
     * Arguments key shared by the constructor, which writes it, and onCreate, which reads it.
     */
    private static final String ARG_EMAIL = "email";

    private String email;

    public ResetPasswordSuccessfullyDialog() {
    }

    /**
     * Stores the email both in the field and in the arguments; since this runs at construction,
     * the arguments are set before the fragment is added.
     */
    public ResetPasswordSuccessfullyDialog(String email) {
        this.email = email;
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, email);
        super.setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = super.getArguments();
        if (args != null) {
            // Overwrites email from the arguments; a missing key gives null, which the text view
            // shows as empty text.
            email = args.getString(ARG_EMAIL);
        }
        // setStyle only takes effect if it is called before the dialog is created, which is why it
        // runs here in onCreate.
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_reset_password_successfully, container, false);
        ButterKnife.bind(this, rootView);
        // Must come after bind, which assigns emailTextView.
        emailTextView.setText(email);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = super.getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Unlike the reset dialog, both width and height fill the screen, and cancelability is
            // left at its default.
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @OnClick(R.id.dialog_reset_password_successfully_return_button)
    protected void returnButtonOnClick() {
        super.dismiss();
    }
}
