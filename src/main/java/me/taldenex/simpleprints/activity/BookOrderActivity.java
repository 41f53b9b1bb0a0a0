/*
 * Shows the ordering screen for one book, which is looked up by the "book_pk" intent extra, and
 * sends the chosen price on to checkout. Each resume restores the last book key and cover choice
 * from this activity's private preferences, rebuilds the order fragment and asks the order service
 * for prices. The checkout button stays disabled until a price list arrives. The same price
 * callback hands the list to the fragment, and the button click passes the fragment's selected
 * price to CheckoutActivity. On pause the fragment's cover choice is written back, so it survives
 * a return to the same book.
 */
package me.taldenex.simpleprints.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.LeftButtonNavBarActivity;
import me.taldenex.simpleprints.business.AnalyticsBusiness;
import me.taldenex.simpleprints.business.BookBusiness;
import me.taldenex.simpleprints.business.OrderBusiness;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.BookPriceList;
import me.taldenex.simpleprints.fragment.BookOrderFragment;
import me.taldenex.simpleprints.listener.OnBookInformationChangeListener;
import me.taldenex.simpleprints.listener.OnGetPriceDetailOfOrderListener;
import me.taldenex.simpleprints.registry.ServiceRegistry;

public class BookOrderActivity extends LeftButtonNavBarActivity {
	private final static String TAG = BookOrderActivity.class.getSimpleName();

	/**
	 * Preference keys under getPreferences, which is private to this activity; they keep the last
	 * book key and its cover choice between pause and resume.
	 */
	private final static String OLD_BOOK_PK = "OLD_BOOK_PK";
	private final static String IS_HARD_COVER = "IS_HARD_COVER";

	private final static String FRAGMENT_TAG = "ORDER_BOOK_FRAGMENT";

	private Book mBook;
	private Button mCheckoutButton, mFreeButton;
	private BookBusiness bookBusiness;

	/*
	 * A boolean which indicates whether user came from editor or from my book
	 * screen. This will have to be passed through bundles as well in order to
	 * keep track of from which screen the end user came from
	 */
	private boolean mIsFromEditor = false;
	/**
	 * Defaults to hard cover and is forced back to true whenever a different book is opened.
	 */
	private boolean mIsHardCover = true;
	private long mOldBookPk;

	private AnalyticsBusiness mAnalyticsBusiness;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_book_order);

		bindComponentViews();

		setAllListeners();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Read before saving because onResume replaces the fragment, so the choice would otherwise
		// be lost.
		mIsHardCover = getBookOrderFragment().isHardCover();

		saveData();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Preferences must load first: prepareData compares the intent's book key with the saved
		// key and also sets mAnalyticsBusiness, which the event below uses.
		getDataFromPreferences();
		prepareData();
		drawComponentView();
		loadBookPriceDetails();

		mAnalyticsBusiness.createAnalyticEvent(mAccount, getString(R.string.select_book_event), mBook.getPk());
	}

	private void bindComponentViews() {
		mRootView = (ViewGroup) findViewById(R.id.book_order_layout);
		mFreeButton = (Button) findViewById(R.id.book_order_free);
		mCheckoutButton = (Button) findViewById(R.id.book_order_checkout);
	}

	private void drawBackButton() {
		if (mIsFromEditor) {
			setLeftButtonTitle(getString(R.string.layout));
		} else {
			setLeftButtonTitle(getString(R.string.my_albums));
			hideLeftImage();
		}
	}

	private void drawComponentView() {
		drawFragment();

		drawBackButton();

		setTitleOfActionBar(getString(R.string.order_book));

		// Kept disabled until onGetPriceDetailOfBookComplete receives a price list, so checkout
		// cannot start without a selected price.
		setEnabledToCheckoutButton(false);
	}

	private void drawFragment() {
		// A new fragment replaces the old one on every resume, and the saved cover choice is
		// applied to it once prices arrive.
		final BookOrderFragment fragment = BookOrderFragment.newInstance();
		fragment.setBook(mBook);
		getFragmentManager().beginTransaction().replace(R.id.book_order_container, fragment, FRAGMENT_TAG).commit();
	}

	private BookOrderFragment getBookOrderFragment() {
		final BookOrderFragment fragment = (BookOrderFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG);

		return fragment;
	}

	private void getDataFromPreferences() {
		final SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
		// Defaults to 0 and hard cover when nothing has been saved yet.
		mOldBookPk = sharedPref.getLong(OLD_BOOK_PK, 0);
		mIsHardCover = sharedPref.getBoolean(IS_HARD_COVER, true);
	}

	private void launchCheckout(final Book book, final BookPriceList.BookPrice price) {
		final Intent intent = new Intent(this, CheckoutActivity.class);
		intent.putExtra("book", book);
		intent.putExtra("bookPriceInfo", price);
		startActivity(intent);
	}

	private void loadBookPriceDetails() {
		final OrderBusiness orderBusiness = (OrderBusiness) ServiceRegistry.getService(OrderBusiness.TAG);
		// Passes null for the coupon and recipients, so the request is for the book alone.
		orderBusiness.getPriceDetailOfOrder(mAccount.getAuthKey(), mBook.getPk(), BookBusiness.getPageCount(mBook),
				null, null, new OnGetPriceDetailOfOrderListener() {
					@Override
					public void onFailed(final Throwable error) {
						error.printStackTrace();
						showErrorDialog(error);
					}

					@Override
					public void onSuccess(final BookPriceList priceList) {
						onGetPriceDetailOfBookComplete(priceList);
					}
				});
	}

	private void onGetPriceDetailOfBookComplete(final BookPriceList bookPriceList) {
		if (bookPriceList != null) {
			setEnabledToCheckoutButton(true);

			updateFragmentPrices(bookPriceList);
		} else {
			// A null list repeats the same request with no limit on retries.
			loadBookPriceDetails();
		}
	}

	private void prepareData() {
		// Falls back to 0 when the extra is absent.
		long newId = getIntent().getLongExtra("book_pk", 0);

		mBook = BookBusiness.getBookByPk(this, newId);

		mIsFromEditor = getIntent().getBooleanExtra("is_from_editor", false);

		// Example: saved key 5 with soft cover, intent key 7, so the cover resets to hard and 7
		// becomes the saved key; with intent key 5 the soft choice is kept.
		if (newId != mOldBookPk) {
			mIsHardCover = true;
			mOldBookPk = newId;
		}

		mAnalyticsBusiness = (AnalyticsBusiness) ServiceRegistry.getService(AnalyticsBusiness.TAG);
		bookBusiness = (BookBusiness) ServiceRegistry.getService(BookBusiness.TAG);
	}

	private void saveData() {
		final SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPref.edit();
		editor.putLong(OLD_BOOK_PK, mOldBookPk);
		editor.putBoolean(IS_HARD_COVER, mIsHardCover);
		editor.commit();
	}

	private void setAllListeners() {
		setCheckoutListener();
	}

	private void setCheckoutListener() {
		mCheckoutButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final BookOrderFragment fragment = getBookOrderFragment();
				if (fragment != null) {
					launchCheckout(mBook, fragment.getSelectedPrice());
				}
			}
		});
	}

	private void setEnabledToCheckoutButton(final boolean isEnabled) {
		// Goes through the inherited mHandler rather than touching the button directly, so the
		// price callback can call it too.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCheckoutButton.setEnabled(isEnabled);
			}
		});
	}

	private void updateFragmentPrices(BookPriceList priceList) {
		final BookOrderFragment fragment = getBookOrderFragment();
		// The lookup can return null while the replace transaction is still pending, and the
		// prices are then dropped.
		if (fragment != null) {
			fragment.setBookPrices(priceList, mIsHardCover);
		}
	}

    /**
     * Depends on bookBusiness, which is set in prepareData, so this works only after the first
     * onResume. A success result is ignored and a failure shows the spine text error.
     */
    public void changeSpineText(String spineText) {

        bookBusiness.changeBookInformation(mAccount.getAuthKey(), mBook, null, spineText, new OnBookInformationChangeListener() {
            @Override
            public void onSuccess(Boolean result) {
            }

            @Override
            public void onFailed(Throwable error) {
                error.printStackTrace();
                showErrorDialog(R.string.error_updating_spine_text);
            }
        });
    }

}
