/*
 * Wraps an Address for one shipping destination, together with the copy count sent there and the
 * available and chosen shipping options. For JSON it flattens the address into city, country,
 * fullname, state, street_address and zip_code properties and hides the Address object itself. The
 * shipping fields are kept for the app and marked out of JSON. Every address-backed getter reads
 * through the wrapped Address, so a null address makes them throw a NullPointerException.
 */
package me.taldenex.simpleprints.database.table;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class Recipient implements Serializable {
    private static final String TAG = Recipient.class.getSimpleName();

    private Address address;
    private int quantity;
    private List<ShippingOptions> shippingOptionsList;
    private ShippingOptions selectedShippingMethod;

    /**
     * Quantity starts at 0 and the shipping fields start null until their setters are called.
     */
    public Recipient(Address address) {
        this.address = address;
    }

    @JsonIgnore
    public Address getAddress() {
        return address;
    }

    @JsonProperty("city")
    public String getCity() {
        return address.getCity();
    }

    @JsonProperty("country")
    public String getCountry() {
        return address.getCountry();
    }

    @JsonProperty("fullname")
    public String getFullName() {
        return address.getFullName();
    }

    @JsonProperty("quantity")
    public int getQuantity() {
        return quantity;
    }

    @JsonIgnore
    public ShippingOptions getSelectedShippingMethod() {
        return selectedShippingMethod;
    }

    @JsonProperty("state")
    public String getState() {
        return address.getState();
    }

    @JsonProperty("street_address")
    public String getStreetAddress() {
        return address.getStreetAddress();
    }

    @JsonProperty("zip_code")
    public String getZipCode() {
        return address.getZip();
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    @JsonIgnore
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @JsonIgnore
    public void setSelectedShippingMethod(ShippingOptions selectedShipping) {
        this.selectedShippingMethod = selectedShipping;
    }

    /**
     * Concatenates the six trimmed address fields with no separator, so two recipients with the
     * same address text share a key. For example, city " Austin " and zip "78701 " contribute
     * "Austin" and "78701". Any null field throws a NullPointerException on trim().
     */
    public String getRecipientKey() {
        return getCity().trim() + getCountry().trim() + getFullName().trim() + getState().trim() + getStreetAddress().trim() + getZipCode().trim();
    }

    public String getStateCode() {
        return address.getStateCode();
    }

    public List<ShippingOptions> getShippingOptionsList() {
        return shippingOptionsList;
    }

    public void setShippingOptionsList(List<ShippingOptions> shippingOptionsList) {
        this.shippingOptionsList = shippingOptionsList;
    }

    @Override
    public String toString() {
        return "Recipient{" +
                "address=" + address +
                ", quantity=" + quantity +
                ", shippingOptionsList=" + shippingOptionsList +
                ", selectedShippingMethod=" + selectedShippingMethod +
                '}';
    }
}
