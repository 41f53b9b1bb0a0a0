package me.taldenex.simpleprints.network.googleAPI;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One part of an address, e.g. long_name "Springfield" with types ["locality", "political"].
 */
public class AddressComponent {

    @SerializedName("long_name")
    private String longName;

    @SerializedName("types")
    private List<String> types;

    public String getLongName() {
        return longName;
    }

    public List<String> getTypes() {
        return types;
    }
}
