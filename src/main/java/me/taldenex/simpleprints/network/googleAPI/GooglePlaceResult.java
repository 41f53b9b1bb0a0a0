package me.taldenex.simpleprints.network.googleAPI;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One place (details "result" or a geocode result); only its address components are mapped.
 */
public class GooglePlaceResult {

    @SerializedName("address_components")
    private List<AddressComponent> addressComponents;

    public List<AddressComponent> getAddressComponents() {
        return addressComponents;
    }
}
