/*
 * Provides the registration form, with name, email and password fields, inside the splash
 * container. The register button is always clickable; validation runs on click and marks the first
 * empty field with an error and focus. Only a complete form is passed to the host SplashActivity's
 * onRegisterClick. Cancel notifies the same activity, and the login link swaps in
 * EmailLoginFragment with a back stack entry.
 */
package me.taldenex.simpleprints.fragment.login;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.SplashActivity;
import me.taldenex.simpleprints.util.KeyboardUtil;

public class EmailSignUpFragment extends Fragment {

    private static final String TAG = EmailSignUpFragment.class.getSimpleName();

    private EditText mNameEditText;
    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private LinearLayout mCancelButton;
    private LinearLayout mRegisterButton;
    private TextView mLoginTextView;

    public static EmailSignUpFragment newInstance() {
        EmailSignUpFragment fragment = new EmailSignUpFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Register and cancel come from the shared action bar ids, right and left, and are
     * LinearLayouts rather than Buttons.
     */
    private void assignComponentViews(View rootView) {
        mNameEditText = (EditText) rootView.findViewById(R.id.email_sign_up_name);
        mEmailEditText = (EditText) rootView.findViewById(R.id.email_sign_up_email);
        mPasswordEditText = (EditText) rootView.findViewById(R.id.email_sign_up_password);
        mRegisterButton = (LinearLayout) rootView.findViewById(R.id.action_bar_right_button);
        mCancelButton = (LinearLayout) rootView.findViewById(R.id.action_bar_left_button);
        mLoginTextView = (TextView) rootView.findViewById(R.id.email_sign_up_login);
    }

    /**
     * Runs the helper for all three fields, so callers need not know which one holds focus.
     */
    private void hideSoftKeyboard() {
        KeyboardUtil.hideSoftKeyboardOfEditText(getActivity(), mNameEditText);
        KeyboardUtil.hideSoftKeyboardOfEditText(getActivity(), mEmailEditText);
        KeyboardUtil.hideSoftKeyboardOfEditText(getActivity(), mPasswordEditText);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_email_sign_up, container, false);
        assignComponentViews(rootView);
        setAllListeners();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void onLoginClick() {
        // Swaps the sign-up form for the login form in splash_container; the back stack entry lets
        // back return here.
        Fragment fragment = EmailLoginFragment.newInstance();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.splash_container, fragment);
        transaction.addToBackStack("emailLoginFragment");
        transaction.commit();
    }

    private void setAllListeners() {
        setRegisterListener();
        setCancelListener();
        setLoginListener();
    }

    private void setCancelListener() {
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel requires a SplashActivity host, or the cast throws ClassCastException.
                // The keyboard is hidden after the activity is notified.
                SplashActivity splashActivity = (SplashActivity) getActivity();
                splashActivity.onCancelPressed();
                hideSoftKeyboard();
            }
        });
    }

    private void setLoginListener() {
        mLoginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                onLoginClick();
            }
        });
    }

    private void setRegisterListener() {
        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mNameEditText.getText().toString();
                String email = mEmailEditText.getText().toString();
                String password = mPasswordEditText.getText().toString();

                // Nothing is sent when validation fails; the error markers set by isValidInput are
                // the only feedback.
                SplashActivity splashActivity = (SplashActivity) getActivity();
                if (isValidInput(name, email, password)) {
                    splashActivity.onRegisterClick(name, email, password);
                }
            }
        });
    }

    /**
     * Checks the fields in display order and stops at the first empty one, so only one error is
     * shown per click. For example, name "Ann", email "" and password "x" puts the missing-email
     * error on the email field, focuses it and returns false. Whitespace counts as text, and no
     * format check is made.
     */
    private boolean isValidInput(String name, String email, String password) {
        boolean isValid = false;
        if (TextUtils.isEmpty(name)) {
            mNameEditText.setError(getString(R.string.error_missing_name));
            mNameEditText.requestFocus();
        } else if (TextUtils.isEmpty(email)) {
            mEmailEditText.setError(getString(R.string.error_missing_email));
            mEmailEditText.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            mPasswordEditText.setError(getString(R.string.error_missing_password));
            mPasswordEditText.requestFocus();
        } else {
            isValid = true;
        }
        return isValid;
    }
}
