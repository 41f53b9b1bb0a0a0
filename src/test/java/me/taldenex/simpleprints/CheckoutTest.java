/*
 * Drives checkout end to end in Robolectric against a local server. Each test signs up with a book
 * and walks the book type and paper type screens into CheckoutActivity. It then adds recipients,
 * coupons, shipping and payment through the real views. The main looper is paused, so helpers such
 * as settle and waitForOrderTask move its clock by hand while server replies arrive on other
 * threads. Dialogs are reached through ShadowDialog's latest dialog, and outcomes are checked both
 * on screen and in the book the server holds. A static contacts provider feeds postal rows to the
 * contact-import test.
 */
package me.taldenex.simpleprints;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.stripe.android.CustomerSession;

import me.taldenex.simpleprints.bookTypeLayout.BookTypeActivity;
import me.taldenex.simpleprints.checkoutLayout.CheckoutActivity;
import me.taldenex.simpleprints.confirmationLayout.ConfirmationLayoutActivity;
import me.taldenex.simpleprints.data.local.ProductLocalDataSource;
import me.taldenex.simpleprints.database.table.Address;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.injection.Injection;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Checkout: recipients and addresses, price, coupon, contact, payment, placing the order. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CheckoutTest {

    /**
     * A card source in JSON form; checkout shows it masked as "**** 4242", taken from its last4
     * field. Tests that set it as the default source start with a card on file.
     */
    private static final String CARD = "{\"id\":\"src_4242\",\"object\":\"source\",\"type\":\"card\",\"card\":{\"brand\":\"Visa\",\"last4\":\"4242\"}}";

    private LocalServer server;
    private Book book;

    @Before
    public void setUp() throws Exception {
        // The server handle lets a test choose, through setPaid, whether orders get charged.
        server = LocalServers.start();
        // Cleared before and after each test so a card set by one test never shows up in the next;
        // the unpaid test depends on starting with no card.
        CustomerSession.setDefaultSourceForTest(null);
        book = PurchaseTestSupport.signUpWithBook();
    }

    @After
    public void tearDown() {
        CustomerSession.setDefaultSourceForTest(null);
        PurchaseTestSupport.closeAll();
    }

    /** The book type and paper type as the user picks them for a soft cover: the paper type's Next opens checkout. */
    private CheckoutActivity openCheckout() throws Exception {
        Activity bookType = PurchaseTestSupport.open(new Intent(PurchaseTestSupport.app(), BookTypeActivity.class)
                .putExtra("book_pk", book.getPk()));
        RecyclerView types = bookType.findViewById(R.id.fragment_book_type_recycler_view);
        // The two rows must be drawn before the soft cover row can be found by id; unlike the
        // catalog wait below, this result is not asserted.
        TestScreens.waitUntil(() -> types.getChildCount() == 2);
        // The catalog the screen asked for is stored before the user taps on, as a network delivers it.
        assertTrue(TestScreens.waitUntil(() -> !ProductLocalDataSource.getInstance(bookType).getProducts().isEmpty()));
        bookType.findViewById(R.id.row_soft_cover_8_8_description_layout).performClick();
        Activity paperType = PurchaseTestSupport.open(TestScreens.waitForNextActivity(bookType));
        // Next is tapped only after PurchaseTestSupport reports a non-empty cart revision.
        TestScreens.waitUntil(() -> !PurchaseTestSupport.cartRevision().isEmpty());
        paperType.findViewById(R.id.action_bar_right_button).performClick();
        CheckoutActivity checkout = (CheckoutActivity) PurchaseTestSupport.open(TestScreens.waitForNextActivity(paperType));
        // Lets checkout's first replies land and be drawn before any assertion reads the screen.
        settle();
        return checkout;
    }

    /** Runs the main looper for half a second, drawing what shows, while replies arrive. */
    private static void settle() throws InterruptedException {
        // Ten rounds of 50 ms. Each round moves the paused main looper's clock by 50 ms, then
        // sleeps 50 ms of real time so background threads can post their results: 500 ms of each
        // in total.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The latest alert's message, once one other than the one given shows. */
    private static String alertAfter(Dialog before) throws InterruptedException {
        // Waits for a showing AlertDialog other than the one passed in; with null, any such alert
        // counts. The earlier dialog has to be excluded because getLatestDialog keeps returning
        // the last dialog shown, even after it is dismissed.
        TestScreens.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Places the order and says yes to the alert that asks to confirm it; returns that alert. */
    private static Dialog placeAndConfirmOrder(CheckoutActivity checkout) throws InterruptedException {
        checkout.findViewById(R.id.checkout_place_order).performClick();
        // Place order first opens a confirmation alert; settle lets it finish showing before its
        // positive button is looked up.
        TestScreens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        settle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returned so callers can tell the next alert apart from this confirmation.
        return confirm;
    }

    /** Runs the main looper's clock, on which the order's task is polled every 2 s, until the outcome shows. */
    private static void waitForOrderTask(java.util.function.BooleanSupplier outcome) throws InterruptedException {
        TestScreens.waitUntil(() -> {
            // Each check moves the looper clock 200 ms, so ten checks make up one 2 s poll of the
            // order task. In paused mode the poll would never run without this.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return outcome.getAsBoolean();
        });
    }

    /** Adds a recipient on the address screen: the street is picked from the place suggestions. */
    private void addRecipient(CheckoutActivity checkout) throws Exception {
        checkout.findViewById(R.id.checkout_shipping_address_add_recipient).performClick();
        // The address screen is started for a result; its intent is kept so the result can be
        // handed back to checkout later.
        Intent intent = shadowOf(checkout).getNextStartedActivityForResult().intent;
        // Robolectric also records a started-for-result launch in the plain started-activity
        // queue. Taking it out here keeps the paid test's wait for the confirmation screen from
        // returning this address launch instead.
        shadowOf(checkout).getNextStartedActivity();
        Activity address = PurchaseTestSupport.open(intent);
        type(address, R.id.shipping_address_full_name_field, "Ann Lee");
        // A partial street makes the screen offer place suggestions. Picking the first one fills
        // city, state and zip, checked below as Mountain View in California.
        type(address, R.id.shipping_address_street_field, "1600 amph");
        RecyclerView places = address.findViewById(R.id.shipping_address_place_list_recycler_view);
        assertTrue(TestScreens.waitUntil(() -> places.getChildCount() > 0));
        places.getChildAt(0).findViewById(R.id.row_place_title).performClick();
        // The zip filling in is the sign that the picked place's details have arrived.
        TestScreens.waitUntil(() -> text(address, R.id.shipping_address_zip_field).length() > 0);
        assertEquals("Mountain View", text(address, R.id.shipping_address_city_field));
        assertEquals("California", ((Spinner) address.findViewById(R.id.shipping_address_state_us_selector)).getSelectedItem());
        address.findViewById(R.id.action_bar_right_button).performClick();
        // Done with a complete address finishes the screen; returnResult then passes its result to
        // checkout.
        assertTrue(TestScreens.waitUntil(address::isFinishing));
        PurchaseTestSupport.returnResult(address, intent);
        // Place order becomes enabled once checkout has the recipient, which marks the end of
        // adding one.
        TestScreens.waitUntil(() -> checkout.findViewById(R.id.checkout_place_order).isEnabled());
    }

    private static void enterCoupon(CheckoutActivity checkout, String code) throws InterruptedException {
        checkout.findViewById(R.id.checkout_enter_promo_code).performClick();
        // Lets the promo dialog show before its field is looked up.
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_promo_code_edit_text)).setText(code);
        dialog.findViewById(R.id.dialog_promo_code_yes).performClick();
        // Returns once Place order is enabled, whether the code was taken or not; the
        // invalid-coupon test waits separately for the refusal alert.
        TestScreens.waitUntil(() -> checkout.findViewById(R.id.checkout_place_order).isEnabled());
    }

    @Test
    public void paidOrderIsPlacedAndConfirmationOpens() throws Exception {
        CustomerSession.setDefaultSourceForTest(CARD);
        // Both a card on file and a server that charges are needed for the order to go through.
        server.setPaid(true);
        CheckoutActivity checkout = openCheckout();
        assertEquals("**** 4242", text(checkout, R.id.checkout_payment_card_information_number));
        addRecipient(checkout);
        assertEquals("Ann Lee", text(checkout, R.id.address_row_full_name_label));
        // The total before any coupon, gift box or faster shipping is chosen.
        assertEquals("$27.98", text(checkout, R.id.checkout_total_price_label));

        enterCoupon(checkout, "SAVE20");
        assertEquals("SAVE20", text(checkout, R.id.checkout_applied_promo_code));
        checkout.findViewById(R.id.checkout_more_shipping_options_button).performClick();
        settle();
        Dialog shipping = ShadowDialog.getLatestDialog();
        // The third child of the options layout is the radio group. Its second button is the
        // option the wait below expects to read "Expedited".
        RadioGroup options = (RadioGroup) ((ViewGroup) shipping.findViewById(R.id.options_layout)).getChildAt(2);
        options.getChildAt(1).performClick();
        shipping.findViewById(R.id.select_shipping_option).performClick();
        TestScreens.waitUntil(() -> text(checkout, R.id.checkout_shipping_method_description).equals("Expedited"));
        checkout.findViewById(R.id.row_checkout_gift_box_toggle_button).performClick();
        // 19.99 book + 9.99 gift box, 20% off, + 14.99 expedited shipping
        assertTrue(TestScreens.waitUntil(() -> text(checkout, R.id.checkout_total_price_label).equals("$38.97")));
        // The 20% applies only to book and gift box. 29.98 × 0.2 = 5.996, shown as -$6.00; 29.98 −
        // 5.996 = 23.984, plus 14.99 gives 38.974, shown as $38.97.
        assertEquals("-$6.00", text(checkout, R.id.checkout_discount_price_label));
        // The confirmation message is later expected to repeat this email.
        type(checkout, R.id.checkout_contact_info_email, "ann@example.com");

        placeAndConfirmOrder(checkout);
        // A one-slot array, because the lambda may set an element but not reassign a captured
        // local.
        Intent[] next = {null};
        // The confirmation screen is the next activity checkout starts once the order task
        // succeeds.
        waitForOrderTask(() -> (next[0] = shadowOf(checkout).getNextStartedActivity()) != null);
        assertEquals(ConfirmationLayoutActivity.class.getName(), next[0].getComponent().getClassName());
        Activity confirmation = PurchaseTestSupport.open(next[0]);
        assertTrue(text(confirmation, R.id.confirmation_layout_message).contains("ann@example.com"));
        // One purchased order of quantity 1 on the server shows the order was placed once, for the
        // single recipient.
        JSONArray orders = PurchaseTestSupport.serverBook(book.getPk()).getJSONArray("purchased_orders");
        assertEquals(1, orders.length());
        assertEquals(1, orders.getJSONObject(0).getInt("quantity"));
    }

    @Test
    public void unpaidOrderIsRefusedAndNothingIsOrdered() throws Exception {
        CheckoutActivity checkout = openCheckout();
        // With no default card, the payment row shows a prompt instead of a masked number.
        assertEquals("Enter credit card", text(checkout, R.id.checkout_payment_card_information_number));
        addRecipient(checkout);
        type(checkout, R.id.checkout_contact_info_email, "ann@example.com");
        // No confirmation alert comes first here: the first alert asks for payment, and the server
        // records no orders.
        checkout.findViewById(R.id.checkout_place_order).performClick();
        assertEquals("Please enter your payment details.", alertAfter(null));
        assertEquals(0, PurchaseTestSupport.serverBook(book.getPk()).getJSONArray("purchased_orders").length());
    }

    @Test
    public void aCardTheServerDoesNotChargeShowsTheServersReason() throws Exception {
        CustomerSession.setDefaultSourceForTest(CARD);
        // A card is on file but setPaid(true) is not called. The server's refusal text reaches the
        // user in an alert that follows the confirmation.
        CheckoutActivity checkout = openCheckout();
        addRecipient(checkout);
        type(checkout, R.id.checkout_contact_info_email, "ann@example.com");
        Dialog confirm = placeAndConfirmOrder(checkout);
        // The wait skips the confirmation alert, which stays the latest dialog until the server's
        // reply shows another.
        waitForOrderTask(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Payment required: the card was not charged.", alertAfter(confirm));
        assertEquals(0, PurchaseTestSupport.serverBook(book.getPk()).getJSONArray("purchased_orders").length());
    }

    @Test
    public void recipientWithoutStreetAddressIsNotSaved() throws Exception {
        CheckoutActivity checkout = openCheckout();
        checkout.findViewById(R.id.checkout_shipping_address_add_recipient).performClick();
        Activity address = PurchaseTestSupport.open(shadowOf(checkout).getNextStartedActivityForResult().intent);
        type(address, R.id.shipping_address_full_name_field, "Ann Lee");
        // City filled but no street: saving must fail with the street field's error and leave the
        // screen open.
        type(address, R.id.shipping_address_city_field, "Springfield");
        address.findViewById(R.id.action_bar_right_button).performClick();
        settle();
        assertEquals("Please enter the street address", ((EditText) address.findViewById(R.id.shipping_address_street_field)).getError().toString());
        assertFalse(address.isFinishing());
    }

    @Test
    public void invalidCouponIsRefusedAndNotApplied() throws Exception {
        CheckoutActivity checkout = openCheckout();
        addRecipient(checkout);
        // The dialog showing before the coupon, so the refusal alert can be told apart from it.
        Dialog before = ShadowDialog.getLatestDialog();
        enterCoupon(checkout, "NOPE");
        assertEquals("Sorry, the promo code NOPE has expired.", alertAfter(before));
        // The refused code is not shown as applied, and the total stays at the pre-coupon $27.98.
        assertEquals(View.GONE, checkout.findViewById(R.id.checkout_applied_promo_code).getVisibility());
        assertEquals("$27.98", text(checkout, R.id.checkout_total_price_label));
    }

    @Test
    public void quantityOfZeroOrdersNothingAndBelowZeroRemovesTheRecipient() throws Exception {
        CheckoutActivity checkout = openCheckout();
        addRecipient(checkout);
        // The recipient starts at quantity 1, so one decrease gives 0. The recipient stays, but
        // order details hide and ordering is disabled.
        checkout.findViewById(R.id.address_row_decrease_button).performClick();
        settle();
        assertEquals("0", text(checkout, R.id.address_row_quantity_field));
        assertEquals(View.GONE, checkout.findViewById(R.id.checkout_order_detail_fragment_content).getVisibility());
        assertFalse(checkout.findViewById(R.id.checkout_place_order).isEnabled());

        // A second decrease, below zero, asks to remove the recipient; saying yes brings back the
        // add-recipient button.
        checkout.findViewById(R.id.address_row_decrease_button).performClick();
        settle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to remove this recipient from the order?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.checkout_shipping_address_add_recipient).getVisibility());
    }

    /** The host's contacts provider, giving the postal addresses of the contacts a test makes. */
    public static class Contacts extends ContentProvider {
        /**
         * The fixed columns every query returns, whatever projection is asked for.
         */
        static final String[] COLUMNS = {StructuredPostal.DISPLAY_NAME, StructuredPostal.STREET, StructuredPostal.CITY,
                StructuredPostal.REGION, StructuredPostal.POSTCODE, StructuredPostal.COUNTRY};
        /**
         * Static because Robolectric builds the provider instance and the test cannot reach it.
         * The rows outlive a single test, so a test clears them before adding its own.
         */
        static final List<Object[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The uri, projection, selection and sort order are ignored: each query returns every
            // row of ROWS, in the order added.
            MatrixCursor rows = new MatrixCursor(COLUMNS);
            for (Object[] row : ROWS) rows.addRow(row);
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is written: insert gives null, and delete and update report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void contactAddressIsCorrectedByTheGeocoder() throws Exception {
        // Registers the provider under the contacts authority so the app's contact queries reach
        // it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Contacts.ROWS.clear();
        Contacts.ROWS.add(new Object[]{"Bob Stone", "1600 Amphitheatre Pkwy", "Mountain View", "CA", "94043", "United States"});
        // READ_CONTACTS is granted before the screens open, ahead of the import reading the
        // provider.
        shadowOf((Application) PurchaseTestSupport.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        CheckoutActivity checkout = openCheckout();
        checkout.findViewById(R.id.checkout_shipping_address_add_recipient).performClick();
        Activity address = PurchaseTestSupport.open(shadowOf(checkout).getNextStartedActivityForResult().intent);
        address.findViewById(R.id.shipping_address_import_from_contacts).performClick();
        Intent pick = shadowOf(address).getNextStartedActivityForResult().intent;
        Activity contacts = PurchaseTestSupport.open(pick);
        ListView list = contacts.findViewById(R.id.contact_list);
        TestScreens.waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Bob Stone", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        // Picking the single row and handing the result back fills the address screen from that
        // contact.
        list.performItemClick(list.getChildAt(0), 0, 0);
        PurchaseTestSupport.returnResult(contacts, pick);
        settle();
        assertEquals("1600 Amphitheatre Pkwy", text(address, R.id.shipping_address_street_field));

        // Saving checks the address, and a compare dialog offers the corrected form.
        address.findViewById(R.id.action_bar_right_button).performClick();
        // Other dialogs may be the latest first; the wait lasts until the latest one holds the
        // use-suggested button.
        TestScreens.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_comparing_address_use_suggested_button) != null);
        settle();
        Dialog compare = ShadowDialog.getLatestDialog();
        assertEquals("1600 Amphitheatre Parkway, Mountain View, California, 94043, United States",
                ((TextView) compare.findViewById(R.id.dialog_comparing_address_suggested_text)).getText().toString());
        // Taking the suggestion saves the corrected street. The name is kept from the contact, and
        // the state stays as the two-letter code "CA".
        compare.findViewById(R.id.dialog_comparing_address_use_suggested_button).performClick();
        assertTrue(TestScreens.waitUntil(address::isFinishing));
        Address saved = Injection.provideAddressRepository(PurchaseTestSupport.app()).getAllAddresses().get(0);
        assertEquals("Bob Stone", saved.getFullName());
        assertEquals("1600 Amphitheatre Parkway", saved.getStreetAddress());
        assertEquals("CA", saved.getStateCode());
    }
}
