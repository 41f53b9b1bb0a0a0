/*
 * Runs the checkout screen for one book. It hosts fragments for shipping, payment, coupon, paper
 * type, an optional gift box, contact details and the order summary, then builds an order from
 * their contents and submits it. For pricing, a RecalculatePriceOfOrderData bus event saves the
 * cart, stores the returned cart revision in shared preferences, and fetches a price that is
 * pushed into the coupon and order-detail fragments. For submission, the place-order button builds
 * and validates an Order, asks for confirmation, creates the order against the stored revision,
 * and polls the returned task every two seconds until it succeeds or fails. Bus events reach this
 * activity only between onResume and onPause.
 */
package me.taldenex.simpleprints.checkoutLayout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.squareup.otto.Subscribe;
import com.stripe.android.CustomerSession;
import com.stripe.android.model.Customer;
import com.stripe.android.model.CustomerSource;
import com.stripe.android.model.Source;
import com.stripe.android.view.PaymentMethodsActivity;

import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.LeftButtonNavBarActivity;
import me.taldenex.simpleprints.bus.SimplePrintsBus;
import me.taldenex.simpleprints.bus.data.AddContactInfoData;
import me.taldenex.simpleprints.bus.data.AddGiftBoxData;
import me.taldenex.simpleprints.bus.data.RecalculatePriceOfOrderData;
import me.taldenex.simpleprints.bus.data.ShowGiftBoxData;
import me.taldenex.simpleprints.business.BookBusiness;
import me.taldenex.simpleprints.business.CheckoutBusiness;
import me.taldenex.simpleprints.business.ExperimentBusiness;
import me.taldenex.simpleprints.business.FacebookEventsBusiness;
import me.taldenex.simpleprints.checkoutLayout.checkout.ContactInfoFragment;
import me.taldenex.simpleprints.checkoutLayout.checkout.CouponFragment;
import me.taldenex.simpleprints.checkoutLayout.checkout.GiftBoxFragment;
import me.taldenex.simpleprints.checkoutLayout.checkout.OrderDetailFragment;
import me.taldenex.simpleprints.checkoutLayout.checkout.PaperTypeFragment;
import me.taldenex.simpleprints.checkoutLayout.checkout.PaymentFragment;
import me.taldenex.simpleprints.checkoutLayout.checkout.ShippingAddressFragment;
import me.taldenex.simpleprints.confirmationLayout.ConfirmationLayoutActivity;
import me.taldenex.simpleprints.data.model.BookType;
import me.taldenex.simpleprints.data.model.PaperType;
import me.taldenex.simpleprints.data.repository.AnalyticsRepository;
import me.taldenex.simpleprints.data.repository.OrdersRepository;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.BookPriceList;
import me.taldenex.simpleprints.database.table.LastOrder;
import me.taldenex.simpleprints.database.table.Order;
import me.taldenex.simpleprints.database.table.Recipient;
import me.taldenex.simpleprints.database.table.Session;
import me.taldenex.simpleprints.database.table.Task;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.listener.OnCreateOrderListener;
import me.taldenex.simpleprints.listener.OnGetPriceDetailOfOrderListener;
import me.taldenex.simpleprints.listener.OnGetTaskListener;
import me.taldenex.simpleprints.network.volley.SimplePrintsVolley;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.task.CheckPagesTask;
import me.taldenex.simpleprints.util.ResourceUtil;
import me.taldenex.simpleprints.util.ServerUtil;
import me.taldenex.simpleprints.util.SharedPreferencesUtil;
import me.taldenex.simpleprints.util.StringUtil;
import me.taldenex.simpleprints.widget.dialog.GiftBoxDialog;

import org.json.JSONObject;

public class CheckoutActivity extends LeftButtonNavBarActivity {
    private static final String TAG = CheckoutActivity.class.getSimpleName();

    /**
     * Disabled while a price or order request is in flight, and re-enabled by each completion path
     * that leaves the user on this screen.
     */
    @BindView(R.id.checkout_place_order)
    protected Button placeOrderButton;

    @BindView(R.id.checkout_gift_box_container)
    protected FrameLayout giftBoxLayout;

    private CheckoutBusiness checkoutBusiness;
    private BookBusiness bookBusiness;
    private AnalyticsRepository analyticsRepository;
    private OrdersRepository ordersRepository;
    private FacebookEventsBusiness facebookEventsBusiness;
    /**
     * The draw methods create the fragment fields lazily and onDestroy clears them. Most methods
     * below dereference them without a null check, so they must run while the fragments exist.
     */
    private ShippingAddressFragment shippingAddressFragment;
    private PaymentFragment paymentFragment;
    private CouponFragment couponFragment;
    private PaperTypeFragment paperTypeFragment;
    private OrderDetailFragment orderDetailFragment;
    private ContactInfoFragment contactInfoFragment;
    private GiftBoxFragment giftBoxFragment;
    /**
     * Last price returned by the server. It stays at its initial value until the first successful
     * getPrice, and placeOrderComplete later reads its shipping price and sales tax.
     */
    private BookPriceList.BookPrice price;

    /**
     * Set by confirmOrder just before submission, and read afterwards by placeOrderComplete and
     * showConfirmationLayoutAfterOrderComplete.
     */
    private Order order;
    /**
     * Server task id returned by createOrder and polled by getTaskResults. It is cleared once the
     * task reaches SUCCESS or FAILURE.
     */
    private String taskId;
    private BookType bookType;
    /**
     * Gift box choice. It changes only through AddGiftBoxData and is sent with both the cart save
     * and the order.
     */
    private boolean hasGiftBox = false;
    private Book book;
    private PaperType paperType;
    /**
     * Fallback payment identity, filled from the payment fragment's last order when empty.
     * showConfirmOrder uses it only when sourceId is empty.
     */
    private String customerId;
    /**
     * Stripe source id, taken from the customer's default source or from the payment-methods
     * screen result.
     */
    private String sourceId;

    /**
     * Seeded from Session in initData. They are overwritten from the contact fragment whenever an
     * order is built, or by AddContactInfoData while the session has no email.
     */
    protected String email;
    protected String phone;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_checkout);
        ButterKnife.bind(this);
        // initData must run before drawComponentView. The fragments are built from book, bookType,
        // paperType, email and phone, and initStripe must create the CustomerSession before
        // drawPaymentInformationFragment asks it for the default source.
        initData();
        drawComponentView();
        facebookEventsBusiness.sendFacebookPurchaseEvent(book, price);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled results change nothing.
        if (resultCode == RESULT_OK) {
            // A result for this request code records a recipient-added event and refreshes the
            // shipping address list.
            if (requestCode == 10020) {
                analyticsRepository.sendFireBaseRecipientAdded();
                reloadAddresses();
            } else if (requestCode == 10080) {
                try {
                    String selectedSource = data.getStringExtra("selected_payment");
                    Log.e(TAG, "selectedSource: " + selectedSource);
                    Source newSource = Source.fromString(selectedSource);
                    // On a successful parse, the card is shown and its id becomes the payment
                    // source. On a failed parse, an error is shown and the source is detached from
                    // the customer using the "id" in the same string.
                    if (newSource != null) {
                        paymentFragment.updateSelectedCard(selectedSource);
                        sourceId = newSource.getId();
                        Log.e(TAG, "sourceId: " + sourceId);
                    } else {
                        super.showErrorDialog(R.string.error_invalid_card);
                        detachPaymentMethod(selectedSource);
                    }
                } catch (Exception e) {
                    // Any exception here, including a null data intent, is logged and swallowed,
                    // which leaves sourceId unchanged.
                    Log.e(TAG, "onActivityResult", e);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause. Events posted while the activity is paused are
        // not delivered here.
        SimplePrintsBus.getBus().register(this);
        // Runs on every resume so that recipients added on another screen appear in the list.
        reloadAddresses();
        analyticsRepository.addEventToBatch(R.string.checkout_arrived_event, book.getPk());
    }

    @Override
    public void onPause() {
        super.onPause();
        SimplePrintsBus.getBus().unregister(this);
        // Saves the contact fields to Session. A later checkout then seeds email and phone from
        // Session, and setContactInfoByLastOrder stops overwriting them because the session email
        // is no longer empty.
        Session.getInstance().setEmail(contactInfoFragment.getEmail());
        Session.getInstance().setPhone(contactInfoFragment.getPhone());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The draw methods test these fields for null to decide whether to create a fragment.
        shippingAddressFragment = null;
        paymentFragment = null;
        couponFragment = null;
        paperTypeFragment = null;
        giftBoxFragment = null;
        contactInfoFragment = null;
        orderDetailFragment = null;
    }

    @OnClick(R.id.checkout_place_order)
    protected void placeOrderOnClick() {
        // Disabling first blocks a second tap. showConfirmOrder re-enables the button on every
        // path that does not go on to submit, and both dialog buttons in confirmOrder re-enable it
        // too.
        setEnablePurchaseOrderButton(false);
        showConfirmOrder();
        analyticsRepository.addEventToBatch(R.string.order_button_event, book.getPk());
    }

    /**
     * Handles bus events and is also called directly by addGiftBox. It saves the cart with the
     * current recipients and paper type, then prices the new cart revision.
     */
    @Subscribe
    public void recalculatePriceOfOrder(RecalculatePriceOfOrderData event) {
        // Both outcomes of the request re-enable the button: success goes through
        // onGetPriceDetailOfOrderComplete and failure through onGetPriceDetailOfOrderError.
        setEnablePurchaseOrderButton(false);
        List<Recipient> recipients = shippingAddressFragment.getRecipientList();
        paperType = paperTypeFragment.getSelectedPaperType();
        if (recipients != null && recipients.size() > 0) {
            super.showLoadingDialog(this);
            // The previous cart revision, or an empty string before the first save. The server
            // returns a new revision, which is stored in place of this one.
            String revision = SharedPreferencesUtil.getString(super.getApplicationContext(), getString(R.string.cart_revision), "");
            if (recipients != null && recipients.size() > 0)
                ordersRepository.saveItemsToCart(revision, book.getPk(), book.getPageCountForPrinting(),
                        recipients, paperType, bookType, hasGiftBox, new OnCreateOrderListener() {

                            @Override
                            public void onSuccess(String result) {
                                SharedPreferencesUtil.putString(getApplicationContext(), getString(R.string.cart_revision), result);
                                // Prices the revision that was just stored, so the price matches
                                // the cart that was saved.
                                getPrice(result);
                            }

                            @Override
                            public void onFailed(Throwable throwable) {
                                Log.e(TAG, "recalculatePriceOfOrder", throwable);
                                onGetPriceDetailOfOrderError(throwable);
                            }
                        });

        } else {
            // With no recipients, no request is made and the order detail is hidden.
            orderDetailFragment.showOrderDetail(false);
        }
    }

    private void getPrice(String cartRevision) {
        // Captured once so that the completion handler checks the same coupon code that was sent
        // for pricing, even if the field changes while the request is running.
        final String couponCode = couponFragment.getCouponCode();
        List<Recipient> recipients = shippingAddressFragment.getRecipientList();
        paperType = paperTypeFragment.getSelectedPaperType();

        // The currency is fixed to "usd". The price is requested for the given cart revision,
        // coupon and current recipients.
        ordersRepository.getPrice("usd", cartRevision, couponCode, recipients, new OnGetPriceDetailOfOrderListener() {

            @Override
            public void onSuccess(BookPriceList.BookPrice price) {
                onGetPriceDetailOfOrderComplete(price, couponCode);
            }

            @Override
            public void onFailed(Throwable throwable) {
                analyticsRepository.sendCrashToFirebase(throwable);
                onGetPriceDetailOfOrderError(throwable);
            }
        });
    }

    @Subscribe
    public void showGiftBoxDialog(ShowGiftBoxData data) {
        // Opens the gift box dialog for the current book type; the dialog's result comes back as
        // AddGiftBoxData.
        new GiftBoxDialog(bookType).show(super.getSupportFragmentManager(), GiftBoxDialog.TAG);
    }

    @Subscribe
    public void addGiftBox(AddGiftBoxData data) {
        // Stores the choice and reprices at once, so the cart saved on the server includes the
        // gift box.
        hasGiftBox = data.isHasGiftBox();
        recalculatePriceOfOrder(new RecalculatePriceOfOrderData());
    }

    @Subscribe
    public void setContactInfoByLastOrder(AddContactInfoData event) {
        // Applies last-order contact data only while the session has no email. This keeps details
        // the user entered earlier, which onPause saves to the session.
        if (TextUtils.isEmpty(Session.getInstance().getEmail())) {
            email = event.getEmail();
            phone = event.getPhone();
            contactInfoFragment.reloadData(email, phone);
        }
    }

    private void initData() {
        initServices();
        initStripe();
        // The intent must carry a Book under "book". Only its pk is used, to reload the full book
        // from BookBusiness and replace the passed copy.
        book = (Book) getIntent().getSerializableExtra("book");
        book = bookBusiness.getBookByPk(book.getPk());

        // Initial selections from the caller, handed to PaperTypeFragment and GiftBoxFragment.
        bookType = (BookType) super.getIntent().getSerializableExtra("BOOK_TYPE");
        paperType = (PaperType) super.getIntent().getSerializableExtra("PAPER_TYPE");
        email = Session.getInstance().getEmail();
        phone = Session.getInstance().getPhone();
    }

    private void initServices() {
        // Business services are looked up by tag in ServiceRegistry. Repositories come from
        // Injection, and the orders repository shares the app's volley instance.
        bookBusiness = (BookBusiness) ServiceRegistry.getService(BookBusiness.TAG);
        checkoutBusiness = (CheckoutBusiness) ServiceRegistry.getService(CheckoutBusiness.TAG);
        facebookEventsBusiness = (FacebookEventsBusiness) ServiceRegistry.getService(FacebookEventsBusiness.TAG);
        analyticsRepository = Injection.provideAnalyticsRepository(super.getApplicationContext());
        ordersRepository = Injection.provideOrdersRepository(super.getApplicationContext(),
                SimplePrintsVolley.getInstance(super.getApplicationContext()));
    }

    private void initStripe() {
        // Creates the Stripe customer session with an ephemeral key provider built from the
        // account's auth key. detachPaymentMethod calls this again after ending the session.
        CustomerSession.initCustomerSession(new SPEphemeralKeyProvider(super.getAccount().getAuthKey()));
    }

    private void drawComponentView() {
        super.setTitleOfActionBar(super.getString(R.string.checkout));
        // Shipping is drawn before the order detail because drawOrderDetailFragment reads
        // shippingAddressFragment.getRecipient().
        drawShippingAddressFragment();
        drawPaymentInformationFragment();
        drawCouponFragment();
        drawPremiumFragment();
        ExperimentBusiness helper = (ExperimentBusiness) ServiceRegistry.getService(ExperimentBusiness.TAG);
        // Without the "gift_box_upgrade" experiment, giftBoxFragment stays null.
        if (helper.isExperimentEnabled("gift_box_upgrade"))
            drawGiftBoxFragment();
        drawContactInfoFragment();
        drawOrderDetailFragment();
    }

    private void drawShippingAddressFragment() {
        if (shippingAddressFragment == null) {
            shippingAddressFragment = ShippingAddressFragment.getInstance();
            // Each draw method creates its fragment only once and replaces whatever is in the
            // container. commit() schedules the transaction rather than running it immediately.
            super.getSupportFragmentManager().beginTransaction().replace(R.id.checkout_shipping_container, shippingAddressFragment).commit();
        }
    }

    private void drawPaymentInformationFragment() {
        if (paymentFragment == null) {
            paymentFragment = PaymentFragment.getInstance();
            super.getSupportFragmentManager().beginTransaction().replace(R.id.checkout_payment_container, paymentFragment).commit();
            // The default payment source is fetched only when the fragment is first created.
            getDefaultPaymentSource();
        }
    }

    private void drawCouponFragment() {
        if (couponFragment == null) {
            couponFragment = CouponFragment.getInstance();
            super.getSupportFragmentManager().beginTransaction().replace(R.id.checkout_coupon_container, couponFragment).commit();
        }
        // The coupon code is read from the "COUPON_CODE" preference, with an empty string when
        // none is saved, and passed along with the current price.
        String couponCode = SharedPreferencesUtil.getString(super.getApplicationContext(), "COUPON_CODE", "");
        couponFragment.setParamsOfFragment(price, couponCode);
    }

    private void drawPremiumFragment() {
        if (paperTypeFragment == null) {
            // Receives the paper type passed in the intent as its initial selection.
            paperTypeFragment = PaperTypeFragment.getInstance(book, bookType, paperType);
            super.getSupportFragmentManager().beginTransaction().replace(R.id.checkout_premium_container, paperTypeFragment).commit();
        }
    }

    private void drawGiftBoxFragment() {
        if (giftBoxFragment == null) {
            giftBoxFragment = GiftBoxFragment.getInstance(hasGiftBox, bookType);
            super.getSupportFragmentManager().beginTransaction().replace(R.id.checkout_gift_box_container, giftBoxFragment).commit();
        }
    }

    private void drawContactInfoFragment() {
        if (contactInfoFragment == null) {
            contactInfoFragment = ContactInfoFragment.getInstance(email, phone);
            super.getSupportFragmentManager().beginTransaction().replace(R.id.checkout_contact_info_container, contactInfoFragment).commit();
        }
        // Runs even when the fragment already existed, so it shows the current email and phone.
        contactInfoFragment.reloadData(email, phone);
    }

    private void drawOrderDetailFragment() {
        if (orderDetailFragment == null) {
            orderDetailFragment = OrderDetailFragment.getInstance();
            super.getSupportFragmentManager().beginTransaction().replace(R.id.checkout_container, orderDetailFragment).commit();
        }
        // Refreshes the summary with the current recipient, price, book type and gift box flag.
        orderDetailFragment.updateOrderInfo(book, shippingAddressFragment.getRecipient(), price, bookType, hasGiftBox);
    }

    private void reloadAddresses() {
        // The guard lets this run from onResume and onActivityResult whether or not the fragment
        // exists.
        if (shippingAddressFragment != null)
            shippingAddressFragment.reloadAddresses();
    }

    private void showConfirmOrder() {
        // Building the order also overwrites the email and phone fields with the contact
        // fragment's values.
        Order order = getOrderOfFragment();
        if (order == null) {
            setEnablePurchaseOrderButton(true);
            return;
        }
        final LastOrder lastOrder = paymentFragment.getLastOrder();
        // When no customer id is known yet, the customer from the payment fragment's last order is
        // used.
        if (TextUtils.isEmpty(customerId) && lastOrder != null)
            customerId = lastOrder.getCustomerId();
        // A source id takes precedence. For example, with both sourceId and customerId set, only
        // the source id goes on the order.
        if (!TextUtils.isEmpty(sourceId))
            order.setSourceId(sourceId);
        else if (!TextUtils.isEmpty(customerId))
            order.setCustomerId(customerId);

        // Falls back to the last order's email and phone only when the contact email is empty.
        // Otherwise the freshly read email and phone are used.
        if (TextUtils.isEmpty(email) && lastOrder != null) {
            order.setEmail(lastOrder.getEmail());
            order.setPhone(lastOrder.getPhoneNumber());
        } else {
            order.setEmail(email);
            order.setPhone(phone);
        }
        // Clears any Stripe token the payment fragment put on the order.
        order.setStripeToken(null);
        // The optional-phone flag relaxes validation. On failure the button is re-enabled and the
        // first failing reason is shown.
        if (!order.isValid(contactInfoFragment.isOptionalPhone())) {
            setEnablePurchaseOrderButton(true);
            displayInvalidOrderReason(order);
        } else {
            confirmOrder(order);
        }
    }

    /**
     * The change is posted to mHandler rather than applied directly, so the button updates when
     * that handler runs the runnable.
     */
    private void setEnablePurchaseOrderButton(final boolean isEnable) {
        mHandler.post(new Runnable() {
            public void run() {
                placeOrderButton.setEnabled(isEnable);
            }
        });
    }

    private void displayInvalidOrderReason(final Order order) {
        // The checks run in this order and only the first match shows a dialog. For example, a
        // missing recipient together with a missing email shows only the shipping dialog. If no
        // check matches, nothing is shown.
        if (order.getRecipient() == null) {
            super.showErrorDialog(super.getString(R.string.fix_shipping_information), super.getString(R.string.error_no_recipient), true);
        } else if (order.getQuantity() <= 0) {
            super.showErrorDialog(super.getString(R.string.fix_shipping_information), super.getString(R.string.error_order_no_book));
        } else if (TextUtils.isEmpty(sourceId) && TextUtils.isEmpty(customerId)) {
            super.showErrorDialog(super.getString(R.string.fix_payment_information), super.getString(R.string.error_no_payment_detail), true);
        } else if (TextUtils.isEmpty(order.getEmail())) {
            super.showErrorDialog(super.getString(R.string.fix_contact_information), super.getString(R.string.error_no_contact_info), true);
        } else if (TextUtils.isEmpty(phone) && !contactInfoFragment.isOptionalPhone()) {
            super.showErrorDialog(super.getString(R.string.fix_contact_information), super.getString(R.string.error_no_phone), true);
        } else if (!StringUtil.isValidEmail(order.getEmail())) {
            super.showErrorDialog(super.getString(R.string.fix_contact_information), super.getString(R.string.error_invalid_email_form), true);
        }
    }

    private void confirmOrder(final Order order) {
        // Kept for placeOrderComplete and the confirmation screen.
        this.order = order;
        analyticsRepository.addEventToBatch(R.string.purchase_popup_event, book.getPk());
        super.showConfirmDialog(
                super.getString(R.string.app_name),
                getQuantityMessage(order),
                (dialog, which) -> {
                    // On confirm, the loader is shown, the button is re-enabled, the order is
                    // placed and a submit event is sent. On cancel, the button is only re-enabled.
                    showLoadingDialog(this);
                    setEnablePurchaseOrderButton(true);
                    placeOrder(order);
                    analyticsRepository.sendSubmitOrderEvent(order);
                },
                (dialog, which) -> setEnablePurchaseOrderButton(true),
                false
        );
    }

    private void placeOrder(final Order order) {
        // Orders are created only with a source id. An order carrying just a customer id shows the
        // payment-information error here.
        if (order != null && !TextUtils.isEmpty(order.getSourceId())) {
            // Submits against the cart revision saved by the last price recalculation. The server
            // answers with a task id, which is then polled.
            ordersRepository.createOrder("usd",
                    SharedPreferencesUtil.getString(getApplicationContext(), getString(R.string.cart_revision), ""),
                    order, new OnCreateOrderListener() {

                        @Override
                        public void onSuccess(String taskId) {
                            CheckoutActivity.this.taskId = taskId;
                            getTaskResults(false);
                        }

                        @Override
                        public void onFailed(Throwable throwable) {
                            analyticsRepository.sendCrashToFirebase(throwable);
                            orderBookError(throwable);
                        }
                    });
        } else {
            super.hideLoadingDialog();
            super.showErrorDialog(super.getString(R.string.fix_payment_information), super.getString(R.string.error_no_payment_detail), true);
        }
    }


    private void onGetPriceDetailOfOrderComplete(BookPriceList.BookPrice price, String coupon) {
        try {
            // The detail is shown, the button enabled and the loader hidden before the price is
            // checked, so this also happens when the price turns out to be null.
            orderDetailFragment.showOrderDetail(true);
            setEnablePurchaseOrderButton(true);
            super.hideLoadingDialog();
            if (price != null) {
                this.price = price;
                // Stores the price first, because the coupon check and the order summary both use
                // it.
                couponFragment.checkPromoCode(price, coupon);
                orderDetailFragment.updateOrderInfo(book, shippingAddressFragment.getRecipient(), this.price, bookType, hasGiftBox);
                List<Recipient> recipients = shippingAddressFragment.getRecipientList();
                // The contact fragment updates its optional-field setting from the current
                // recipients.
                contactInfoFragment.updateOptionalOfPassword(recipients);
            } else
                onGetPriceDetailOfOrderError(null);
        } catch (Exception e) {
            Log.e(TAG, "getBookOrderPriceDetailsComplete", e);
        }
    }

    private void onGetPriceDetailOfOrderError(Throwable throwable) {
        try {
            setEnablePurchaseOrderButton(true);
            super.hideLoadingDialog();
            if (throwable != null)
                super.showErrorDialog(throwable);
            else
                showErrorDialog();
        } catch (Exception e) {
            Log.e(TAG, "getBookOrderPriceDetailsError", e);
        }
    }

    private Order getOrderOfFragment() {
        // The payment fragment builds the order from the book, the recipients with their shipping
        // options, and the book type. Coupon, paper type, total price, gift box and contact
        // details are then copied onto it.
        Order order = paymentFragment.createNewOrderWithCard(book,
                orderDetailFragment.getRecipientWithShippingOptions(),
                bookType);
        order.setCouponCode(couponFragment.getCouponCode());
        order.setPaperType(paperTypeFragment.getSelectedPaperType());
        order.setTotalPrice(orderDetailFragment.getBookOrderPrice().getTotalPrice());
        order.setHasGiftBox(hasGiftBox);
        // Side effect: the activity's email and phone fields now match the contact fragment.
        email = contactInfoFragment.getEmail();
        phone = contactInfoFragment.getPhone();
        order.setEmail(email);
        order.setPhone(phone);
        return order;
    }

    private String getQuantityMessage(final Order order) {
        int quantity = order.getQuantity();
        // The plural form of the book resource is chosen by quantity. For example, a quantity of 2
        // selects the plural form for 2, and the message is formatted with the total price, "2"
        // and that word.
        String message = super.getResources().getQuantityString(R.plurals.book, quantity);
        return super.getString(R.string.order_confirmation_message, order.getTotalPrice(), String.valueOf(quantity), message);
    }

    private void getTaskResults(boolean wait) {
        Log.e(TAG, "getTaskResults: " + taskId);
        // With wait true, the next poll is scheduled 2000 ms later. Creating the Handler inside
        // runOnUiThread ties it to the main thread's looper.
        if (wait) {
            // Poll the order task again after a short delay
            runOnUiThread(() -> new Handler().postDelayed(() -> getTaskResults(false), 2000));
        } else {
            ordersRepository.getTask(taskId, new OnGetTaskListener() {

                @Override
                public void onSuccess(Task task) {
                    Log.e(TAG, "getTaskResults: result: " + task);
                    Task.Status status = task.getStatus();
                    // SUCCESS and FAILURE end the poll: the task id is cleared and the loader
                    // hidden. Any other status polls again after the delay.
                    if (status == Task.Status.FAILURE || status == Task.Status.SUCCESS) {
                        taskId = null;
                        hideLoadingDialog();
                        if (status == Task.Status.FAILURE) {
                            // On FAILURE, the task's result text is shown as the error and sent as
                            // the payment error event.
                            showErrorDialog(getString(R.string.app_name), task.getResult());
                            analyticsRepository.sendProcessPaymentErrorEvent(task.getResult());
                        } else
                            placeOrderComplete();
                    } else
                        getTaskResults(true);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    // A failed poll request stops polling and reports invalid payment details.
                    Log.e(TAG, "getTaskResults", throwable);
                    analyticsRepository.sendCrashToFirebase(throwable);
                    hideLoadingDialog();
                    showErrorDialog(getString(R.string.fix_payment_information), getString(R.string.error_invalid_payment_detail));
                    analyticsRepository.sendProcessPaymentErrorEvent(getString(R.string.error_invalid_payment_detail));
                }
            });
        }
    }

    public void placeOrderComplete() {
        // Clears the session's payment data and removes the used coupon code. Both order and price
        // must be set at this point, since the analytics below read them.
        Session.getInstance().clearPaymentData();
        checkoutBusiness.removeCouponCodeWhenCompleted(super.getApplicationContext(), order.getCouponCode());
        // Conversion and purchase analytics are sent only when the app is not pointed at the
        // staging server.
        if (ServerUtil.getInstance().isStagingServer() == false) {
            AdWordsConversionReporter.reportWithConversionId(getApplicationContext(),
                    "YOUR_CONVERSION_ID",
                    "YOUR_CONVERSION_LABEL",
                    "0.00",
                    true);

            analyticsRepository.sendFireBasePurchaseEvent(price.getShippingPrice(), price.getSaleTax(),
                    order.getTotalPrice(), "USD", bookType);
            analyticsRepository.sendFacebookPurchasedEvent(order.getTotalPrice());
            analyticsRepository.sendProcessPaymentSuccessEvent(order);
        }
        // CheckPagesTask runs for the ordered book whether or not analytics were sent.
        new CheckPagesTask(this, book).execute();
    }

    private void orderBookError(Throwable throwable) {
        super.hideLoadingDialog();
        showErrorDialog();
        // Logs the throwable's message as the payment error event after showing the generic error.
        analyticsRepository.sendProcessPaymentErrorEvent(throwable.getMessage());
    }

    private void showErrorDialog() {
        super.showErrorDialog(R.string.error_network_exception_general);
        // The alert event's metadata is built by formatting the generic error text and the app
        // name into the metadata template.
        String message = String.format(
                super.getString(R.string.event_alert_shown_meta_data),
                super.getString(R.string.error_network_exception_general),
                super.getString(R.string.app_name)
        );
        analyticsRepository.addEventToBatch(R.string.event_alert_shown, message);
    }


    public void showConfirmationLayoutAfterOrderComplete() {
        // Records the completed order and its book pk in ResourceUtil before leaving the screen.
        ResourceUtil.setOrderCompleted(true);
        ResourceUtil.setOrderedBookPk(book.getPk());

        Intent intent = new Intent(super.getApplicationContext(), ConfirmationLayoutActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("book_pk", book.getPk());
        super.startActivity(intent);
        // finish() removes this activity, so back navigation from the confirmation screen does not
        // return to checkout.
        super.finish();
    }

    public void presentPaymentMethodSelection() {
        // The result is handled in onActivityResult under the same request code.
        super.startActivityForResult(new Intent(this, PaymentMethodsActivity.class), 10080);
    }

    private void detachPaymentMethod(String data) {
        try {
            // The string must be JSON with an "id" field. Otherwise getString throws, and the
            // exception is caught and logged below.
            JSONObject contactTypeJSON = new JSONObject(data);
            String source = contactTypeJSON.getString("id");
            Log.e(TAG, "detachPaymentMethod: source: " + source);
            if (!TextUtils.isEmpty(source)) {
                // Asks Stripe to delete the source from the customer; the listener only logs the
                // outcome.
                CustomerSession.getInstance().deleteCustomerSource(
                        super.getApplicationContext(),
                        source,
                        new CustomerSession.SourceRetrievalListener() {

                            @Override
                            public void onSourceRetrieved(Source source) {
                                Log.e(TAG, "detachPaymentMethod: " + source);
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(TAG, "detachPaymentMethod: " + errorCode + " -- " + errorMessage);
                            }
                        }
                );
                // Ends the current customer session and starts a new one with a fresh ephemeral
                // key provider.
                CustomerSession.endCustomerSession();
                initStripe();
            }
        } catch (Exception e) {
            Log.e(TAG, "detachPaymentMethod", e);
        }
    }

    private void getDefaultPaymentSource() {
        // Does nothing when no customer session exists.
        if (CustomerSession.getInstance() != null) {
            CustomerSession.getInstance().retrieveCurrentCustomer(
                    new CustomerSession.CustomerRetrievalListener() {

                        @Override
                        public void onCustomerRetrieved(Customer customer) {
                            try {
                                // Looks up the customer's default source. When one is found, the
                                // card is shown and its id becomes sourceId; any error leaves
                                // sourceId unchanged.
                                CustomerSource source = customer.getSourceById(customer.getDefaultSource());
                                if (source != null) {
                                    paymentFragment.updateSelectedCard(source.toString());
                                    sourceId = source.getId();
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "drawDefaultSource", e);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "drawDefaultSource " + errorCode + " - " + errorMessage);
                        }
                    }
            );
        }
    }
}
