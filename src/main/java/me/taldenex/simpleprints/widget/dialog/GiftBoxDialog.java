/*
 * Full-screen dialog fragment that offers a gift box add-on, shows its per-book price and posts a
 * bus event when it is selected. The book-type constructor puts only the 8-inch flag into the
 * arguments, so the flag survives recreation through the no-argument constructor. onStart
 * stretches the window, looks up the matching gift box product from the products repository and
 * fills in the price text. Close only dismisses; select dismisses and posts AddGiftBoxData(true)
 * on the app bus.
 */
package me.taldenex.simpleprints.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.bus.SimplePrintsBus;
import me.taldenex.simpleprints.bus.data.AddGiftBoxData;
import me.taldenex.simpleprints.data.model.BookType;
import me.taldenex.simpleprints.database.table.Product;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.network.volley.SimplePrintsVolley;

public class GiftBoxDialog extends DialogFragment {
	public static final String TAG = GiftBoxDialog.class.getSimpleName();

	@BindView(R.id.dialog_gift_box_price)
	protected TextView priceTextView;

	private static final String ARG_IS_8_INCH_BOOK = "is_8_inch_book";

	/**
	 * Set only by the book-type constructor and never read here; the price lookup uses the
	 * arguments instead.
	 */
	private BookType bookType;

	/**
	 * The fragment framework uses this constructor on recreation, and the arguments it restores
	 * still hold the 8-inch flag.
	 */
	public GiftBoxDialog() {
	}

	public GiftBoxDialog(BookType bookType) {
		this.bookType = bookType;
		Bundle args = new Bundle();
		args.putBoolean(ARG_IS_8_INCH_BOOK, bookType.is8InchBook());
		super.setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate, before the dialog is built, so the full-screen style takes effect.
		super.setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_gift_box, container, false);
		ButterKnife.bind(this, view);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = super.getDialog();

		if (dialog != null) {
			// The window layout can be set once the dialog exists; the null check covers the case
			// where getDialog returns none.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		Product giftBoxProduct =
			Injection.provideProductsRepository(
				super.getActivity(),
				SimplePrintsVolley.getInstance(super.getContext()))
				.getGiftBoxProduct(super.getArguments().getBoolean(ARG_IS_8_INCH_BOOK));

		priceTextView.setText(String.format(
			super.getString(R.string.gift_box_price_per_book),
			String.valueOf(giftBoxProduct.getPrice())));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@OnClick(R.id.dialog_gift_box_close_button)
	public void onCloseButtonClicked() {
		super.dismiss();
	}

	@OnClick(R.id.dialog_gift_box_select_button)
	public void onSelectButtonClicked() {
		// Dismisses first, then posts the event that asks for the gift box to be added.
		super.dismiss();
		SimplePrintsBus.getBus().post(new AddGiftBoxData(true));
	}
}
