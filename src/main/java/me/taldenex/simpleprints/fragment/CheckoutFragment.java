/*
 * Runs the checkout screen. It collects the email, phone, coupon and card details, plus a
 * per-address copy count, and turns them into an Order. onCreateView binds the views, attaches
 * listeners, fills the card fields from the CcInfoProvider and builds one table row per stored
 * address. Every quantity change, address reload or coupon "done" action rebuilds the recipient
 * map against the database and reports the hardcover flag, coupon and positive-quantity recipients
 * to the host through OnAddShippingAddressListener. Prices arrive separately through
 * setOrderPrices. The host calls onPlaceOrderClick to validate the fields and get an Order, or
 * null.
 */
package me.taldenex.simpleprints.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.stripe.android.model.Card;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.CheckoutActivity;
import me.taldenex.simpleprints.business.AddressBusiness;
import me.taldenex.simpleprints.business.BookBusiness;
import me.taldenex.simpleprints.business.CheckoutBusiness;
import me.taldenex.simpleprints.database.table.Address;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.BookPriceList;
import me.taldenex.simpleprints.database.table.LastOrder;
import me.taldenex.simpleprints.database.table.Order;
import me.taldenex.simpleprints.database.table.Recipient;
import me.taldenex.simpleprints.listener.OnCcInfoChangedListener;
import me.taldenex.simpleprints.util.StringUtil;
import me.taldenex.simpleprints.widget.EditTextBackEvent;
import me.taldenex.simpleprints.widget.dialog.SPDatePickerDialog;

public class CheckoutFragment extends Fragment {

    private static final String TAG = CheckoutFragment.class.getSimpleName();
    private Book mBook;
    /**
     * Set only from the price passed to setOrderPrices, then sent back to the host with every
     * quantity change.
     */
    private boolean mIsHardcover;
    /**
     * Sum of the positive recipient quantities, recomputed in onQuantityChange. The price
     * description methods bump a zero to 1 before showing it.
     */
    private int mTotalQuantity;
    /**
     * Keyed by address id and kept across table rebuilds, so a typed quantity survives a reload.
     * An address seen for the first time gets a recipient with quantity 1.
     */
    private HashMap<Long, Recipient> mRecipients = new HashMap<>();
    private String mEmailAddress;
    private String mCoupon;

    private EditText mEmailField;
    private EditText mPhoneNumberField;
    private EditTextBackEvent mCouponField;
    private TextView mCcExpiryField;
    private TextView mCardholderField;
    private TextView mCcNumberField;
    private TextView mCcCvcField;

    private BookPriceList.BookPrice mBookOrderPrice;
    private TableLayout mTable;
    /**
     * Backs the expiry picker. It is created lazily in showDateSelector or set from a last order,
     * and only its month and year matter to the field text.
     */
    private Calendar mCcExpiryDate;
    private View mRootView;
    /**
     * The hosting activity, cast in onAttach. Address clicks, removals and quantity changes all go
     * through it.
     */
    private OnAddShippingAddressListener mShippingAddressListener;
    private CheckoutActivity.CcInfoProvider mCcInfoProvider;
    private OnCcInfoChangedListener mCcInfoListener;

    public static CheckoutFragment newInstance() {
        CheckoutFragment fragment = new CheckoutFragment();
        return fragment;
    }

    public CheckoutFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement the interface, the exception is logged and the
        // listener stays null.
        try {
            mShippingAddressListener = (OnAddShippingAddressListener) activity;
        } catch (ClassCastException e) {
            Log.e(TAG, "onAttach", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_checkout, container, false);
        // The order matters: views must be bound before listeners are attached and fields are
        // filled, and rebuildAddressUi needs mTable from setComponentView.
        setComponentView();
        setAllListeners();
        drawComponentView();
        rebuildAddressUi();
        return mRootView;
    }

    private void drawComponentView() {
        // A price may arrive before the view exists, and setOrderPrices only draws when mRootView
        // is set, so a stored price is drawn here.
        if (mBookOrderPrice != null) {
            updatePriceUi();
        }

        if (mCcInfoProvider != null) {
            mCardholderField.setText(mCcInfoProvider.getCardholderName());
            mCcNumberField.setText(mCcInfoProvider.getCcNumber());
            mCcExpiryField.setText(mCcInfoProvider.getCcExpiry());
            mCcCvcField.setText(mCcInfoProvider.getCcCvc());
        }

        // With no provider expiry, the field defaults to the current month. Calendar.MONTH is
        // zero-based, so index 0 becomes "01" via the +1.
        if (mCcInfoProvider == null || TextUtils.isEmpty(mCcInfoProvider.getCcExpiry())) {
            Calendar expiryDate = Calendar.getInstance();
            mCcExpiryField.setText(String.format("%02d/%04d", expiryDate.get(Calendar.MONTH) + 1, expiryDate.get(Calendar.YEAR)));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing these makes the methods that check mRootView do nothing until the view is
        // recreated.
        mRootView = null;
        mTable = null;
    }

    /**
     * Checks the fields in a fixed order: email, cardholder, number, expiry shape, CVC, then the
     * Stripe card checks for number, expiry and CVC. The first failure sets an error on that
     * field, focuses it and returns null, so the user sees one problem at a time. It also returns
     * null when the view is gone.
     */
    public Order onPlaceOrderClick() {
        Order order = null;

        if (mRootView == null) {
            return order;
        }

        mEmailField.setError(null);
        mEmailAddress = mEmailField.getText().toString().trim();

        if (TextUtils.isEmpty(mEmailAddress) || !StringUtil.isValidEmail(mEmailAddress)) {
            mEmailField.setError(getString(R.string.error_missing_email));
            mEmailField.requestFocus();
            return order;
        }

        mCardholderField.setError(null);
        String cardholder = mCardholderField.getText().toString();
        if (TextUtils.isEmpty(cardholder)) {
            mCardholderField.setError(getString(R.string.error_missing_cardholder));
            mCardholderField.requestFocus();
            return order;
        }

        mCcNumberField.setError(null);
        String cc_number = mCcNumberField.getText().toString();
        if (TextUtils.isEmpty(cc_number)) {
            mCcNumberField.setError(getString(R.string.error_missing_cc_number));
            mCcNumberField.requestFocus();
            return order;
        }

        mCcExpiryField.setError(null);
        String cc_expiry = mCcExpiryField.getText().toString();
        if (TextUtils.isEmpty(cc_expiry)) {
            mCcExpiryField.setError(getString(R.string.error_missing_cc_expiry));
            mCcExpiryField.requestFocus();
            return order;
        }
        // The expiry must read MM/YYYY: exactly one slash, then two and four characters. A
        // one-digit month fails here, while the text written by showDateSelector and
        // setPaymentInformation always matches.
        String[] parts = cc_expiry.split("/");
        if (parts.length != 2) {
            mCcExpiryField.setError(getString(R.string.error_invalid_cc_expiry));
            mCcExpiryField.requestFocus();
            return order;
        }
        String exp_month = parts[0];
        String exp_year = parts[1];
        int month = 0;
        int year = 0;

        if (exp_month.length() != 2 || exp_year.length() != 4) {
            mCcExpiryField.setError(getString(R.string.error_invalid_cc_expiry));
            mCcExpiryField.requestFocus();
            return order;
        }

        // Non-numeric characters of the right length are caught here and reported as an invalid
        // expiry.
        try {
            month = Integer.parseInt(exp_month);
            year = Integer.parseInt(exp_year);
        } catch (NumberFormatException e) {
            mCcExpiryField.setError(getString(R.string.error_invalid_cc_expiry));
            mCcExpiryField.requestFocus();
            return order;
        }

        mCcCvcField.setError(null);
        String cc_cvc = mCcCvcField.getText().toString();
        if (TextUtils.isEmpty(cc_cvc)) {
            mCcCvcField.setError(getString(R.string.error_missing_cc_cvc));
            mCcCvcField.requestFocus();
            return order;
        }

        Card card = new Card(cc_number, month, year, cc_cvc);

        // A number that CheckoutBusiness.isLastOrderNumber accepts skips the card-number check,
        // but the expiry and CVC checks below still apply to it.
        if (!CheckoutBusiness.isLastOrderNumber(cc_number) && !card.validateNumber()) {
            mCcNumberField.setError(getString(R.string.error_invalid_cc_number));
            mCcNumberField.requestFocus();
            return order;
        }

        if (!card.validateExpiryDate()) {
            mCcExpiryField.setError(getString(R.string.error_invalid_cc_expiry));
            mCcExpiryField.requestFocus();
            return order;
        }

        if (!card.validateCVC()) {
            mCcCvcField.setError(getString(R.string.error_invalid_cc_cvc));
            mCcCvcField.requestFocus();
            return order;
        }

        // Only recipients with a positive quantity go into the order. Rows set to zero stay on
        // screen but receive nothing.
        Set<Recipient> recipients = new HashSet<>();
        for (Recipient recipient : mRecipients.values()) {
            if (recipient.getQuantity() > 0) {
                recipients.add(recipient);
            }
        }

        // Phone and coupon are read straight from the views, so edits made since the last quantity
        // change are included.
        TextView phone_field = (TextView) mRootView.findViewById(R.id.phone_field);
        TextView coupon_field = (TextView) mRootView.findViewById(R.id.coupon_code_field);
        order = new Order(mBook, card, recipients, mIsHardcover);
        order.setEmail(mEmailAddress);
        order.setPhone(phone_field.getText().toString());
        order.setCouponCode(coupon_field.getText().toString());
        order.setCardholder(cardholder);
        // The total comes from the price last given to setOrderPrices, not from this method. That
        // price must be set before an order can be built.
        order.setTotalPrice(mBookOrderPrice.getTotalPrice());

        return order;
    }

    /**
     * Does nothing until the view and table exist. Otherwise it drops recipients whose address is
     * no longer stored, sums the positive quantities and passes them with the trimmed coupon to
     * the host. For example, quantities 2, 0 and 3 give a total of 5 and send two recipients.
     */
    private void onQuantityChange() {

        if (mRootView == null || getActivity() == null
                || mTable == null) {
            return;
        }

        rebuildListOfRecipients();

        mTotalQuantity = 0;
        ArrayList<Recipient> recipients = new ArrayList<>();
        for (Recipient recipient : mRecipients.values()) {
            Log.i(TAG, "recipient: " + recipient);
            if (recipient.getQuantity() > 0) {
                mTotalQuantity += recipient.getQuantity();
                recipients.add(recipient);
            }
        }

        mCoupon = mCouponField.getText().toString().trim();
        mShippingAddressListener.onQuantityChange(mIsHardcover, mCoupon, recipients);
    }

    /**
     * Clears the table and adds one row per stored address. The quantity header is shown only when
     * there is at least one address.
     */
    private void rebuildAddressUi() {
        if (mRootView == null || getActivity() == null) {
            return;
        }
        mTable.removeAllViews();
        ArrayList<Address> addresses = AddressBusiness.getAllAddresses(getActivity());
        if (addresses != null && addresses.size() > 0) {
            Log.i(TAG, addresses.toString());
            for (Address address : addresses) {
                addAddressRowToView(address);
            }
            mRootView.findViewById(R.id.quantity_label).setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.quantity_label).setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh map holding only recipients whose address id is still found in storage. Each
     * recipient also gets the stored copy of its address, so edits to name or city are carried
     * into the order.
     */
    private void rebuildListOfRecipients() {
        HashMap<Long, Recipient> recipients = new HashMap<Long, Recipient>();
        for (Recipient recipient : mRecipients.values()){
            Address address = recipient.getAddress();
            Address addressInDb = AddressBusiness.getAddressById(getActivity(), address.getId());
            if (addressInDb != null) {
                recipient.setAddress(addressInDb);
                recipients.put(addressInDb.getId(), recipient);
            }
        }

        // The old map is emptied before the new one replaces it as the field.
        mRecipients.clear();
        mRecipients = recipients;
    }

    /**
     * Blanks the card number only when it holds a last-order number. It is called after a new
     * expiry is picked, so a different expiry requires a full card number.
     */
    public void removeLastOrderInformation() {
        String number = mCcNumberField.getText().toString().trim();
        if (CheckoutBusiness.isLastOrderNumber(number)) {
            mCcNumberField.setText("");
        }
    }

    /**
     * After the delete, the reload rebuilds the rows, and rebuildListOfRecipients drops the
     * deleted address's recipient before the host is told of the new quantities.
     */
    public void removeRecipient(Address address) {
        AddressBusiness.deleteAddress(getActivity(), address);
        reloadAddresses();
    }

    /**
     * Rows are rebuilt first so that any new address gets its quantity-1 recipient before
     * onQuantityChange sums the totals.
     */
    public void reloadAddresses() {
        rebuildAddressUi();
        onQuantityChange();
    }

    /**
     * Inflates one row for an address and wires its click and quantity buttons. An existing
     * recipient for the address id is reused, so its quantity carries over.
     */
    private void addAddressRowToView(final Address address) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        TableRow row = (TableRow) inflater.inflate(R.layout.address_row, mTable, false);
        mTable.addView(row);

        TextView nameField = (TextView) row.findViewById(R.id.full_name_label);
        nameField.setText(address.getFullName());

        TextView addressField = (TextView) row.findViewById(R.id.address_label);
        String city = address.getCity();
        String state = CheckoutBusiness.getStateCode(getActivity(), address.getState());
        // Shows the city with the state code that CheckoutBusiness derives from the stored state
        // value.
        addressField.setText(getString(R.string.address_row_label, city, state));

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the address, rather than null, lets the host open it for editing.
                mShippingAddressListener.onShippingAddressClick(address);
            }
        });

        final Recipient recipient;
        if (mRecipients.containsKey(address.getId())) {
            recipient = mRecipients.get(address.getId());
        } else {
            recipient = new Recipient(address);
            recipient.setQuantity(1);
            mRecipients.put(address.getId(), recipient);
        }

       final EditText quantityField = (EditText) row.findViewById(R.id.quantity_field);
        quantityField.setText(String.valueOf(recipient.getQuantity()));

       final Button increaseButton = (Button) row.findViewById(R.id.quantity_increase_button);
        final Button decreaseButton = (Button) row.findViewById(R.id.quantity_decrease_button);

        final Recipient addressRecipient = recipient;
        increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts from the text in the field rather than the recipient, so a hand-typed
                // quantity is the base for the step.
                int quantity = CheckoutBusiness.getQuantityFromEditText(quantityField);
                quantity += 1;
                quantityField.setText(String.valueOf(quantity));
                addressRecipient.setQuantity(quantity);
                onQuantityChange();
            }
        });

        decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int quantity = CheckoutBusiness.getQuantityFromEditText(quantityField);
                quantity -= 1;
                // going below zero removes the address instead
                if (quantity < 0) {
                    // This branch only tells the host; the field and recipient keep their current
                    // quantity of 0.
                    mShippingAddressListener.onShippingAddressRemoved(address);
                } else {
                    quantity = Math.max(0, quantity);
                    quantityField.setText(String.valueOf(quantity));
                    addressRecipient.setQuantity(quantity);
                    onQuantityChange();
                }
            }
        });
    }

    /**
     * Looks up every view this fragment reads later, so it must run before anything touches these
     * fields.
     */
    private void setComponentView() {
        mTable = (TableLayout) mRootView.findViewById(R.id.address_list);

        mCardholderField = (TextView) mRootView.findViewById(R.id.cardholder_name_field);
        mCcNumberField = (TextView) mRootView.findViewById(R.id.cc_number_field);
        mCcExpiryField = (TextView) mRootView.findViewById(R.id.cc_expiry_field);
        mCcCvcField = (TextView) mRootView.findViewById(R.id.cc_cvc_field);
        mCcCvcField = (TextView) mRootView.findViewById(R.id.cc_cvc_field);

        mEmailField = (EditText) mRootView.findViewById(R.id.email_field);
        mPhoneNumberField = (EditText) mRootView.findViewById(R.id.phone_field);
        mCouponField = (EditTextBackEvent) mRootView.findViewById(R.id.coupon_code_field);
        // Gives the coupon keyboard a "done" action, which setCouponListener treats as the signal
        // to resend quantities.
        mCouponField.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    private void setAllListeners() {
        setAddShippingAddressListener();

        // The picker opens on focus and also on click, because a click on a field that already has
        // focus causes no focus change.
        mCcExpiryField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showDateSelector();
                }
            }
        });
        mCcExpiryField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateSelector();
            }
        });

        // This and the next three watchers pass every edit of a card field to mCcInfoListener,
        // when one is set.
        mCardholderField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mCcInfoListener != null) {
                    mCcInfoListener.onCardholderChanged(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        mCcNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mCcInfoListener != null) {
                    mCcInfoListener.onCcNumberChanged(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mCcExpiryField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mCcInfoListener != null) {
                    mCcInfoListener.onCcExpiryChanged(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mCcCvcField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mCcInfoListener != null) {
                    mCcInfoListener.onCcCvcChanged(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        setCouponListener();
    }

    private void setCouponListener() {
        mCouponField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                Log.i(TAG, "setCouponListener");
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    reloadAddresses();
                }
                return true;
            }
        });
    }

    private void setAddShippingAddressListener() {
        mRootView.findViewById(R.id.checkout_add_recipient).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null tells the host that a new address is wanted, rather than an edit.
                mShippingAddressListener.onShippingAddressClick(null);
            }
        });
    }

    /**
     * Before the view exists, onQuantityChange returns early, so the book is only stored.
     */
    public void setBook(Book book) {
        mBook = book;
        onQuantityChange();
    }

    public void setCcInfoChangedListener(OnCcInfoChangedListener listener) {
        mCcInfoListener = listener;
    }

    public void setCcInfoProvider(CheckoutActivity.CcInfoProvider provider) {
        mCcInfoProvider = provider;
    }

    /**
     * An invalid address is ignored and keeps the earlier value. A valid one is written to the
     * field only if the view has been bound.
     */
    public void setEmailAddress(String emailAddress) {
        if (StringUtil.isValidEmail(emailAddress)) {
            mEmailAddress = emailAddress;
            if (mEmailField != null) {
                mEmailField.setText(emailAddress);
            }
        }
    }

    /**
     * A null price is stored but leaves mIsHardcover as it was. Without a view, drawing waits for
     * drawComponentView.
     */
    public void setOrderPrices(BookPriceList.BookPrice orderPrice) {
        mBookOrderPrice = orderPrice;
        if (mBookOrderPrice != null) {
            mIsHardcover = mBookOrderPrice.isHardcover();

            if (mRootView != null) {
                updatePriceUi();
            }
        }
    }

    /**
     * Fills the card, phone and email fields from a saved order. Any exception is logged, and
     * fields set before the failure keep their new text.
     */
    public void setPaymentInformation(LastOrder order) {
        try {
            mCardholderField.setText(order.getCardHolderName());
            mCcNumberField.setText(order.getLast4WithStars());

            mCcExpiryDate = Calendar.getInstance();
            if (!TextUtils.isEmpty(order.getCustomerId())) {
                // The expiry is set only when the order has a customer id. The stored one-based
                // month becomes zero-based for Calendar, and the day is fixed at 1.
                mCcExpiryDate.set(order.getExpYear(), order.getExpMonth() - 1, 1);
                mCcExpiryField.setText(String.format("%02d/%04d", mCcExpiryDate.get(Calendar.MONTH) + 1, mCcExpiryDate.get(Calendar.YEAR)));
            }

            mPhoneNumberField.setText(order.getPhoneNumber());

            if (!TextUtils.isEmpty(order.getEmail())) {
                mEmailField.setText(order.getEmail());
            }
        } catch (Exception e) {
            Log.e(TAG, "setPaymentInformation", e);
        }
    }

    /**
     * Opens the picker at mCcExpiryDate. The listener changes the field only when the month or
     * year differs, so picking another day in the same month leaves the card number in place.
     */
    private void showDateSelector() {
        if (mCcExpiryDate == null) {
            mCcExpiryDate = Calendar.getInstance();
        }

        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                if (mCcExpiryDate.get(Calendar.MONTH) != monthOfYear ||
                        mCcExpiryDate.get(Calendar.YEAR) != year) {
                    // Updating the calendar makes the next picker open at the chosen month.
                    mCcExpiryDate.set(year, monthOfYear, dayOfMonth);
                    TextView ccExpiryDate = (TextView) mRootView.findViewById(R.id.cc_expiry_field);
                    ccExpiryDate.setText(String.format("%02d/%04d", monthOfYear + 1, year));
                    removeLastOrderInformation();
                }
            }
        };

        SPDatePickerDialog datePickerDialog = new SPDatePickerDialog(getActivity(),
                dateSetListener,
                mCcExpiryDate.get(Calendar.YEAR),
                mCcExpiryDate.get(Calendar.MONTH),
                mCcExpiryDate.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    /**
     * Chooses the hardcover or softcover layout and runs it through runOnUiThread, so it can be
     * called from threads other than the UI thread.
     */
    private void updatePriceUi(){

        if (mBookOrderPrice != null) {
            getActivity().runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               if (mIsHardcover) {
                                                   updatePriceUiForHardcover();
                                               } else {
                                                   updatePriceUiForSoftcover();
                                               }
                                           }
                                       }
            );
        }
    }

    /**
     * Fills the base, extra-page, shipping and total labels from the given price. The discount and
     * sales-tax rows are shown only when their amount is above zero.
     */
    private void updatePriceUi(BookPriceList.BookPrice orderPrice) {
        TextView basePrice = (TextView) mRootView.findViewById(R.id.base_total_field);
        basePrice.setText(getString(R.string.book_price, orderPrice.getQuantityPrice()));

        TextView extraPages = (TextView) mRootView.findViewById(R.id.extra_pages_label);
        extraPages.setText(getString(R.string.extra_pages, orderPrice.getExtraPageCount()));
        TextView extraPagesPrice = (TextView) mRootView.findViewById(R.id.extra_pages_price_label);
        extraPagesPrice.setText(getString(R.string.plus_price, orderPrice.getExtraPagesPrice()));
        TextView shippingPriceLabel = (TextView) mRootView.findViewById(R.id.shipping_total_label);
        shippingPriceLabel.setText(getString(R.string.plus_price, orderPrice.getShippingPrice()));

        RelativeLayout discountRow = (RelativeLayout) mRootView.findViewById(R.id.discount_row);

        if (orderPrice.getDiscountPrice() > 0.0f) {
            discountRow.setVisibility(View.VISIBLE);
            TextView discountLabel = (TextView) mRootView.findViewById(R.id.discount_total_label);
            discountLabel.setText(getString(R.string.negative_price, orderPrice.getDiscountPrice()));
        } else {
            discountRow.setVisibility(View.GONE);
        }

        RelativeLayout saleTaxPriceRow = (RelativeLayout) mRootView.findViewById(R.id.sale_tax_price_row);

        if (orderPrice.getSaleTax() > 0.0f) {
            saleTaxPriceRow.setVisibility(View.VISIBLE);
            TextView saleTaxLabel = (TextView) mRootView.findViewById(R.id.sale_tax_price_label);
            saleTaxLabel.setText(getString(R.string.plus_price, orderPrice.getSaleTax()));
        } else {
            saleTaxPriceRow.setVisibility(View.GONE);
        }

        TextView totalLabel = (TextView) mRootView.findViewById(R.id.total_price_label);
        totalLabel.setText(getString(R.string.book_price, orderPrice.getTotalPrice()));
    }

    private void updatePriceUiForHardcover() {
        TextView description = (TextView) mRootView.findViewById(R.id.description_field);

        // A zero total, before any recipient is counted, is shown as one copy. The field keeps
        // this 1 until the next onQuantityChange recomputes it.
        if (mTotalQuantity == 0) {
            mTotalQuantity = 1;
        }

        if (mBook != null) {
            // The description's page figure is BookBusiness.getPageCount minus one. For example, a
            // book whose count is 21 is described with 20 pages.
            description.setText(getString(R.string.checkout_hardcover_order_description, mTotalQuantity, BookBusiness.getPageCount(mBook) - 1));
        }

        updatePriceUi(mBookOrderPrice);
    }

    private void updatePriceUiForSoftcover() {
        TextView description = (TextView) mRootView.findViewById(R.id.description_field);

        if (mTotalQuantity == 0) {
            mTotalQuantity = 1;
        }

        if (mBook != null) {
            description.setText(getString(R.string.checkout_softcover_order_description, mTotalQuantity, BookBusiness.getPageCount(mBook) - 1));
        }

        updatePriceUi(mBookOrderPrice);
    }

    /**
     * Implemented by the hosting activity. The fragment reports address clicks, removals past zero
     * and every quantity or coupon change through it.
     */
    public interface OnAddShippingAddressListener {
        public void onShippingAddressClick(Address address);
        public void onShippingAddressRemoved(Address address);
        public void onQuantityChange(boolean isHardCover, String coupon,
                                     ArrayList<Recipient> recipients);
    }
}
