/*
 * Stores a shipping address with the recipient's full name in the "address" table, and reads it
 * out to JSON under keys that differ from some column names. Setters are excluded from Jackson
 * binding and return the instance so calls can be chained. Two addresses count as equal when
 * street, city, state and zip match, and hashCode uses the same four values. Sorting is by full
 * name only, with addresses that have no name placed last.
 */
package me.taldenex.simpleprints.database.table;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Store shipping address and full name of user.
 */
@DatabaseTable(tableName = "address")
public class Address implements Serializable, Comparable<Address> {

    private static final String TAG = Address.class.getSimpleName();

    public static class Fields {
        public static final String ID = "id";
        public static final String CITY = "city";
        public static final String COUNTRY = "country";
        public static final String FULL_NAME = "full_name";
        public static final String STATE = "state";
        public static final String STATE_CODE = "state_code";
        public static final String STREET_ADDRESS = "street_address";
        public static final String ZIP = "zip";
    }

    /**
     * Without a preset value, the database assigns the id on insert. allowGeneratedIdInsert lets a
     * nonzero id that was set beforehand be inserted as given.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = Fields.ID, canBeNull = false)
    private long id;
    @DatabaseField(columnName = Fields.CITY)
    private String city;
    @DatabaseField(columnName = Fields.COUNTRY)
    private String country;
    @DatabaseField(columnName = Fields.FULL_NAME)
    private String fullName;
    @DatabaseField(columnName = Fields.STATE)
    private String state;
    @DatabaseField(columnName = Fields.STATE_CODE)
    private String stateCode;
    @DatabaseField(columnName = Fields.STREET_ADDRESS)
    private String streetAddress;
    @DatabaseField(columnName = Fields.ZIP)
    private String zip;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @JsonProperty("city")
    public String getCity() {
        return city;
    }

    @JsonProperty("country")
    public String getCountry() {
        return country;
    }

    /**
     * The JSON key is "fullname", while the column is "full_name".
     */
    @JsonProperty("fullname")
    public String getFullName() { return fullName; }

    @JsonProperty("state")
    public String getState() {
        return state;
    }

    /**
     * stateCode is excluded from JSON in both directions and is kept only in the database.
     */
    @JsonIgnore
    public String getStateCode() {
        return stateCode;
    }

    @JsonProperty("street_address")
    public String getStreetAddress() {
        return streetAddress;
    }

    /**
     * Written to JSON as "zip_code", although the column is "zip".
     */
    @JsonProperty("zip_code")
    public String getZip() {
        return zip;
    }

    /**
     * Returns this so setters chain, e.g. new Address().setCity(c).setZip(z). setStateCode returns
     * void and cannot be part of such a chain.
     */
    @JsonIgnore
    public Address setCity(String city) {
        this.city = city;

        return this;
    }

    @JsonIgnore
    public Address setCountry(String country) {
        this.country = country;

        return this;
    }

    @JsonIgnore
    public Address setFullName(String fullName) {
        this.fullName = fullName;

        return this;
    }

    @JsonIgnore
    public Address setState(String state) {
        this.state = state;

        return this;
    }

    @JsonIgnore
    public void setStateCode(String stateCode) { this.stateCode = stateCode; }

    @JsonIgnore
    public Address setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;

        return this;
    }

    @JsonIgnore
    public Address setZip(String zip) {
        this.zip = zip;

        return this;
    }

    /**
     * Compares only street address, city, state and zip; id, country, full name and state code are
     * ignored. TextUtils.equals treats two nulls as equal, so two all-null addresses are equal.
     */
    @Override
    public boolean equals(Object addressObj) {

        try {
            if (this == addressObj) {
                return true;
            }
            if (!(addressObj instanceof Address)) {
                return false;
            }

            Address address = (Address) addressObj;
            if (!TextUtils.equals(getStreetAddress(), address.getStreetAddress())) {
                return false;
            }

            if (!TextUtils.equals(getCity(), address.getCity())) {
                return false;
            }

            if (!TextUtils.equals(getState(), address.getState())) {
                return false;
            }
            if (!TextUtils.equals(getZip(), address.getZip())) {
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "equals", e);

            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal addresses always get the same
        // hash.
        return Arrays.hashCode(new Object[]{getStreetAddress(), getCity(), getState(), getZip()});
    }

    /**
     * Sorts by full name and puts null or empty names last. Example: "" against "Ann" returns 1,
     * "Ann" against "" returns -1, and two empty names return 0. Two non-empty names use
     * case-sensitive String.compareTo. This ordering does not depend on the fields that equals
     * uses.
     */
    @Override
    public int compareTo(Address address) {
        boolean thisEmpty = TextUtils.isEmpty(getFullName());
        boolean otherEmpty = TextUtils.isEmpty(address.getFullName());
        if (thisEmpty || otherEmpty) {
            return thisEmpty == otherEmpty ? 0 : (thisEmpty ? 1 : -1);
        }

        return getFullName().compareTo(address.getFullName());
    }

    @Override
    public String toString() {
        return "Address{" +
                "id=" + id +
                ", city='" + city + '\'' +
                ", country='" + country + '\'' +
                ", fullName='" + fullName + '\'' +
                ", state='" + state + '\'' +
                ", stateCode='" + stateCode + '\'' +
                ", streetAddress='" + streetAddress + '\'' +
                ", zip='" + zip + '\'' +
                '}';
    }
}
