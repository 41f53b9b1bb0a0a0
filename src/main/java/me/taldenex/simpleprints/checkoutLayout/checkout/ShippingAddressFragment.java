/*
 * Runs the shipping-recipient step of checkout. It shows the first stored address from
 * AddressRepository as a table row with quantity buttons, or an add-recipient prompt when none is
 * stored. A map from address id to Recipient keeps quantities across redraws. Quantity changes and
 * removals refresh that map against the repository and post a RecalculatePriceOfOrderData event on
 * the app bus, while getRecipientList and getRecipient return recipients whose quantity is above
 * zero. Tapping a row or the prompt opens ShippingAddressActivity through CheckoutActivity, and
 * reloadAddresses redraws and recalculates; it does nothing until the view exists, because both of
 * its steps check rootView first.
 */
package me.taldenex.simpleprints.checkoutLayout.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import me.taldenex.simpleprints.Config;
import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.bus.SimplePrintsBus;
import me.taldenex.simpleprints.bus.data.RecalculatePriceOfOrderData;
import me.taldenex.simpleprints.business.CheckoutBusiness;
import me.taldenex.simpleprints.checkoutLayout.CheckoutActivity;
import me.taldenex.simpleprints.data.repository.AddressRepository;
import me.taldenex.simpleprints.data.repository.AnalyticsRepository;
import me.taldenex.simpleprints.database.table.Address;
import me.taldenex.simpleprints.database.table.Recipient;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.shippingAddressLayout.ShippingAddressActivity;

public class ShippingAddressFragment extends Fragment {

    public static final String TAG = "ShippingAddressFragment";

    protected View rootView;

    private static WeakReference<ShippingAddressFragment> fragment;

    /**
     * Keyed by address id and kept on the fragment object, so a recipient's quantity survives row
     * rebuilds; rebuildListOfRecipients replaces the whole map and drops entries whose address has
     * gone.
     */
    private HashMap<Long, Recipient> recipients = new HashMap<>();


    @BindView(R.id.checkout_shipping_address_recipient_list)
    protected TableLayout addressesTable;

    @BindView(R.id.checkout_holiday_delivery)
    protected TextView holidayDeliveryTextView;

    @BindView(R.id.checkout_shipping_address_add_recipient)
    protected TextView addRecipientTextView;

    /**
     * Looked up in ServiceRegistry and cast when the fragment object is constructed, before any
     * view exists.
     */
    private CheckoutBusiness checkoutBusiness = (CheckoutBusiness) ServiceRegistry.getService(CheckoutBusiness.TAG);

    // MARK: Repositories (set in onCreateView, once there is an activity)
    private AddressRepository addressRepository;
    private AnalyticsRepository analyticsRepository;

    /**
     * Same weakly held single-instance pattern as the other checkout fragments, but without
     * arguments.
     */
    public static ShippingAddressFragment getInstance() {
        ShippingAddressFragment instance = fragment == null ? null : fragment.get();
        if (instance == null) {
            instance = new ShippingAddressFragment();
            fragment = new WeakReference<>(instance);
        }
        return instance;
    }


    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Repositories are set before inflating, because drawFragment reads addresses straight
        // away.
        addressRepository = Injection.provideAddressRepository(super.getActivity());
        analyticsRepository = Injection.provideAnalyticsRepository(super.getActivity());
        rootView = inflater.inflate(R.layout.fragment_checkout_shipping_address, container, false);
        ButterKnife.bind(this, rootView);
        SimplePrintsBus.getBus().register(this);
        drawFragment();
        addShippingAddressOnClick();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        rootView = null;
        // With the table nulled, changeQuantityOfOrder returns early for listeners or reloads that
        // fire after detach.
        addressesTable = null;
        SimplePrintsBus.getBus().unregister(this);
    }

    private void addShippingAddressOnClick() {
        // A null address makes onShippingAddressClick open the editor without an address extra,
        // that is, to create a new address.
        addRecipientTextView.setOnClickListener(view -> onShippingAddressClick(null));
    }


    private void drawFragment() {
        showHolidayDelivery();
        rebuildAddressUi();
    }

    private void showHolidayDelivery() {
        holidayDeliveryTextView.setVisibility(Config.activity.HIDE_HOLIDAY_DELIVERY_NOTIFICATION ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the first stored address as a row, or the "add recipient" prompt if there is none.
     */
    private void rebuildAddressUi() {

        // Returns early before the view exists or after detach, for example when reloadAddresses
        // is called at those times.
        if (rootView == null || super.getActivity() == null) {
            return;
        }

        // Clearing first keeps the table at no more than one row, since only one address is added
        // below.
        addressesTable.removeAllViews();

        final List<Address> addresses = addressRepository.getAllAddresses();

        if (addresses != null && addresses.size() > 0) {
            // Only the first stored address is drawn; other stored addresses get no row and no
            // Recipient entry here.
            addAddressRowToView(addresses.get(0));
            addRecipientTextView.setVisibility(View.GONE);
            final View quantityLabel = rootView.findViewById(R.id.quantity_label);
            quantityLabel.setVisibility(View.VISIBLE);
        } else {
            final View quantityLabel = rootView.findViewById(R.id.quantity_label);
            quantityLabel.setVisibility(View.GONE);
            addRecipientTextView.setVisibility(View.VISIBLE);
        }
    }

    private void addAddressRowToView(final Address address) {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Inflated with the table as parent for layout params but not attached, then added
        // explicitly on the next line.
        final TableRow addressRow = (TableRow) inflater.inflate(R.layout.address_row, addressesTable, false);
        addressesTable.addView(addressRow);

        final TextView fullnameLabel = addressRow.findViewById(R.id.address_row_full_name_label);

        fullnameLabel.setText(address.getFullName());

        // Fills the address_row_label format with the city and the state code that
        // CheckoutBusiness derives for this address.
        final String formattedAddressWithStateCode = super.getString(R.string.address_row_label, address.getCity(), checkoutBusiness.getStateCode(super.getActivity(), address));
        final TextView addressLabel = addressRow.findViewById(R.id.address_row_address_label);
        addressLabel.setText(formattedAddressWithStateCode);
        addressRow.setOnClickListener(view -> onShippingAddressClick(address));

        Recipient recipient;

        // An existing recipient is reused, so its quantity is kept when the row is redrawn after
        // an edit.
        if (recipients.containsKey(address.getId())) {
            recipient = recipients.get(address.getId());
            /* If the country in the Recipient's current Address isn't the same, we need to clear
             * the shipping options. These will be reloaded in the following steps. */
            if (!recipient.getAddress().getCountry().equals(address.getCountry())) {

                recipient.setSelectedShippingMethod(null);
                recipient.setShippingOptionsList(null);
                recipients.put(address.getId(), recipient);
            }
        } else {
            // A new address starts at quantity 1, so it counts in getRecipientList right away.
            recipient = new Recipient(address);
            recipient.setQuantity(1);
            recipients.put(address.getId(), recipient);
        }

        final EditText quantityField = addressRow.findViewById(R.id.address_row_quantity_field);
        final String quantity = String.valueOf(recipient.getQuantity());
        quantityField.setText(quantity);

        final Button increaseButton = addressRow.findViewById(R.id.address_row_increase_button);
        final Button decreaseButton = addressRow.findViewById(R.id.address_row_decrease_button);

        setIncreaseButtonListener(increaseButton, quantityField, recipient);
        setDecreaseButtonListener(decreaseButton, quantityField, recipient, address);
    }

    private void setIncreaseButtonListener(Button increaseButton, final EditText quantityField, final Recipient recipient) {
        increaseButton.setOnClickListener(view -> {
            // The quantity is read from the field text, not from the Recipient, and then written
            // to both; for example, a field showing "2" becomes "3" and the recipient's quantity
            // becomes 3.
            int quantity = checkoutBusiness.getQuantityFromEditText(quantityField);
            quantityField.setText(String.valueOf(quantity + 1));
            recipient.setQuantity(quantity + 1);
            changeQuantityOfOrder();
            // Sent on every tap, after the recalculation event has been posted.
            analyticsRepository.sendAddToCartEvent();
        });
    }

    /**
     * Decreasing below zero asks whether the recipient's address should be removed.
     */
    private void setDecreaseButtonListener(Button decreaseButton, final EditText quantityField, final Recipient recipient, final Address address) {
        decreaseButton.setOnClickListener(view -> {
            // Example: a field showing "1" becomes 0 and the recipient drops out of
            // getRecipientList; a field showing "0" gives -1, which opens the removal dialog and
            // leaves the quantity unchanged.
            int quantity = checkoutBusiness.getQuantityFromEditText(quantityField);
            int decreased = quantity - 1;
            if (decreased >= 0) {
                decreased = Math.max(0, decreased);
                quantityField.setText(String.valueOf(decreased));
                recipient.setQuantity(decreased);
                changeQuantityOfOrder();
            } else {
                onShippingAddressRemoved(address);
            }
        });
    }

    private void changeQuantityOfOrder() {

        // Same guard as rebuildAddressUi, plus the table check that onDetach enables by nulling
        // addressesTable.
        if (rootView == null || super.getActivity() == null || addressesTable == null) {
            return;
        }

        // Refreshes the map against the repository first, so recipients whose address was deleted
        // are gone before the price event goes out.
        rebuildListOfRecipients();
        List<Recipient> recipients;

        recipients = new ArrayList<>();

        for (Recipient recipient : this.recipients.values()) {
            if (recipient.getQuantity() > 0) {
                recipients.add(recipient);
            }
        }

        final RecalculatePriceOfOrderData recalculatePriceOfOrderEvent = new RecalculatePriceOfOrderData();
        // The event is posted empty, so it only signals that quantities or recipients changed.
        SimplePrintsBus.getBus().post(recalculatePriceOfOrderEvent);
    }

    private void rebuildListOfRecipients() {

        // We need to rebuild the list of addresses. Address might have been modified and trying to access the Address objects right
        // now would fail as the Address inside the Recipient objects would be different objects. This is only while recalculating the price.

        HashMap<Long, Recipient> newListOfAddresses = new HashMap<>();

        for (Recipient recipient : this.recipients.values()) {
            final Address recipientAddress = recipient.getAddress();
            // Each recipient is given the repository's current copy of its address, looked up by
            // id; a null result, meaning the address was deleted, leaves that recipient out of the
            // new map.
            final Address updatedAddress = addressRepository.getAddressById(recipientAddress.getId());

            if (updatedAddress != null) {
                recipient.setAddress(updatedAddress);
                newListOfAddresses.put(updatedAddress.getId(), recipient);
            }
        }

        // The old map is emptied and replaced, so only recipients whose address still resolves
        // keep their quantities; for example, after removeRecipient deletes address 5, the entry
        // for 5 is gone.
        recipients.clear();
        recipients = newListOfAddresses;
    }

    /**
     * @return all recipients with a quantity above zero
     */
    public List<Recipient> getRecipientList() {

        // A new list is built on each call, but its Recipient objects are the same ones the
        // quantity buttons update.
        final List<Recipient> result = new ArrayList<>();
        if (recipients == null) {
            return result;
        }
        Collection<Recipient> recipients = this.recipients.values();
        if (recipients == null) {
            return result;
        }
        for (Recipient recipient : this.recipients.values()) {
            // The order follows HashMap iteration, not the order in which addresses were drawn.
            if (recipient.getQuantity() > 0) {
                result.add(recipient);
            }
        }

        return result;
    }


    /**
     * attention!!! This method will only give you the first address in the list, full list using getRecipientList();
     * @return the first recipient with a quantity above zero, or null
     */
    public Recipient getRecipient() {

        if (recipients == null) {
            return null;
        }

        Collection<Recipient> recipients = this.recipients.values();
        if (recipients == null) {
            return null;
        }
        // "First" means first in HashMap iteration order, which need not be the drawn address.
        for (Recipient recipient : this.recipients.values()) {
            if (recipient.getQuantity() > 0) {
                return recipient;
            }
        }

        return null;
    }

    /**
     * @param address Optional Address if clicking to edit a Address or null if to create a new Address
     *
     */
    private void onShippingAddressClick(Address address) {

        Intent shippingAddressActivityIntent = new Intent(super.getActivity(), ShippingAddressActivity.class);
        if (address != null) {
            shippingAddressActivityIntent.putExtra("address", address);
        }

        // Started from the activity, so the result goes to CheckoutActivity's onActivityResult
        // rather than to this fragment.
        getCheckoutActivity().startActivityForResult(shippingAddressActivityIntent, 10020);
    }

    private void onShippingAddressRemoved(final Address address) {
        // The recipient is removed only when the dialog invokes the listener passed here.
        getCheckoutActivity().showConfirmDialog(
                super.getString(R.string.app_name),
                super.getString(R.string.remove_recipient_confirm),
                (dialog, which) -> removeRecipient(address)
        );
    }

    private void removeRecipient(Address address) {
        // Deleting and then reloading redraws the table and rebuilds the map, which drops this
        // recipient because its address no longer resolves by id.
        addressRepository.deleteAddress(address);
        reloadAddresses();
    }

    public void reloadAddresses() {
        // Public so the host can redraw after address edits; both steps return early when there is
        // no view.
        rebuildAddressUi();
        changeQuantityOfOrder();
    }

    private CheckoutActivity getCheckoutActivity() {
        // The cast assumes the host is CheckoutActivity; any other host throws ClassCastException.
        return (CheckoutActivity) super.getActivity();
    }
}
