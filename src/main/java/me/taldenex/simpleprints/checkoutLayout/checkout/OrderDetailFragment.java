/*
 * Shows the price breakdown of one checkout order from a BookPriceList.BookPrice: base price,
 * premium upgrades, shipping, referral credit, discount, sales tax and total. Callers push order
 * data in through updateOrderInfo. The rows are drawn from onCreateView, or from updateOrderInfo
 * once the view exists, and nothing is drawn while bookOrderPrice is null. Drawing the shipping
 * row also loads the recipient's shipping options and picks its selected method.
 * getRecipientWithShippingOptions later hands that recipient back after fixing its address state
 * code. A method picked in the shipping dialog arrives as ShippingMethodData on the bus; the
 * handler updates the recipient and posts RecalculatePriceOfOrderData.
 */
package me.taldenex.simpleprints.checkoutLayout.checkout;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.bus.SimplePrintsBus;
import me.taldenex.simpleprints.bus.data.RecalculatePriceOfOrderData;
import me.taldenex.simpleprints.bus.data.ShippingMethodData;
import me.taldenex.simpleprints.business.CheckoutBusiness;
import me.taldenex.simpleprints.checkoutLayout.CheckoutActivity;
import me.taldenex.simpleprints.data.model.BookType;
import me.taldenex.simpleprints.data.repository.AddressRepository;
import me.taldenex.simpleprints.database.table.Address;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.BookPriceList;
import me.taldenex.simpleprints.database.table.Recipient;
import me.taldenex.simpleprints.database.table.ShippingOptions;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.TimeUtil;
import me.taldenex.simpleprints.widget.dialog.ShippingMethodsDialog;

public class OrderDetailFragment extends Fragment {

    public static final String TAG = "OrderDetailFragment";
    /**
     * Weakly cached instance shared by getInstance; a new fragment is made only on first use or
     * after the old one has been collected.
     */
    private static WeakReference<OrderDetailFragment> fragment;

    @BindView(R.id.checkout_order_detail_fragment_content)
    protected RelativeLayout contentLayout;

    @BindView(R.id.checkout_description_field)
    protected TextView basePriceDescription;

    @BindView(R.id.checkout_base_total_field)
    protected TextView basePriceTextView;

    @BindView(R.id.checkout_premium_upgrade_price_row)
    protected LinearLayout premiumUpgradeRowLayout;

    @BindView(R.id.checkout_premium_upgrade_price_label)
    protected TextView premiumUpgradePriceTextView;

    @BindView(R.id.fragment_checkout_referral_credit_row)
    protected LinearLayout referralCreditRow;

    @BindView(R.id.fragment_checkout_referral_credit_row_total)
    protected TextView creditTextView;

    @BindView(R.id.checkout_shipping_method_description)
    protected TextView shippingMethodDescription;

    @BindView(R.id.checkout_shipping_method_delivery_by)
    protected TextView deliveryByTextView;

    @BindView(R.id.checkout_shipping_price_label)
    protected TextView shippingPriceTextView;

    @BindView(R.id.checkout_discount_row)
    protected LinearLayout discountRowLayout;

    @BindView(R.id.checkout_discount_price_label)
    protected TextView discountPriceTextView;

    @BindView(R.id.checkout_sale_tax_row)
    protected LinearLayout saleTaxRowLayout;

    @BindView(R.id.checkout_sale_tax_price_label)
    protected TextView saleTaxPriceTextView;

    @BindView(R.id.checkout_total_price_label)
    protected TextView totalPriceTextView;

    protected View rootView;

    /**
     * Order state set by updateOrderInfo; updateBasePrice, updateShippingRow and
     * addShippingOptionsToRecipients read these fields directly, so they must be set before any
     * redraw.
     */
    private Book book;
    private Recipient recipient = null;
    private BookPriceList.BookPrice bookOrderPrice;
    private AddressRepository addressRepository;
    private CheckoutBusiness checkoutBusiness;
    private BookType bookType;
    private boolean hasGiftBox;

    public static OrderDetailFragment getInstance() {
        OrderDetailFragment instance = fragment == null ? null : fragment.get();
        if (instance == null) {
            instance = new OrderDetailFragment();
            fragment = new WeakReference<>(instance);
        }
        return instance;
    }

    /**
     * The checkout business is fetched from the service registry by its tag; the address
     * repository is taken in onCreateView, once there is an activity.
     */
    public OrderDetailFragment() {
        this.checkoutBusiness = (CheckoutBusiness) ServiceRegistry.getService(CheckoutBusiness.TAG);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Taken here rather than in the constructor because getActivity only returns an activity
        // once the fragment is attached.
        this.addressRepository = Injection.provideAddressRepository(super.getActivity());
        rootView = inflater.inflate(R.layout.fragment_checkout_order_detail, container, false);
        ButterKnife.bind(this, rootView);
        SimplePrintsBus.getBus().register(this);

        // Draws at once if updateOrderInfo already supplied a price before the view existed;
        // otherwise it does nothing, and the later updateOrderInfo call draws.
        updatePricesOfOrder();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        rootView = null;
        SimplePrintsBus.getBus().unregister(this);
    }

    @OnClick(R.id.checkout_more_shipping_options_button)
    protected void onMoreShippingOptionsButtonClick() {
        try {
            // The dialog opens only when checkoutBusiness accepts this recipient; otherwise an
            // error dialog gives the reason. A null dialog shows nothing, and any exception is
            // logged and ends the click.
            if(checkoutBusiness.isShowShippingOptions(recipient)) {
                ShippingMethodsDialog dialog = ShippingMethodsDialog.getInstance(OrderDetailFragment.this, recipient);
                if(dialog != null) {
                    dialog.show();
                }
            } else {
                displayInvalidShippingOptionsReason();
            }
        } catch(Exception e) {
            Log.e(TAG, "shippingOptionsDialogClick", e);
        }
    }

    @Subscribe
    public void shippingMethodOnSelected (final ShippingMethodData data){
        HashMap<String, ShippingOptions> shippingOptionsHashMap = data.getOptionsHashMap();
        // The map is keyed by recipient key; the option stored under this recipient's key becomes
        // its selection, or null if there is no such key. The recalculation event then asks for
        // new prices.
        recipient.setSelectedShippingMethod(shippingOptionsHashMap.get(recipient.getRecipientKey()));
        SimplePrintsBus.getBus().post(new RecalculatePriceOfOrderData());
    }

    private void updatePricesOfOrder() {
        if(bookOrderPrice != null) {
            // Posted to the UI thread so the views can be touched whichever thread called
            // updateOrderInfo; each row reads its own amount from bookPrice.
            super.getActivity().runOnUiThread(()->{
                updateBasePrice(bookOrderPrice);
                updatePremiumRow(bookOrderPrice);
                updateShippingRow();
                updateCreditRow(bookOrderPrice);
                updateDiscountRow(bookOrderPrice);
                updateSaleTaxRow(bookOrderPrice);
                updateTotalPriceTextView(bookOrderPrice);
            });
        }
    }

    private void updateBasePrice(final BookPriceList.BookPrice bookPrice) {
        // Hardcover is the default description; only the two listed cover types replace it.
        String basePriceDescription = super.getString(R.string.checkout_hardcover_order_description);

        switch (bookType.getType()) {
            case SOFT_COVER_8_8:
                basePriceDescription = super.getString(R.string.checkout_softcover_order_description);
                break;
            case HARD_COVER_12_12:
                basePriceDescription = super.getString(R.string.checkout_hardcover_1212_order_description);
                break;
            default:
                break;
        }
        // With a gift box the book count is appended, e.g. a count of 3 gives "<description> + 3 x
        // <gift box text>". The combined string is then used as a format, with the same count and
        // the page count as arguments.
        basePriceDescription = hasGiftBox ? basePriceDescription + " + " + checkoutBusiness.getTotalBooksOfOrderToDisplayBasePrice(recipient) + " x " + super.getString(R.string.gift_box) : basePriceDescription;
        this.basePriceDescription.setText(String.format(basePriceDescription, checkoutBusiness.getTotalBooksOfOrderToDisplayBasePrice(recipient), book.getNumberOfPagesForDisplaying()));
        this.basePriceTextView.setText(super.getString(R.string.book_price, bookPrice.getQuantityPrice()));
    }

    private void updatePremiumRow(final BookPriceList.BookPrice bookPrice) {
        // The upgrade, discount and tax rows are shown only for amounts above zero, so an amount
        // of 0 hides the row.
        if(bookPrice.getSubtotalUpgradesPrice() > 0) {
            premiumUpgradeRowLayout.setVisibility(View.VISIBLE);
            premiumUpgradePriceTextView.setText(super.getString(R.string.plus_price, bookPrice.getSubtotalUpgradesPrice()));
        } else {
            premiumUpgradeRowLayout.setVisibility(View.GONE);
        }
    }

    private void updateShippingRow() {
        // Must run first: it loads the recipient's shipping options and chooses the selected
        // method that the lines below read.
        addShippingOptionsToRecipients();

        String shippingMethodDescription = super.getString(R.string.shipping);
        String deliverBy = "";
        double shippingCost = 0;

        // With no recipient, a quantity of zero or no selected method, the row shows the generic
        // shipping label and a cost of 0, and TimeUtil is given an empty delivery-by value.
        if (recipient != null && recipient.getQuantity() > 0) {
            ShippingOptions selectedShippingOption = recipient.getSelectedShippingMethod();

            if(selectedShippingOption != null) {
                shippingCost += selectedShippingOption.getPrice();
                shippingMethodDescription = selectedShippingOption.getName();
                deliverBy = selectedShippingOption.getDeliverBy();
            }
        }

        this.shippingPriceTextView.setText(super.getString(R.string.plus_price, shippingCost));
        this.shippingMethodDescription.setText(shippingMethodDescription);

        String deliveryTime = TimeUtil.convertDeliveryByTime(deliverBy);
        this.deliveryByTextView.setText(super.getString(R.string.shipping_delivery_by, deliveryTime));
    }

    private void updateCreditRow(final BookPriceList.BookPrice bookPrice) {
        float credit = bookPrice.getReferralCredit();
        // A credit of 0 or less hides the row; e.g. a credit of 5 shows the row with 5 formatted
        // as a negative amount.
        if(credit <= 0) {
            referralCreditRow.setVisibility(View.GONE);
        } else {
            referralCreditRow.setVisibility(View.VISIBLE);
            creditTextView.setText(super.getString(R.string.negative_price, credit));
        }
    }

    private void updateDiscountRow(final BookPriceList.BookPrice bookPrice) {
        if (bookPrice.getDiscountPrice() > 0) {
            discountRowLayout.setVisibility(View.VISIBLE);
            discountPriceTextView.setText(super.getString(R.string.negative_price, bookPrice.getDiscountPrice()));
        } else {
            discountRowLayout.setVisibility(View.GONE);
        }
    }

    private void updateSaleTaxRow(final BookPriceList.BookPrice bookPrice) {
        if(bookPrice.getSaleTax() > 0) {
            saleTaxRowLayout.setVisibility(View.VISIBLE);
            saleTaxPriceTextView.setText(super.getString(R.string.plus_price, bookPrice.getSaleTax()));
        } else {
            saleTaxRowLayout.setVisibility(View.GONE);
        }
    }

    private void updateTotalPriceTextView(final BookPriceList.BookPrice bookPrice) {
        totalPriceTextView.setText(super.getString(R.string.book_price, bookPrice.getTotalPrice()));
    }

    private void addShippingOptionsToRecipients() {
        try {
            List<ShippingOptions> shippingOptionsList = bookOrderPrice.getShippingOptionsList();
            // A missing or empty list returns early and keeps whatever selection the recipient
            // already has.
            if(shippingOptionsList == null || shippingOptionsList.size() <= 0) {
                return;
            }

            if(recipient != null && recipient.getQuantity() > 0) {
                recipient.setShippingOptionsList(shippingOptionsList);

                // With no prior choice, the option whose id is "standard" is selected; if no
                // option has that id, the selection stays null.
                if(recipient.getSelectedShippingMethod() == null) {
                    for (ShippingOptions options : shippingOptionsList) {
                        if (options.getId().equals("standard")) {
                            recipient.setSelectedShippingMethod(options);
                            break;
                        }
                    }
                } else {
                    // A prior choice is swapped for the option with the same id in the fresh list,
                    // so its price and delivery date come from the current list; if that id is
                    // gone, the old option object stays selected.
                    for (ShippingOptions options : shippingOptionsList) {
                        if (options.getId().equals(recipient.getSelectedShippingMethod().getId())) {
                            recipient.setSelectedShippingMethod(options);
                            break;
                        }
                    }
                }
            }
        } catch(Exception ex) {
            Log.e(TAG, "addShippingOptionsToRecipients", ex);
        }
    }

    private void displayInvalidShippingOptionsReason() {
        // Only the no-recipient error passes the extra true flag to showErrorDialog; both branches
        // need the activity to be a CheckoutActivity for the cast to succeed.
        if(recipient == null) {
            ((CheckoutActivity) super.getActivity()).showErrorDialog(getString(R.string.fix_shipping_information), getString(R.string.error_no_recipient), true);
        } else {
            ((CheckoutActivity) super.getActivity()).showErrorDialog(super.getString(R.string.fix_shipping_information), super.getString(R.string.error_order_no_book));
        }
    }

    /**
     * Stores all order data, but redraws only when a price exists and the view has been created;
     * until then the values wait for onCreateView.
     */
    public void updateOrderInfo(final Book book, final Recipient recipient, final BookPriceList.BookPrice bookOrderPrice, final BookType bookType, final boolean hasGiftBox) {
        this.book = book;
        this.recipient = recipient;
        this.bookOrderPrice = bookOrderPrice;
        this.bookType = bookType;
        this.hasGiftBox = hasGiftBox;

        if(this.bookOrderPrice != null && rootView != null) {
            updatePricesOfOrder();
        }
    }

    public BookPriceList.BookPrice getBookOrderPrice() {
        return bookOrderPrice;
    }

    /**
     * Returns the recipient only when it orders at least one book, after correcting its address
     * state code; otherwise it returns null.
     */
    public Recipient getRecipientWithShippingOptions() {
        if(recipient != null && recipient.getQuantity() > 0) {
            checkStateCodeOfRecipient(recipient);
            return recipient;
        }
        return null;
    }

    private void checkStateCodeOfRecipient(final Recipient recipient) {
        Address address = recipient.getAddress();
        // The code is recomputed when the recipient's state code is empty or longer than two
        // characters (e.g. a five-character value), and the address is saved through the
        // repository; nothing happens without an address.
        if(address != null && ((TextUtils.isEmpty(recipient.getStateCode())) || (recipient.getStateCode().length() > 2))) {
            address.setStateCode(this.checkoutBusiness.getStateCode(super.getActivity(), address));
            this.addressRepository.updateAddress(address);
        }
    }

    /**
     * Only switches the content layout's visibility; the values in the rows stay as they are.
     */
    public void showOrderDetail(final boolean isShow) {
        if(isShow) {
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.GONE);
        }
    }
}
