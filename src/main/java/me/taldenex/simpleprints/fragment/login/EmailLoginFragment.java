/*
 * Provides the email and password sign-in screen shown inside the splash container. onCreateView
 * inflates the layout, binds the views and then attaches the listeners. One text watcher on both
 * fields enables the log-in button only while both fields hold text. Log in hides the keyboard and
 * passes the two strings to the host activity, which must be a SplashActivity. Cancel notifies
 * that activity, and forgot-password swaps in the recovery screen with a back stack entry.
 */
package me.taldenex.simpleprints.fragment.login;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.SplashActivity;
import me.taldenex.simpleprints.util.KeyboardUtil;

public class EmailLoginFragment extends Fragment {

    public static final String TAG = EmailLoginFragment.class.getSimpleName();

    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private LinearLayout mCancelButton;
    private Button mLoginButton;
    private TextView mForgotPasswordTextView;

    /**
     * Attaches an empty argument Bundle, so the fragment carries no input values.
     */
    public static EmailLoginFragment newInstance() {
        EmailLoginFragment fragment = new EmailLoginFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run before setAllListeners, which dereferences every field set here; an id missing from
     * the layout would leave a field null and fail there.
     */
    private void assignComponentViews(View rootView) {
        mEmailEditText = (EditText) rootView.findViewById(R.id.email_login_email);
        mPasswordEditText = (EditText) rootView.findViewById(R.id.email_login_password);
        mCancelButton = (LinearLayout) rootView.findViewById(R.id.action_bar_left_button);
        mLoginButton = (Button) rootView.findViewById(R.id.email_login_log_in);
        mForgotPasswordTextView = (TextView) rootView.findViewById(R.id.email_login_forgot_password);
    }

    /**
     * Runs after every edit of either field. For example, email "a@b" with an empty password
     * leaves the button disabled until a password character is typed.
     */
    private void checkToEnableLoginButton() {
        String email = mEmailEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();
        if (isValidInput(email, password)) {
            mLoginButton.setEnabled(true);
        } else {
            mLoginButton.setEnabled(false);
        }
    }

    private void hideSoftKeyboard() {
        KeyboardUtil.hideSoftKeyboardOfEditText(getActivity(), mEmailEditText);
        KeyboardUtil.hideSoftKeyboardOfEditText(getActivity(), mPasswordEditText);
    }

    /**
     * Only checks for non-empty text, so a single space in each field passes; the email format is
     * not checked here.
     */
    private boolean isValidInput(String email, String password) {
        return !TextUtils.isEmpty(email) && !TextUtils.isEmpty(password);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_email_login, container, false);
        assignComponentViews(rootView);
        setAllListeners();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void onForgotPasswordClick() {
        // Replaces the login form in splash_container and records the step on the back stack, so
        // back returns to this form.
        Fragment fragment = PasswordRecoveryFragment.newInstance();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.splash_container, fragment);
        transaction.addToBackStack("passwordRecoveryFragment");
        transaction.commit();
    }

    private void setAllListeners() {
        setCancelListener();
        setSignInListener();
        setForgotPasswordListener();
        // The same watcher serves both fields. mTextWatcher is a field initializer, so it is
        // already set when onCreateView calls this.
        mEmailEditText.addTextChangedListener(mTextWatcher);
        mPasswordEditText.addTextChangedListener(mTextWatcher);
    }

    private void setCancelListener() {
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host activity to be a SplashActivity; any other host
                // throws ClassCastException on click.
                SplashActivity splashActivity = (SplashActivity) getActivity();
                splashActivity.onCancelPressed();
                hideSoftKeyboard();
            }
        });
    }

    private void setForgotPasswordListener() {
        mForgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                onForgotPasswordClick();
            }
        });
    }

    private void setSignInListener() {
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is dismissed for both fields, since either may hold focus when log
                // in is tapped.
                hideSoftKeyboard();
                String email = mEmailEditText.getText().toString();
                String password = mPasswordEditText.getText().toString();
                signIn(email, password);
            }
        });
    }

    private void signIn(String email, String password) {
        SplashActivity splashActivity = (SplashActivity) getActivity();
        // The loading dialog is requested before the credentials are handed to onLoginClick.
        splashActivity.showLoadingDialog(splashActivity);
        splashActivity.onLoginClick(email, password);
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        // Only afterTextChanged acts. It reads both fields fresh rather than the edited Editable,
        // so one watcher can be shared by both fields.
        @Override
        public void afterTextChanged(Editable editable) {
            checkToEnableLoginButton();
        }
    };
}
