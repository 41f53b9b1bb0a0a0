/*
 * Assigns LoginFragment's annotated fields from views in the inflated layout by id, routes clicks
 * on six views to the fragment's handlers, and undoes all of it in unbind. Each required lookup
 * throws, naming the field or method, when its id is absent or has the wrong type. Views that
 * carry click listeners are also kept in fields so unbind can detach the listeners.
 */
package me.taldenex.simpleprints.splashLayout;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class LoginFragment_ViewBinding implements Unbinder
{
	/**
	 * Fragment being bound. unbind sets this to null, which marks the bindings as cleared.
	 */
	private LoginFragment                 target;
	/**
	 * These views are held only so unbind can detach their listeners.
	 */
	private View                          loginLayoutView;
	private View                          switchButtonView;
	private View                          forgotPasswordView;
	private View                          cancelView;
	private View                          googleView;
	private View                          contactUsView;

	public LoginFragment_ViewBinding(final LoginFragment target, View source)
	{
		this.target = target;

		target.fragmentTitleTextView = Utils.findRequiredViewAsType(source, R.id.fragment_login_title_text, "field 'fragmentTitleTextView'", TextView.class);
		target.nameEditText = Utils.findRequiredViewAsType(source, R.id.fragment_login_name, "field 'nameEditText'", EditText.class);
		target.emailEditText = Utils.findRequiredViewAsType(source, R.id.fragment_login_email, "field 'emailEditText'", EditText.class);
		target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.fragment_login_password, "field 'passwordEditText'", EditText.class);
		// The sign-in view is both a field and a click target, so it is looked up once and then
		// cast.
		View view = Utils.findRequiredView(source, R.id.fragment_login_sign_in, "field 'loginLayout' and method 'onSignInClicked'");
		target.loginLayout = Utils.castView(view, R.id.fragment_login_sign_in, "field 'loginLayout'", LinearLayout.class);
		loginLayoutView = view;
		// The debouncing listener drops extra clicks that arrive in quick succession, so one tap
		// starts one sign-in.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onSignInClicked();
			}
		});
		target.loginTextView = Utils.findRequiredViewAsType(source, R.id.fragment_login_sign_in_text, "field 'loginTextView'", TextView.class);
		target.switchTextTextView = Utils.findRequiredViewAsType(source, R.id.fragment_login_switch_button_text, "field 'switchTextTextView'", TextView.class);
		view = Utils.findRequiredView(source, R.id.fragment_login_switch_button, "field 'switchButtonTextView' and method 'onSwitchButtonClicked'");
		target.switchButtonTextView = Utils.castView(view, R.id.fragment_login_switch_button, "field 'switchButtonTextView'", TextView.class);
		switchButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onSwitchButtonClicked();
			}
		});
		view = Utils.findRequiredView(source, R.id.fragment_login_forgot_password, "field 'forgotPasswordLayout' and method 'onForgotPasswordClicked'");
		target.forgotPasswordLayout = Utils.castView(view, R.id.fragment_login_forgot_password, "field 'forgotPasswordLayout'", LinearLayout.class);
		forgotPasswordView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onForgotPasswordClicked();
			}
		});
		target.emailPasswordLayout = Utils.findRequiredViewAsType(source, R.id.fragment_login_email_password_layout, "field 'emailPasswordLayout'", LinearLayout.class);
		// The remaining three views bind only a click handler and have no field in the fragment.
		view = Utils.findRequiredView(source, R.id.fragment_login_cancel, "method 'onCancelClicked'");
		cancelView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onCancelClicked();
			}
		});
		view = Utils.findRequiredView(source, R.id.fragment_login_google, "method 'onSignInWithGoogleClicked'");
		googleView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onSignInWithGoogleClicked();
			}
		});
		view = Utils.findRequiredView(source, R.id.fragment_login_contact_us, "method 'onContactUsButtonClicked'");
		contactUsView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onContactUsButtonClicked();
			}
		});
	}

	@Override
	public void unbind()
	{
		LoginFragment target = this.target;
		// A second unbind throws, which is why the fragment drops its Unbinder after the first
		// call.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Clearing the fields leaves the fragment holding no views after its view is gone.
		target.fragmentTitleTextView = null;
		target.nameEditText = null;
		target.emailEditText = null;
		target.passwordEditText = null;
		target.loginLayout = null;
		target.loginTextView = null;
		target.switchTextTextView = null;
		target.switchButtonTextView = null;
		target.forgotPasswordLayout = null;
		target.emailPasswordLayout = null;

		// Removing the listeners stops the views from referencing the fragment through the
		// listener objects.
		loginLayoutView.setOnClickListener(null);
		loginLayoutView = null;
		switchButtonView.setOnClickListener(null);
		switchButtonView = null;
		forgotPasswordView.setOnClickListener(null);
		forgotPasswordView = null;
		cancelView.setOnClickListener(null);
		cancelView = null;
		googleView.setOnClickListener(null);
		googleView = null;
		contactUsView.setOnClickListener(null);
		contactUsView = null;
	}
}
