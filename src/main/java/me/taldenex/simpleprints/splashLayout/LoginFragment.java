/*
 * Shows one form that switches between logging in and creating an account, and hands the input to
 * the hosting SplashActivity; the handlers cast the activity to that type. The mode comes from the
 * "isLogin" argument when the view is created. The switch button flips it locally and redraws the
 * title, the name field, the forgot-password link and the button labels. ButterKnife binds the
 * views in onCreateView and releases them in onDestroyView.
 */
package me.taldenex.simpleprints.splashLayout;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.lang.ref.WeakReference;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.bus.SimplePrintsBus;
import me.taldenex.simpleprints.bus.data.SignUpWithGoogleData;
import me.taldenex.simpleprints.util.KeyboardUtil;

public class LoginFragment extends Fragment
{
	public static final String TAG = "LoginFragment";
	/**
	 * The weak reference lets one instance be reused while something else still holds it, without
	 * keeping it alive.
	 */
	private static WeakReference<LoginFragment> INSTANCE;

	/**
	 * True for log-in mode and false for account creation. It keeps this default until init reads
	 * the arguments.
	 */
	private boolean isLogin = true;

	private Unbinder unbinder;

	@BindView(R.id.fragment_login_title_text)
	protected TextView fragmentTitleTextView;
	@BindView(R.id.fragment_login_name)
	protected EditText nameEditText;
	@BindView(R.id.fragment_login_email)
	protected EditText emailEditText;
	@BindView(R.id.fragment_login_password)
	protected EditText passwordEditText;
	@BindView(R.id.fragment_login_sign_in)
	protected LinearLayout loginLayout;
	@BindView(R.id.fragment_login_sign_in_text)
	protected TextView loginTextView;
	@BindView(R.id.fragment_login_switch_button_text)
	protected TextView switchTextTextView;
	@BindView(R.id.fragment_login_switch_button)
	protected TextView switchButtonTextView;
	@BindView(R.id.fragment_login_forgot_password)
	protected LinearLayout forgotPasswordLayout;
	@BindView(R.id.fragment_login_email_password_layout)
	protected LinearLayout emailPasswordLayout;

	public static LoginFragment getInstance(boolean isLogin)
	{
		// A cleared or never-set reference creates a new fragment. Otherwise the same fragment is
		// returned with its mode argument replaced.
		LoginFragment instance = INSTANCE == null ? null : INSTANCE.get();
		if (instance == null)
		{
			instance = new LoginFragment();
			INSTANCE = new WeakReference<>(instance);
		}

		if (instance.getArguments() == null)
		{
			Bundle bundle = new Bundle();
			bundle.putBoolean("isLogin", isLogin);
			instance.setArguments(bundle);
		}
		else
		{
			// The existing bundle is changed in place instead of calling setArguments again on an
			// instance that may already be in use.
			instance.getArguments().clear();
			instance.getArguments().putBoolean("isLogin", isLogin);
		}

		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_login, container, false);
		unbinder = ButterKnife.bind(this, view);

		passwordEditText.setTypeface(Typeface.DEFAULT);

		// init must run before drawComponentViews so the labels match the argument's mode. A
		// switch made with the switch button is not written back to the arguments, so a recreated
		// view returns to the argument's mode.
		init();

		drawComponentViews();

		return view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The null check and clearing keep a second call from unbinding twice, which the binding
		// rejects with an exception.
		if (unbinder != null)
		{
			unbinder.unbind();
			unbinder = null;
		}
	}

	@OnClick(R.id.fragment_login_cancel)
	protected void onCancelClicked()
	{
		((SplashActivity) getActivity()).onCancelPressed();

		hideSoftKeyboard();
	}

	@OnClick(R.id.fragment_login_google)
	protected void onSignInWithGoogleClicked()
	{
		SimplePrintsBus.getBus().post(new SignUpWithGoogleData());
	}

	@OnClick(R.id.fragment_login_contact_us)
	public void onContactUsButtonClicked()
	{
	}

	@OnClick(R.id.fragment_login_forgot_password)
	protected void onForgotPasswordClicked()
	{
		hideSoftKeyboard();
		ResetPasswordDialog dialog = new ResetPasswordDialog((SplashActivity) super.getActivity());
		dialog.show(super.getActivity().getSupportFragmentManager(), ResetPasswordDialog.TAG);
	}

	@OnClick(R.id.fragment_login_sign_in)
	public void onSignInClicked()
	{
		hideSoftKeyboard();
		SplashActivity activity = (SplashActivity) getActivity();
		// Missing input shows an error dialog and sends nothing. Otherwise a loading dialog is
		// shown and the activity gets the email and password, plus the name in create-account
		// mode.
		if (!isEnoughInput())
		{
			activity.showErrorDialog(super.getString(R.string.error_incomplete_info), super.getString(R.string.error_incomplete_info_message), super.getString(R.string.ok), false);
		}
		else
		{
			String email = emailEditText.getText().toString();
			String password = passwordEditText.getText().toString();

			activity.showLoadingDialog(activity);

			if (isLogin)
			{
				activity.onLoginClick(email, password);
			}
			else
			{
				activity.onRegisterClick(nameEditText.getText().toString(), email, password);
			}
		}

	}

	@OnClick(R.id.fragment_login_switch_button)
	public void onSwitchButtonClicked()
	{
		hideSoftKeyboard();
		// Only the local flag changes, and field contents are kept.
		isLogin = !isLogin;
		drawComponentViews();
	}

	private void init()
	{
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			// A bundle without the key reads as false, which means create-account mode.
			isLogin = bundle.getBoolean("isLogin");
		}
	}

	private void drawComponentViews()
	{
		if (isLogin)
		{
			fragmentTitleTextView.setText(super.getText(R.string.log_in));

			nameEditText.setVisibility(View.GONE);
			forgotPasswordLayout.setVisibility(View.VISIBLE);

			loginTextView.setText(super.getText(R.string.log_in));

			switchTextTextView.setText(super.getText(R.string.do_not_have_an_account));
			switchButtonTextView.setText(super.getText(R.string.create_account));
		}
		else
		{
			fragmentTitleTextView.setText(super.getText(R.string.create_account));

			nameEditText.setVisibility(View.VISIBLE);
			forgotPasswordLayout.setVisibility(View.GONE);

			loginTextView.setText(super.getText(R.string.create_account));

			switchTextTextView.setText(super.getText(R.string.already_have_an_account));
			switchButtonTextView.setText(super.getText(R.string.log_in));
		}
	}

	private boolean isEnoughInput()
	{
		return isValidInput(nameEditText.getText().toString(),
				emailEditText.getText().toString(),
				passwordEditText.getText().toString());
	}

	private boolean isValidInput(String name, String email, String password)
	{
		if (isLogin)
		{
			// Log-in needs email and password, and account creation also needs a name. Only
			// emptiness is checked, so a field holding spaces passes.
			if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password))
			{
				return false;
			}
		}
		else
		{
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(email) || TextUtils.isEmpty(password))
			{
				return false;
			}
		}

		return true;
	}

	private void hideSoftKeyboard()
	{
		KeyboardUtil.hideSoftKeyboardOfEditText(super.getActivity(), nameEditText);
		KeyboardUtil.hideSoftKeyboardOfEditText(super.getActivity(), emailEditText);
		KeyboardUtil.hideSoftKeyboardOfEditText(super.getActivity(), passwordEditText);
	}
}
