/*
 * Shows a non-cancelable dialog that puts a user-entered shipping address next to a suggested one
 * and passes the user's choice to a presenter. The constructor stores both addresses and the
 * presenter. It then inflates the layout, binds the three text views and two buttons to this
 * object, and fills the texts. Finally it builds a second AlertDialog from a themed builder that
 * holds that view. show() displays the inner dialog, and each button cancels it before calling the
 * presenter with either the suggested or the entered address.
 */
package me.taldenex.simpleprints.widget.dialog;

import android.app.Activity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.database.table.Address;
import me.taldenex.simpleprints.shippingAddressLayout.ShippingAddressContract;

public class ComparingAddressDialog extends AlertDialog {
	private static final String TAG = ComparingAddressDialog.class.getSimpleName();

	@BindView(R.id.dialog_comparing_address_instruction_text)
	protected TextView instructionTextView;

	@BindView(R.id.dialog_comparing_address_entered_text)
	protected TextView enteredAddressTextView;

	@BindView(R.id.dialog_comparing_address_suggested_text)
	protected TextView suggestedAddressTextView;

	private Activity activity;

	private Address suggestedAddress;
	private Address enteredAddress;
	private ShippingAddressContract.Presenter presenter;
	/**
	 * The builder-made dialog that show() and both click handlers use; it stays null if building
	 * it throws in createComparingAddressDialog.
	 */
	private AlertDialog comparingDialog;

	public ComparingAddressDialog(Activity activity,
							Address suggestedAddress,
							Address enteredAddress,
							ShippingAddressContract.Presenter presenter) {
		super(activity);

		this.activity = activity;
		this.suggestedAddress = suggestedAddress;
		this.enteredAddress = enteredAddress;
		this.presenter = presenter;

		// Runs after the fields are assigned because drawComponentViews reads both addresses.
		createComparingAddressDialog();
	}

	@OnClick(R.id.dialog_comparing_address_use_suggested_button)
	protected void useSuggestedOnClick() {
		comparingDialog.cancel();
		presenter.useSuggested(suggestedAddress);
	}

	@OnClick(R.id.dialog_comparing_address_dismiss_button)
	protected void closeOnClick() {
		comparingDialog.cancel();
		presenter.doNotUseSuggested(enteredAddress);
	}

	private void drawComponentViews() {
		setCancelable(false);

		instructionTextView.setText(activity.getText(R.string.verify_your_address_text_1));

		enteredAddressTextView.setText(enteredAddress.getStreetAddress() + ", "
											+ enteredAddress.getCity() + ", "
											+ enteredAddress.getState() + ", "
											+ enteredAddress.getZip() + ", "
											+ enteredAddress.getCountry());

		// Builds the suggested address as HTML, field by field in the same order as the entered
		// text, wrapping each field that differs from the entered one (exact, case-sensitive
		// equals) in a red font tag. For example, entered city "Springfield" against suggested
		// "Springfeld" appends "<font color='red'>Springfeld</font>, ", while matching zips are
		// appended as plain text.
		String suggestedAddressText = "";

		if (!enteredAddress.getStreetAddress().equals(suggestedAddress.getStreetAddress())) {
			suggestedAddressText += "<font color='red'>" + suggestedAddress.getStreetAddress() + "</font>, ";
		} else {
			suggestedAddressText += suggestedAddress.getStreetAddress() + ", ";
		}

		if (!enteredAddress.getCity().equals(suggestedAddress.getCity())) {
			suggestedAddressText += "<font color='red'>" + suggestedAddress.getCity() + "</font>, ";
		} else {
			suggestedAddressText += suggestedAddress.getCity() + ", ";
		}

		if (!enteredAddress.getState().equals(suggestedAddress.getState())) {
			suggestedAddressText += "<font color='red'>" + suggestedAddress.getState() + "</font>, ";
		} else {
			suggestedAddressText += suggestedAddress.getState() + ", ";
		}

		if (!enteredAddress.getZip().equals(suggestedAddress.getZip())) {
			suggestedAddressText += "<font color='red'>" + suggestedAddress.getZip() + "</font>, ";
		} else {
			suggestedAddressText += suggestedAddress.getZip() + ", ";
		}

		// Country is the last field, so neither branch appends a trailing separator.
		if (!enteredAddress.getCountry().equals(suggestedAddress.getCountry())) {
			suggestedAddressText += "<font color='red'>" + suggestedAddress.getCountry() + "</font>";
		} else {
			suggestedAddressText += suggestedAddress.getCountry();
		}

		// Html.fromHtml turns the font tags into colored spans so only the differing fields stand
		// out.
		suggestedAddressTextView.setText(Html.fromHtml(suggestedAddressText));
	}

	private void createComparingAddressDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(this.activity, R.style.AlertDialog));
			// Binding has to happen before drawComponentViews, which writes to the bound text
			// views.
			View view = getLayoutInflater().inflate(R.layout.dialog_comparing_address, null);
			ButterKnife.bind(this, view);
			builder.setView(view);

			drawComponentViews();

			comparingDialog = builder.create();
			// Both touch-outside and back-button cancellation are turned off so the dialog closes
			// only through one of its two buttons.
			comparingDialog.setCanceledOnTouchOutside(false);
			comparingDialog.setCancelable(false);
		} catch (Exception ex) {
			Log.e(TAG,"createComparingAddressDialog", ex);
		}
	}

	/**
	 * Displays the inner builder-made dialog rather than calling the superclass show.
	 */
	@Override
	public void show() {
		comparingDialog.show();
	}
}
