/*
 * Provides the password reset screen: a single email field whose send button is enabled only while
 * the field holds text. Send hides the keyboard and hands the email to the host SplashActivity's
 * onResetPasswordClick. Cancel calls the same activity's onCancelPressed. The host must be a
 * SplashActivity, or the casts fail on click.
 */
package me.taldenex.simpleprints.fragment.login;

import android.app.Activity;
import android.app.Fragment;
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

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.SplashActivity;
import me.taldenex.simpleprints.util.KeyboardUtil;

public class PasswordRecoveryFragment extends Fragment {

    public static final String TAG = PasswordRecoveryFragment.class.getSimpleName();

    private EditText mEmailEditText;
    private Button mSendButton;
    private LinearLayout mCancelButton;

    /**
     * Attaches an empty argument Bundle; the screen takes no input values.
     */
    public static PasswordRecoveryFragment newInstance() {
        PasswordRecoveryFragment fragment = new PasswordRecoveryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void assignComponentViews(View rootView) {
        mEmailEditText = (EditText) rootView.findViewById(R.id.password_recovery_email);
        mCancelButton = (LinearLayout) rootView.findViewById(R.id.action_bar_left_button);
        mSendButton = (Button) rootView.findViewById(R.id.password_recovery_send);
    }

    private void hideSoftKeyboard() {
        KeyboardUtil.hideSoftKeyboardOfEditText(getActivity(), mEmailEditText);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_password_recovery, container, false);
        assignComponentViews(rootView);
        setAllListeners();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void setAllListeners() {
        setCancelListener();
        setSendListener();
        // The watcher is created as a field initializer, so it exists before this runs from
        // onCreateView.
        mEmailEditText.addTextChangedListener(mTextWatcher);
    }

    private void setCancelListener() {
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the keyboard is hidden before the activity is notified of the cancel.
                hideSoftKeyboard();
                SplashActivity splashActivity = (SplashActivity) getActivity();
                splashActivity.onCancelPressed();
            }
        });
    }

    private void setSendListener() {
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                String email = mEmailEditText.getText().toString();
                SplashActivity splashActivity = (SplashActivity) getActivity();
                // The email is passed exactly as typed, with no format check.
                splashActivity.onResetPasswordClick(email);
            }
        });
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        // Runs after every edit. For example, deleting the last character leaves "" and disables
        // send, while typing any character, even a space, enables it.
        @Override
        public void afterTextChanged(Editable editable) {
            String email = mEmailEditText.getText().toString();
            if (TextUtils.isEmpty(email)) {
                mSendButton.setEnabled(false);
            } else {
                mSendButton.setEnabled(true);
            }
        }
    };
}
