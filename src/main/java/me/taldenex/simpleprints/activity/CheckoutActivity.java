/*
 * Runs checkout for a book and price received through the intent. The place-order button reads an
 * Order from CheckoutFragment and checks it. A confirm popup follows, then a payment step. If the
 * card details differ from the last order, a Stripe token is created; otherwise the last order's
 * customer id is reused. The order service then returns a task id, which is polled every two
 * seconds until the task reports success or failure. Quantity, coupon and recipient changes from
 * the fragment trigger a new price request, and the price for the chosen cover is pushed back into
 * the fragment. The place-order button is disabled during each of these steps and re-enabled when
 * they finish.
 */
package me.taldenex.simpleprints.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.AppEventsLogger;
import com.fiksu.asotracking.FiksuTrackingManager;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Token;

import java.util.ArrayList;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.LeftButtonNavBarActivity;
import me.taldenex.simpleprints.business.AnalyticsBusiness;
import me.taldenex.simpleprints.business.BookBusiness;
import me.taldenex.simpleprints.business.CheckoutBusiness;
import me.taldenex.simpleprints.business.OrderBusiness;
import me.taldenex.simpleprints.database.table.Address;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.BookPriceList;
import me.taldenex.simpleprints.database.table.LastOrder;
import me.taldenex.simpleprints.database.table.Order;
import me.taldenex.simpleprints.database.table.Recipient;
import me.taldenex.simpleprints.database.table.Task;
import me.taldenex.simpleprints.fragment.CheckoutFragment;
import me.taldenex.simpleprints.listener.OnCcInfoChangedListener;
import me.taldenex.simpleprints.listener.OnCreateOrderListener;
import me.taldenex.simpleprints.listener.OnGetLastOrderListener;
import me.taldenex.simpleprints.listener.OnGetPriceDetailOfOrderListener;
import me.taldenex.simpleprints.listener.OnGetTaskListener;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.service.CcInfoZapperService;
import me.taldenex.simpleprints.task.CheckPagesTask;
import me.taldenex.simpleprints.util.ServerUtil;

/**
 * Implements the fragment's callback interface for quantity changes and shipping address clicks
 * and removals.
 */
public class CheckoutActivity extends LeftButtonNavBarActivity implements CheckoutFragment.OnAddShippingAddressListener {
	private static final String TAG = CheckoutActivity.class.getSimpleName();

	private BookPriceList.BookPrice mPrice;
	private Order mOrder;
	private LastOrder mLastOrder;
	private Book mBook;
	private String mTaskId;

	private Button mPlaceOrderButton;
	private AnalyticsBusiness mAnalyticsBusiness;
	private OrderBusiness orderBusiness;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_checkout);

		assignData();

		drawComponentView();

		bindComponentViews();

		setAllListeners();

		// On recreation the fragment manager restores the existing fragment, so a second one is
		// added only on a first creation.
		if (savedInstanceState == null) {
			final CheckoutFragment content = CheckoutFragment.newInstance();
			content.setBook(mBook);
			// Both casts require the Application object to implement OnCcInfoChangedListener and
			// CcInfoProvider; otherwise they throw ClassCastException.
			OnCcInfoChangedListener ccInfoListener = (OnCcInfoChangedListener) getApplication();
			CcInfoProvider ccInfoProvider = (CcInfoProvider) getApplication();
			content.setCcInfoChangedListener(ccInfoListener);
			content.setCcInfoProvider(ccInfoProvider);
			getFragmentManager().beginTransaction().add(R.id.checkout_container, content, "checkoutFragment")
					.commit();

			content.setOrderPrices(mPrice);
		}

		// Runs asynchronously; until it succeeds mLastOrder stays null.
		getLastOrder();
	}

	private void assignData() {
		mBook = (Book) getIntent().getSerializableExtra("book");
		// Replaces the book from the intent with a fresh database copy using its key, so the
		// intent copy is needed only for its pk.
		mBook = BookBusiness.getBookByPk(this, mBook.getPk());
		mPrice = (BookPriceList.BookPrice) getIntent().getSerializableExtra("bookPriceInfo");

		mAnalyticsBusiness = (AnalyticsBusiness) ServiceRegistry.getService(AnalyticsBusiness.TAG);
		orderBusiness = (OrderBusiness) ServiceRegistry.getService(OrderBusiness.TAG);
	}

	private void bindComponentViews() {
		mRootView = (ViewGroup) findViewById(R.id.checkout_layout);
		mPlaceOrderButton = (Button) findViewById(R.id.checkout_place_order);
	}

	private void confirmOrder(final Order order) {
		mOrder = order;

		mAnalyticsBusiness.createAnalyticEvent(mAccount, getString(R.string.purchase_popup_event), mBook.getPk());
		showConfirmPopup(getString(R.string.app_name), getQuantityMessage(order), new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				hideConfirmPopup();
				setEnablePurchaseOrderButton(true);

				// Compares the card details in the new order with the last order to decide between
				// tokenising the card and reusing the stored customer.
				if (CheckoutBusiness.isChangedPaymentInformation(mLastOrder, order)) {
					createStripeToken(order);
				} else {
					showLoadingDialog(CheckoutActivity.this);
					// The reused customer id with a null token tells the order request to charge
					// the customer saved earlier.
					order.setCustomerId(mLastOrder.getCustomerId());
					order.setStripeToken(null);
					placeOrder(order);
				}
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				hideConfirmPopup();
				setEnablePurchaseOrderButton(true);
			}
		}, false);
	}

	private void createStripeToken(final Order order) {
		// The loading dialog stays up through placeOrder and is hidden by the error paths or when
		// polling ends.
		showLoadingDialog(this);
		final Stripe stripe = new Stripe();
		final String stripeApiKey = ServerUtil.getInstance().getStripeApiKey();
		stripe.createToken(order.getCard(), stripeApiKey, new TokenCallback() {
			@Override
			public void onError(final Exception e) {
				hideLoadingDialog();
				Log.e(TAG, "createStripeToken", e);
				Log.i(TAG, e.getMessage());
				showErrorDialog(getString(R.string.fix_payment_information), e.getMessage());
			}

			@Override
			public void onSuccess(final Token token) {
				order.setStripeToken(token);
				placeOrder(order);
			}
		});
	}

	private void drawComponentView() {
		setTitleOfActionBar(getString(R.string.checkout));
		setLeftButtonTitle(getString(R.string.order));
	}

	private void onGetPriceDetailOfOrderComplete(final BookPriceList priceList, final boolean isHardcover) {
		try {
			// Runs on both the null-list and valid-list paths, undoing the disable and loading
			// dialog set in onQuantityChange.
			setEnablePurchaseOrderButton(true);
			hideLoadingDialog();

			if (priceList != null) {
                // Uses the cover type chosen in the fragment and takes the matching entry from the
                // new list.
                if (isHardcover) {
                    mPrice = priceList.getHardcoverPrice();
                } else {
                    mPrice = priceList.getSoftcoverPrice();
                }
				updateFragmentPrices(mPrice);
			} else {
				// A null list is treated as a failure with no cause, which shows the general
				// network error.
				onGetPriceDetailOfOrderError(null);
			}
		} catch (final Exception exception) {
			Log.e(TAG, "getBookOrderPriceDetailsComplete", exception);
		}
	}

	private void onGetPriceDetailOfOrderError(final Throwable error) {
		try {
			setEnablePurchaseOrderButton(true);
			hideLoadingDialog();

			if (error != null) {
				showErrorDialog(error);
			} else {
				showErrorDialog(R.string.error_network_exception_general);
			}
		} catch (final Exception exception) {
			Log.e(TAG, "getBookOrderPriceDetailsError", exception);
		}
	}

	private CheckoutFragment getCheckoutFragment() {
		final CheckoutFragment fragment = (CheckoutFragment) getFragmentManager().findFragmentByTag("checkoutFragment");

		return fragment;
	}

	private void getLastOrder() {
		orderBusiness.getLastOrder(mAccount.getAuthKey(), new OnGetLastOrderListener() {
			@Override
			public void onFailed(final Throwable error) {
				Log.e(TAG, "getLastOrder", error);
			}

			@Override
			public void onSuccess(final LastOrder lastOrder) {
				updateInformationOfLastOrder(lastOrder);
			}
		});
	}

	private Order getOrderOfFragment() {
		final CheckoutFragment content = getCheckoutFragment();
		// Returns null when no fragment is found, which showConfirmOrder treats as "do nothing".
		return content == null ? null : content.onPlaceOrderClick();
	}

	private String getQuantityMessage(final Order order) {
		final int quantity = order.getQuantity();
		// Picks the plural form for the count, e.g. quantity 1 gives the singular word and 3 the
		// plural, formatted with the total price and count.
		final String books = getResources().getQuantityString(R.plurals.book, quantity);
		final String message = getString(R.string.order_confirmation_message, order.getTotalPrice(), quantity, books);

		return message;
	}

	private void getTaskResults(final boolean runOnUiThread) {
		// True means "wait and poll again": it hops to the UI thread so the new Handler binds to
		// that looper, then waits 2000 ms before a real request with false.
		if (runOnUiThread) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							getTaskResults(false);
						}
					}, 2000);
				}
			});
		} else {
			orderBusiness.getBookOrderTaskResults(mAccount.getAuthKey(), mTaskId, new OnGetTaskListener() {
				@Override
				public void onFailed(final Throwable error) {
					hideLoadingDialog();
					error.printStackTrace();
					showErrorDialog(getString(R.string.fix_payment_information),
							getString(R.string.error_invalid_payment_detail));
				}

				@Override
				public void onSuccess(final Task result) {
					final Task.Status status = result.getStatus();
					// Only these two statuses end polling; any other status schedules another
					// delayed poll.
					if ((status == Task.Status.FAILURE) || (status == Task.Status.SUCCESS)) {
						mTaskId = null;
						hideLoadingDialog();
						if (status == Task.Status.FAILURE) {
							showErrorDialog(getString(R.string.app_name), result.getResult());
						} else {
							// On success, page checking continues in CheckPagesTask; the loading
							// dialog is already hidden.
							new CheckPagesTask(CheckoutActivity.this, mBook).execute();
						}
					} else {
						getTaskResults(true);
					}
				}
			});
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Matches the request code used in onShippingAddressClick; the address list reloads
			// only when the address screen returns RESULT_OK.
			case 10020:
				reloadAddresses();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onQuantityChange(final boolean isHardcover, final String coupon, final ArrayList<Recipient> recipients) {
		// The button stays disabled and the loading dialog shown until one of the price callbacks
		// runs, so no order is placed with a stale price.
		setEnablePurchaseOrderButton(false);
		showLoadingDialog(this);
		final OrderBusiness orderBusiness = (OrderBusiness) ServiceRegistry.getService(OrderBusiness.TAG);
		orderBusiness.getPriceDetailOfOrder(mAccount.getAuthKey(), mBook.getPk(), BookBusiness.getPageCount(mBook),
				coupon, recipients, new OnGetPriceDetailOfOrderListener() {
					@Override
					public void onFailed(final Throwable error) {
						onGetPriceDetailOfOrderError(error);
					}

					@Override
					public void onSuccess(final BookPriceList price) {
						onGetPriceDetailOfOrderComplete(price, isHardcover);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();

		final CheckoutFragment fragment = getCheckoutFragment();
		if (fragment != null) {
			fragment.setEmailAddress(mAccount.getEmail());
		}

		reloadAddresses();

		mAnalyticsBusiness.createAnalyticEvent(mAccount, getString(R.string.checkout_arrived_event), mBook.getPk());
	}

	@Override
	public void onShippingAddressClick(final Address address) {
		final Intent intent = new Intent(this, ShippingAddressActivity.class);
		intent.putExtra("address", address);
		startActivityForResult(intent, 10020);
	}

	@Override
	public void onShippingAddressRemoved(final Address address) {
		showConfirmPopup(getString(R.string.app_name), getString(R.string.remove_recipient_confirm),
		/* Positive */
		new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				hideConfirmPopup();
				removeRecipient(address);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();

		// Cancels the pending zap when the screen becomes visible again.
		CcInfoZapperService.stopActionDoTheZap(this);
	}

	@Override
	public void onStop() {
		// Schedules the zap when the screen is no longer visible, with a delay of 120000L, so
		// returning soon enough keeps the card data.
		CcInfoZapperService.startActionZapCcInfo(this, 120000L);
		super.onStop();
	}

	private void orderBookError(final Throwable error) {
		hideLoadingDialog();
		error.printStackTrace();
		showErrorDialog(R.string.error_network_exception_general);
	}

	private void placeOrder(final Order order) {
		Log.i(TAG, "placeOrder: " + order.getCustomerId());
		orderBusiness.createOrder(mAccount.getAuthKey(), order, new OnCreateOrderListener() {
			@Override
			public void onFailed(final Throwable error) {
				orderBookError(error);
			}

			@Override
			public void onSuccess(final String taskId) {
				// The id is kept for the polling calls and cleared when the task reaches a final
				// status.
				mTaskId = taskId;
				getTaskResults(false);
			}
		});
	}

	/**
	 * Reports the purchase with the order total in USD, opens MyBooksActivity flagged as a
	 * completed order and finishes checkout so it is not left on the back stack.
	 */
	public void placeOrderComplete() {
		FiksuTrackingManager.uploadPurchase(this, FiksuTrackingManager.PurchaseEvent.EVENT1, mOrder.getTotalPrice(), "USD");
        createFacebookPurchaseEvent();

		final Intent intent = new Intent(this, MyBooksActivity.class);
		intent.putExtra("book", mBook);
		intent.putExtra("is_ordered_complete", true);
		startActivity(intent);
		finish();
	}

    private void createFacebookPurchaseEvent() {
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        Bundle parameters = new Bundle();
        // Sends the total as the event value with USD as currency and flushes at once rather than
        // waiting for a batch.
        parameters.putString("fb_currency", "USD");
        logger.logEvent("fb_mobile_purchase",
                mOrder.getTotalPrice(), parameters);
        logger.flush();
    }

	private void reloadAddresses() {
		final CheckoutFragment fragment = getCheckoutFragment();
		if (fragment != null) {
			fragment.reloadAddresses();
		}
	}

	private void removeRecipient(final Address address) {
		final CheckoutFragment fragment = getCheckoutFragment();
		if (fragment != null) {
			fragment.removeRecipient(address);
		}
	}

	private void setAllListeners() {
		setPlaceOrderListener();
	}

	private void setEnablePurchaseOrderButton(final boolean isEnable) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mPlaceOrderButton.setEnabled(isEnable);
			}
		});
	}

	private void setPlaceOrderListener() {
		mPlaceOrderButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(final View v) {
				setEnablePurchaseOrderButton(false);
				showConfirmOrder();
				mAnalyticsBusiness.createAnalyticEvent(mAccount, getString(R.string.order_button_event),
						mBook.getPk());
			}
		});
	}

	private void showConfirmOrder() {
		final Order order = getOrderOfFragment();
		// A null order re-enables the button without any message.
		if (order == null) {
			setEnablePurchaseOrderButton(true);
		} else if (!order.isValid()) {
			setEnablePurchaseOrderButton(true);

			// Of the invalid cases, only a zero or negative quantity gets an explanatory dialog;
			// others just re-enable the button.
			if (order.getQuantity() <= 0) {
				showErrorDialog(getString(R.string.fix_shipping_information),
						getString(R.string.error_order_no_book));
			}
		} else {
			confirmOrder(order);
		}
	}

	private void updateFragmentPrices(final BookPriceList.BookPrice price) {
		final CheckoutFragment fragment = getCheckoutFragment();
		if (fragment != null) {
			fragment.setOrderPrices(price);
		}
	}

	private void updateInformationOfLastOrder(final LastOrder lastOrder) {
		// A null result is ignored, leaving mLastOrder null.
		if (lastOrder != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					final CheckoutFragment fragment = getCheckoutFragment();
					if (fragment != null) {
						// Set inside the posted runnable and only when the fragment exists, so
						// mLastOrder and the fragment's payment details change together.
						mLastOrder = lastOrder;
						fragment.setPaymentInformation(lastOrder);
					}
				}
			});
		}
	}

	/**
	 * The Application object is cast to this type in onCreate to give the fragment access to card
	 * fields.
	 */
	public interface CcInfoProvider {
		CharSequence getCardholderName();

		CharSequence getCcCvc();

		CharSequence getCcExpiry();

		CharSequence getCcNumber();
	}

}
