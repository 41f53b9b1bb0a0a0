/*
 * Gives screens one entry point for addresses: saved Address records are created, read, updated
 * and deleted through the local AddressDataSource, and place search, place detail and address
 * correction are handed to GooglePlaceNetwork. Each network method wraps the caller's listener in
 * an anonymous listener that forwards onSuccess and onFailed unchanged, so results arrive as the
 * network delivers them. Both dependencies are fixed when the single instance is first built.
 */
package me.taldenex.simpleprints.data.repository;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.database.datasource.AddressDataSource;
import me.taldenex.simpleprints.database.table.Address;
import me.taldenex.simpleprints.listener.OnGetPlaceDetailListener;
import me.taldenex.simpleprints.listener.OnGetPlaceListListener;
import me.taldenex.simpleprints.network.GooglePlaceNetwork;
import me.taldenex.simpleprints.network.googleAPI.Prediction;

/**
 * Repository for {@link Address} objects: stored addresses come from the local data source,
 * place lookups go through {@link GooglePlaceNetwork}.
 */
public class AddressRepository {
    private final static String TAG = "AddressRepository";
    private static AddressRepository INSTANCE;

    private final AddressDataSource addressDataSource;
    private final GooglePlaceNetwork network;

    /**
     * The arguments are used only when no instance exists; later calls get the first instance
     * regardless of what they pass, until destroyInstance resets it.
     */
    public static AddressRepository getInstance(AddressDataSource addressDataSource,
                                                GooglePlaceNetwork network) {
        if (INSTANCE == null) {
            INSTANCE = new AddressRepository(addressDataSource, network);
        }

        return INSTANCE;

    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    private AddressRepository(AddressDataSource addressDataSource,
                              GooglePlaceNetwork network) {

        // Both dependencies are checked, so a null one throws NullPointerException at construction
        // rather than on the first call.
        this.addressDataSource = Preconditions.checkNotNull(addressDataSource);
        this.network = Preconditions.checkNotNull(network);
    }

    public void deleteAddress(Address address) {
        addressDataSource.deleteAddress(address);
    }

    public void createAddress(Address address) {
        addressDataSource.createAddress(address);
    }

    public void updateAddress(Address address) {
        addressDataSource.updateAddress(address);
    }

    public Address getAddressById(long addressPk) {
        return addressDataSource.getAddressById(addressPk);
    }

    public ArrayList<Address> getAllAddresses() {
        return addressDataSource.getAllAddressed();
    }

    public void getPlaceList(String placeQuery, String countryCode, final OnGetPlaceListListener listener) {
        // The query and country code go to the network as given; the prediction list and any
        // Throwable are passed on to the caller's listener without change.
        network.getPlaces(placeQuery, countryCode, new OnGetPlaceListListener() {
            @Override
            public void onSuccess(List<Prediction> predictions) {
                listener.onSuccess(predictions);
            }

            @Override
            public void onFailed(Throwable throwable) {
                listener.onFailed(throwable);
            }



        });
    }

    public void getPlaceDetail(String placeId, final OnGetPlaceDetailListener listener) {
        network.getPlaceDetail(placeId, new OnGetPlaceDetailListener() {
            @Override
            public void onSuccess(Address address) {
                listener.onSuccess(address);
            }

            @Override
            public void onFailed(Throwable throwable) {
                listener.onFailed(throwable);
            }

        });
    }

    public void getCorrectAddress(Address address, final OnGetPlaceDetailListener listener) {
        // The Address given to onSuccess is the one the network returns, which shadows the
        // method's own parameter; the address passed in is never handed back to the listener.
        network.getCorrectPlace(address, new OnGetPlaceDetailListener() {
            @Override
            public void onSuccess(Address address) {
                listener.onSuccess(address);
            }

            @Override
            public void onFailed(Throwable throwable) {
                listener.onFailed(throwable);
            }
        });
    }
}
