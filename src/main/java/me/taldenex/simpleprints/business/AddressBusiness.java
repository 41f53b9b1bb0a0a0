/*
 * Static helpers that route address reads and writes to the AddressDataSource singleton obtained
 * from the given context. createAndUpdateAddress is the single entry for saving a form: it decides
 * between insert and update and fills all six fields before handing the object to the data source.
 */
package me.taldenex.simpleprints.business;

import android.content.Context;

import java.util.ArrayList;

import me.taldenex.simpleprints.database.datasource.AddressDataSource;
import me.taldenex.simpleprints.database.table.Address;

public class AddressBusiness {
    private final static String TAG = AddressBusiness.class.getSimpleName();

    private static boolean createAddress(Context context, Address address) {
        return AddressDataSource.getInstance(context).createAddress(address);
    }

    public static boolean createAndUpdateAddress(Context context,
                                                 Address currentAddress,
                                                 String city, String country,
                                                 String fullName, String state,
                                                 String streetAddress, String zip) {
        // Holds the data source's result, so false means the insert or update did not succeed.
        boolean isSuccessful;

        // if null this mean we are creating a new address
        if (currentAddress == null) {
            Address address = new Address();
            address.setCity(city);
            address.setCountry(country);
            address.setFullName(fullName);
            address.setState(state);
            address.setStreetAddress(streetAddress);
            address.setZip(zip);
            isSuccessful = createAddress(context, address);
        } else {
            // The passed object itself is changed before the update, so the caller sees the new
            // values even when the update reports failure.
            currentAddress.setCity(city);
            currentAddress.setCountry(country);
            currentAddress.setFullName(fullName);
            currentAddress.setState(state);
            currentAddress.setStreetAddress(streetAddress);
            currentAddress.setZip(zip);
            isSuccessful = updateAddress(context, currentAddress);
        }

        return isSuccessful;
    }

    public final static boolean deleteAddress(Context context, Address address) {
        return AddressDataSource.getInstance(context).deleteAddress(address);
    }

    public static ArrayList<Address> getAllAddresses(Context context) {
        return AddressDataSource.getInstance(context).getAllAddressed();
    }

    /**
     * Looks up by primary key; what comes back for an unknown key depends on the data source.
     */
    public static Address getAddressById(Context context, long pk) {
        return AddressDataSource.getInstance(context).getAddressById(pk);
    }

    private static boolean updateAddress(Context context, Address address) {
        return AddressDataSource.getInstance(context).updateAddress(address);
    }
}
